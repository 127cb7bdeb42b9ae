/*
 * Builds a request for one track of a card item and polls the list server on a background thread
 * until it answers a non-empty address. The result is reported on the main thread through
 * TaskCallback. Subclasses choose the track through the package-private constructor, or override
 * isRestricted. On an HTTP error the status becomes connectivityStatus and the trimmed body
 * becomes notice, and both are passed to onResolveFailed. Creating a task for a download sets the
 * item's status for that track to 1.
 */
package com.privotro.world;

import android.content.Context;
import android.net.Uri;
import android.os.AsyncTask;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.util.Locale;

/**
 * Resolves a card item's audio track (0) to a media address on the list server. While the server
 * is still preparing the item (an empty answer) it reports onItemPending and asks again.
 */
public class PrimaryItemTask extends AsyncTask<Object, Void, String> {

    protected final CardItem item;
    protected final Context context;
    protected final boolean isOpening;
    protected final TaskCallback callback;
    private final int track;
    /**
     * This stays 1 unless the server answers 503, which sets it to 0.
     */
    private int connectivityStatus = 1;
    /**
     * This keeps its initial value unless an HTTP error body replaces it.
     */
    private String notice = "0";

    public PrimaryItemTask(CardItem item, Context context, boolean isOpening, TaskCallback callback) {
        this(item, context, isOpening, callback, 0);
    }

    /**
     * The track is 0 or 1; only subclasses in this package pick it, while the public constructor
     * always uses 0.
     */
    PrimaryItemTask(CardItem item, Context context, boolean isOpening, TaskCallback callback, int track) {
        this.item = item;
        this.context = context;
        this.isOpening = isOpening;
        this.callback = callback;
        this.track = track;
        // status 1 marks the track being resolved for a download, so a retry resolves the same one
        if (!isOpening) {
            if (track == 0) {
                item.firstStatus = 1;
            } else {
                item.secondStatus = 1;
            }
        }
    }

    /** A restricted request is refused by the server, and its answer is never handed on. */
    protected boolean isRestricted() {
        return false;
    }

    @Override
    protected String doInBackground(Object... params) {
        // The resource format gets four values in order: the base address, the URL-encoded
        // sourceId, the track number and the restricted flag. Locale.US keeps any numbers in ASCII
        // digits.
        String url = String.format(Locale.US, StringLookup.lookup(context, R.string.qWmRtbXkLzPa),
                StringLookup.lookup(context, R.string.FxCpRtuHicwn), Uri.encode(item.sourceId), track, isRestricted());
        try {
            String address;
            // Each empty or whitespace-only answer publishes progress and waits one second. There
            // is no retry cap: the loop ends only on a non-empty answer or an exception.
            while ((address = HttpFetcher.fetch(url).trim()).isEmpty()) {
                publishProgress();
                Thread.sleep(1000);
            }
            return address;
        } catch (HttpFetcher.HttpException e) {
            // unavailable: the server is busy for now, which the caller retries
            connectivityStatus = e.code == HttpURLConnection.HTTP_UNAVAILABLE ? 0 : 1;
            notice = e.body.trim();
        } catch (IOException | InterruptedException e) {
            // A network error or an interrupted sleep leaves status 1 and the default notice.
            e.printStackTrace();
        }
        return null;
    }

    @Override
    protected void onProgressUpdate(Void... values) {
        // This runs on the main thread once for each empty answer.
        callback.onItemPending(item, isOpening, track);
    }

    @Override
    protected void onPostExecute(String address) {
        // A restricted task takes the failure branch even when it got an address, so it never sets
        // item.url.
        if (address != null && !isRestricted()) {
            // item.url is set before the callback, so the callback can read it.
            item.url = address;
            callback.onItemResolved(item, isOpening, address, track);
        } else {
            callback.onResolveFailed(item, isOpening, connectivityStatus, notice, track);
        }
    }
}
