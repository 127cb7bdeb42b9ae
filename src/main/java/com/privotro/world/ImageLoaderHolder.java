/*
 * Keeps one Picasso built on the application context and rebuilds it only when a different
 * application context is passed. The method is synchronized, so concurrent first calls build just
 * one.
 */
package com.privotro.world;

import android.content.Context;

import com.squareup.picasso.Picasso;

/**
 * The one Picasso that loads the card covers.
 */
public class ImageLoaderHolder {

    private static Picasso picasso;
    private static Context owner;

    public static synchronized Picasso get(Context context) {
        if (picasso == null || owner != context.getApplicationContext()) {
            owner = context.getApplicationContext();
            picasso = new Picasso.Builder(owner).build();
        }
        return picasso;
    }
}
