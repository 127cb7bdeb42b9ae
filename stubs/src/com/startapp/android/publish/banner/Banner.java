// Stand-in for the StartApp SDK's banner view. Ads never fill here: once a listener is set, the
// load ends, posted on the main thread, in its onFailedToReceiveAd.
package com.startapp.android.publish.banner;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

public class Banner extends View {
    public Banner(Context context) {
        super(context);
    }

    public void setBannerListener(final BannerListener listener) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                listener.onFailedToReceiveAd(Banner.this);
            }
        });
    }
}
