/*
 * Keeps one Typeface per asset font file name for the whole process, so each file is loaded at
 * most once after a successful load.
 */
package com.privotro.world;

import android.content.Context;
import android.graphics.Typeface;

import java.util.Hashtable;

public class TypefaceCache {

    private static final Hashtable<String, Typeface> typefaces = new Hashtable<>();

    public static Typeface loadTypeface(Context context, String fontFilename) {
        synchronized (typefaces) {
            if (!typefaces.containsKey(fontFilename)) {
                // A failed load returns null and caches nothing, so the next call tries again.
                try {
                    Typeface typeface = Typeface.createFromAsset(context.getAssets(), fontFilename);
                    typefaces.put(fontFilename, typeface);
                } catch (Exception e) {
                    return null;
                }
            }
            return typefaces.get(fontFilename);
        }
    }
}
