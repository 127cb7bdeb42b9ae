/*
 * isRestricted returning true goes into the request and makes onPostExecute discard any address,
 * so the result always arrives through onResolveFailed; the track is always 0.
 */
package com.privotro.world;

import android.content.Context;

/**
 * Runs instead of PrimaryItemTask while downloads are blocked: it asks as a restricted request and
 * always ends in onResolveFailed with the status the server gives.
 */
public class RestrictedItemTask extends PrimaryItemTask {

    public RestrictedItemTask(CardItem item, Context context, boolean isOpening, TaskCallback callback) {
        super(item, context, isOpening, callback);
    }

    @Override
    protected boolean isRestricted() {
        return true;
    }
}
