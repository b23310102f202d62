// Stand-in for the ad SDK (no network, no real ads): only the members the app calls.
package com.facebook.ads;

public abstract class NativeAdBase implements Ad {

    public enum MediaCacheFlag {
        NONE,
        ALL
    }
}
