/*
 * Passes track 1 to PrimaryItemTask, so a download sets secondStatus to 1 and every callback
 * reports track 1.
 */
package com.privotro.world;

import android.content.Context;

/**
 * Resolves a card item's video track (1).
 */
public class SecondaryItemTask extends PrimaryItemTask {

    public SecondaryItemTask(CardItem item, Context context, boolean isOpening, TaskCallback callback) {
        super(item, context, isOpening, callback, 1);
    }
}
