// Stand-in for the StartApp SDK's popup ad. Ads never fill here: loadAd loads nothing and showAd
// shows nothing.
package com.startapp.android.publish;

import android.content.Context;

public class StartAppAd {
    public StartAppAd(Context context) {
    }

    public void loadAd() {
    }

    public boolean showAd() {
        return false;
    }

    public void onResume() {
    }

    public void onPause() {
    }
}
