// Stand-in for the ad SDK (no network, no real ads): only the members the app calls.
package com.facebook.ads;

public interface Ad {
}
