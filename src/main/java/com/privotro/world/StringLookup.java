/*
 * Static wrappers around Context.getString, where lookup and get do the same thing; empty and
 * defaultSuffix return fixed values without using resources.
 */
package com.privotro.world;

import android.content.Context;

/**
 * Looks up the app's string resources. lookup and get are one look-up under two names.
 */
public class StringLookup {

    public static String lookup(Context context, int resId) {
        // getString throws Resources.NotFoundException for an id that has no string.
        return context.getString(resId);
    }

    public static String get(Context context, int resId) {
        return lookup(context, resId);
    }

    public static String empty() {
        return "";
    }

    /** The key suffix of a type 0 download, beside the type 1 suffix looked up in DownloadService. */
    public static String defaultSuffix() {
        return "";
    }
}
