// Stand-in for the ad SDK (no network, no real ads): only the members the app calls.
package com.facebook.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * Serves no ad by default: loadAd reports onError on the main thread. serveAd, called only by a
 * test, hands one ad to the next loadAd, which then reports onAdLoaded.
 */
public class NativeBannerAd extends NativeAdBase {
    private static String[] served;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final List<View> registeredViews = new ArrayList<>();
    private NativeAdListener listener;
    private String advertiserName;
    private String socialContext;
    private String callToAction;

    /**
     * Both arguments are ignored here, whereas the SDK's ad uses the placement ID to request its
     * ad.
     */
    public NativeBannerAd(Context context, String placementId) {
    }

    public static void serveAd(String advertiserName, String socialContext, String callToAction) {
        served = new String[] {advertiserName, socialContext, callToAction};
    }

    public void setAdListener(NativeAdListener listener) {
        this.listener = listener;
    }

    /**
     * The cache flag is ignored and nothing is fetched; the result comes only from serveAd.
     */
    public void loadAd(MediaCacheFlag mediaCacheFlag) {
        final String[] ad = served;
        served = null;
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (listener == null) {
                    return;
                }
                if (ad == null) {
                    listener.onError(NativeBannerAd.this, new AdError());
                    return;
                }
                advertiserName = ad[0];
                socialContext = ad[1];
                callToAction = ad[2];
                listener.onAdLoaded(NativeBannerAd.this);
            }
        });
    }

    public String getAdvertiserName() {
        return advertiserName;
    }

    public String getAdSocialContext() {
        return socialContext;
    }

    public String getAdCallToAction() {
        return callToAction;
    }

    public boolean hasCallToAction() {
        return callToAction != null && !callToAction.isEmpty();
    }

    /**
     * Always this fixed English word here, where the SDK gives a localized label.
     */
    public String getSponsoredTranslation() {
        return "Sponsored";
    }

    /** Each clickable view reports onAdClicked when clicked, until unregisterView. */
    public void registerViewForInteraction(View adView, AdIconView iconView, List<View> clickableViews) {
        for (View view : clickableViews) {
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        listener.onAdClicked(NativeBannerAd.this);
                    }
                }
            });
            registeredViews.add(view);
        }
    }

    public void unregisterView() {
        for (View view : registeredViews) {
            view.setOnClickListener(null);
        }
        registeredViews.clear();
    }
}
