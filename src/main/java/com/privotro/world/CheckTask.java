/*
 * Runs on a plain Thread: it reports the start, requests the address from StartupTask.checkUrl and
 * reports failure if that request throws. Both callbacks run on this background thread, and a
 * success gets no callback.
 */
package com.privotro.world;

import android.content.Context;

/**
 * Asks the check server again after the start-up dialogs, on its own thread.
 */
public class CheckTask extends Thread {

    private final Context context;
    private final Listener listener;

    public CheckTask(Context context, Listener listener) {
        this.context = context;
        this.listener = listener;
    }

    @Override
    public void run() {
        listener.onCheckStarted();
        try {
            HttpFetcher.fetch(StartupTask.checkUrl(context));
        } catch (Exception e) {
            e.printStackTrace();
            listener.onCheckFailed();
        }
    }

    public interface Listener {
        void onCheckStarted();
        void onCheckFailed();
    }
}
