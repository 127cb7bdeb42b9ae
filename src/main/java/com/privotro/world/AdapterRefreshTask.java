/*
 * Copies the adapter's items when the task is built. On the background thread, it fetches each
 * item's counts from an address formatted from two looked-up strings and the URL-encoded sourceId.
 * On the main thread, it asks the adapter to redraw every card.
 */
package com.privotro.world;

import android.content.Context;
import android.net.Uri;
import android.os.AsyncTask;

import java.util.ArrayList;
import java.util.List;

/**
 * Fetches the view and like counts of the listed cards from the list server (the answer is the
 * two numbers, space apart) and refreshes the list.
 */
public class AdapterRefreshTask extends AsyncTask<Object, Void, Void> {

    private final CardListAdapter adapter;
    private final Context context;
    private final List<CardItem> items = new ArrayList<>();

    public AdapterRefreshTask(CardListAdapter adapter, Context context) {
        this.adapter = adapter;
        this.context = context;
        // getItem returns the adapter's own CardItem objects, so the counts written in the
        // background appear on the cards once notifyDataSetChanged rebinds them.
        for (int i = 0; i < adapter.getItemCount(); i++) {
            items.add(adapter.getItem(i));
        }
    }

    @Override
    protected Void doInBackground(Object... params) {
        for (CardItem item : items) {
            try {
                String[] counts = HttpFetcher.fetch(String.format(StringLookup.lookup(context, R.string.hNcVsDkqYwTe),
                        StringLookup.lookup(context, R.string.FxCpRtuHicwn), Uri.encode(item.sourceId))).trim().split(" ");
                // An answer of "12 3" gives viewCount "12" and likeCount "3". An answer without a
                // space makes counts[1] throw after viewCount was set; the catch logs it and the
                // loop goes on to the next item.
                item.viewCount = counts[0];
                item.likeCount = counts[1];
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return null;
    }

    @Override
    protected void onPostExecute(Void result) {
        adapter.notifyDataSetChanged();
    }
}
