// Stand-in for the AdMob SDK's interstitial ad. Ads never fill here: every load ends, posted on
// the main thread, in the listener's onAdFailedToLoad. show() would show a loaded ad.
package com.google.android.gms.ads;

import android.content.Context;

public class InterstitialAd {
    private AdListener listener;

    public InterstitialAd(Context context) {
    }

    public void setAdUnitId(String id) {
    }

    public void setAdListener(AdListener listener) {
        this.listener = listener;
    }

    /**
     * The SDK throws IllegalStateException here when no ad unit id is set.
     */
    public void loadAd(AdRequest request) {
        request.noFill(listener);
    }

    public void show() {
    }
}
