// Stand-in for the AdMob SDK's AdRequest: an empty request; Builder.a() builds it.
package com.google.android.gms.ads;

public class AdRequest {
    /** The error code of a request that no ad fills. */
    public static final int ERROR_CODE_NO_FILL = 3;

    public static class Builder {
        public AdRequest a() {
            return new AdRequest();
        }
    }
}
