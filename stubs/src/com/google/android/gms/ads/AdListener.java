// Stand-in for the AdMob SDK's AdListener (no registry serves the SDK here): the callbacks the app
// overrides, under the names it calls. a: loaded, b: closed, c: left the app, d: opened.
package com.google.android.gms.ads;

public abstract class AdListener {
    public void a() {
    }

    public void b() {
    }

    public void c() {
    }

    public void d() {
    }

    public void onAdFailedToLoad(int errorCode) {
    }
}
