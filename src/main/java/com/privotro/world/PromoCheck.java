/*
 * Returns true until a boolean preference, whose key comes from a string resource, has been stored
 * as true; an absent preference reads as false, so the promo shows.
 */
package com.privotro.world;

import android.content.Context;
import android.preference.PreferenceManager;

/**
 * Whether the promo view takes the place of a banner that failed: until the rate page was opened.
 */
public class PromoCheck {

    public static boolean shouldShow(Context context) {
        return !PreferenceManager.getDefaultSharedPreferences(context)
                .getBoolean(StringLookup.get(context, R.string.skTLmhCLvHVJ), false);
    }
}
