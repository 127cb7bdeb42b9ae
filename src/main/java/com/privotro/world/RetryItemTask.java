/*
 * Picks track 1 only for a download whose secondStatus is still 1 from an earlier task; opening,
 * or any other status, gives track 0.
 */
package com.privotro.world;

import android.content.Context;

/**
 * Resolves again, after a transient failure, the track that was being resolved.
 */
public class RetryItemTask extends PrimaryItemTask {

    public RetryItemTask(CardItem item, Context context, boolean isOpening, TaskCallback callback) {
        super(item, context, isOpening, callback, !isOpening && item.secondStatus == 1 ? 1 : 0);
    }
}
