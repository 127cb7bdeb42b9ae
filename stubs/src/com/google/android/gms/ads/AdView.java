// Stand-in for the AdMob SDK's banner view. Ads never fill here: every load ends, posted on the
// main thread, in the listener's onAdFailedToLoad, so the app's own fallbacks run.
package com.google.android.gms.ads;

import android.content.Context;
import android.view.View;

public class AdView extends View {
    private AdListener listener;

    public AdView(Context context) {
        super(context);
    }

    /**
     * Ignored here, so this stub's banner has no size; the SDK's AdView lays out its banner at the
     * size set.
     */
    public void setAdSize(AdSize size) {
    }

    public void setAdUnitId(String id) {
    }

    public void setAdListener(AdListener listener) {
        this.listener = listener;
    }

    /**
     * Needs no size or ad unit id here; the SDK throws IllegalStateException when either is unset.
     */
    public void loadAd(AdRequest request) {
        request.noFill(listener);
    }

    public void resume() {
    }

    public void pause() {
    }

    public void destroy() {
        listener = null;
    }
}
