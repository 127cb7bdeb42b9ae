// Stand-in for the AdMob SDK's AdSize: g is the smart banner size.
package com.google.android.gms.ads;

public class AdSize {
    public static final AdSize g = new AdSize();
}
