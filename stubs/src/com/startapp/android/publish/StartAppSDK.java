// Stand-in for the StartApp SDK's entry point (no registry serves the SDK here).
package com.startapp.android.publish;

import android.content.Context;

public class StartAppSDK {
    /**
     * Ignores all three arguments, unlike the SDK.
     */
    public static void init(Context context, String appId, boolean returnAds) {
    }
}
