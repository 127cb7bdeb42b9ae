/*
 * Trims the typed URL and requests it on a background thread. Only when that request completes
 * without an exception is the URL saved as a recent query. The main thread then calls the
 * listener's success or failure method.
 */
package com.privotro.world;

import android.content.Context;
import android.os.AsyncTask;
import android.provider.SearchRecentSuggestions;

/**
 * Checks that a typed URL answers and adds it to the search list (the recent suggestions).
 */
public class AddUrlTask extends AsyncTask<Object, Void, Boolean> {

    private final Context context;
    private final Listener listener;
    private final String url;

    public AddUrlTask(Context context, Listener listener, String url) {
        this.context = context;
        this.listener = listener;
        this.url = url.trim();
    }

    @Override
    protected Boolean doInBackground(Object... params) {
        try {
            // Any exception stops the save and yields false, including an HttpException for a
            // status of 400 or more. The response body is discarded.
            HttpFetcher.fetch(url);
            new SearchRecentSuggestions(context, SuggestionProvider.AUTHORITY, 1).saveRecentQuery(url, null);
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    @Override
    protected void onPostExecute(Boolean added) {
        if (added) {
            listener.onAddSucceeded();
        } else {
            listener.onAddFailed();
        }
    }

    public interface Listener {
        void onAddSucceeded();
        void onAddFailed();
    }
}
