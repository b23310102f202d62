// Stand-in for the ad SDK (no network, no real ads): only the members the app calls.
package com.facebook.ads;

/** Handed to NativeAdListener.onError when no ad is served. */
public class AdError {
}
