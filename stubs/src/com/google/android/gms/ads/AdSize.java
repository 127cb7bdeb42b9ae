// Stand-in for the AdMob SDK's AdSize: the smart banner size.
package com.google.android.gms.ads;

public class AdSize {
    public static final AdSize SMART_BANNER = new AdSize();
}
