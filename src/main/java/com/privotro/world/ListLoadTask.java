/*
 * Fetches one page of list results on a background thread and turns the JSON response into
 * CardItem objects. onPreExecute notifies the callback and may turn the query into a ready URL;
 * loadItems then builds or completes the URL, fetches it, and reads the next page token, a total
 * count and the item array; onPostExecute hands the list to deliverResult. Items that fail to
 * parse are skipped, a malformed response gives an empty list, and a fetch failure gives null,
 * reported as onError(1). pageToken is both the token sent with this request and the one handed to
 * the callback for the next.
 */
package com.privotro.world;

import android.content.Context;
import android.net.Uri;
import android.os.AsyncTask;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Raw AsyncTask: params and result are plain Objects, and onPostExecute casts the result back to
 * the list loadItems returned, which may be null.
 */
@SuppressWarnings("rawtypes")
public class ListLoadTask extends AsyncTask {

    @Override
    protected Object doInBackground(Object[] params) {
        return loadItems(params);
    }

    @Override
    protected void onPostExecute(Object result) {
        deliverResult((ArrayList<CardItem>) result);
    }

    /**
     * Result count from the response; stays 0 when absent and is reset to 0 when unreadable.
     */
    private int total;
    private String pageToken;
    ListCallback callback;
    /**
     * Rewritten by onPreExecute to a full URL for the six preset values.
     */
    String query;
    Context context;
    /**
     * Passed through unchanged to onPrepare and onResult.
     */
    private boolean isNewSearch;
    private boolean prefixed = false;

    public ListLoadTask(String query, String pageToken, boolean isNewSearch, Context context, ListCallback callback) {
        this.query = query;
        this.context = context;
        this.pageToken = pageToken;
        this.callback = callback;
        this.isNewSearch = isNewSearch;
    }

/**
 * Runs on the UI thread before loadItems. When the query equals one of six looked-up values, it is
 * replaced by a ready URL built from the matching format and the API key. prefixed then marks it, so
 * loadItems skips buildSearchUrl and reads item keys from the other path.
 */
@Override
    protected void onPreExecute() {
        // onPrepare receives the query as given, before any replacement.
        callback.onPrepare(query, isNewSearch);
        String apiKey = StringLookup.lookup(context, R.string.FxCpRtuHicwn);
        // The six checks are separate ifs, each comparing against the query as an earlier one may
        // already have replaced it.
        if (query.equals(StringLookup.lookup(context, R.string.TetEqLAQenAH))) {
            prefixed = true;
            query = String.format(StringLookup.lookup(context, R.string.nBPBJoLkaZyO), apiKey);
        }
        if (query.equals(StringLookup.lookup(context, R.string.XGngizxrNCub))) {
            prefixed = true;
            query = String.format(StringLookup.lookup(context, R.string.CmRXpBaVJrfh), apiKey);
        }
        if (query.equals(StringLookup.lookup(context, R.string.sDoMINwyKfhb))) {
            prefixed = true;
            query = String.format(StringLookup.lookup(context, R.string.BAQKrNRmzCdp), apiKey);
        }
        if (query.equals(StringLookup.lookup(context, R.string.jdfCCniBYjZw))) {
            prefixed = true;
            query = String.format(StringLookup.lookup(context, R.string.FLGAMhKAfVwI), apiKey);
        }
        if (query.equals(StringLookup.lookup(context, R.string.ASfeVnMJesqk))) {
            prefixed = true;
            query = String.format(StringLookup.lookup(context, R.string.wRfBWKdtGjJU), apiKey);
        }
        if (query.equals(StringLookup.lookup(context, R.string.ZXbZtmNRLdPj))) {
            prefixed = true;
            query = String.format(StringLookup.lookup(context, R.string.ZkBQCGSZNiZu), apiKey);
        }
        super.onPreExecute();
    }

    /**
     * Runs on the background thread; params are ignored and everything comes from fields set
     * earlier.
     */
    protected ArrayList<CardItem> loadItems(Object... params) {

        ArrayList<CardItem> items = new ArrayList<>();

        try {
            String url = prefixed ? appendPageToken(query) : buildSearchUrl(query);
            String resp = HttpFetcher.fetch(url);
            DownloadStore store = DownloadStore.getInstance(context);

            try {
                JSONObject object = new JSONObject(resp);

                // The response's value replaces the page token given to the constructor, and it is
                // what onResult reports. When the key is absent, pageToken becomes null, so the callback
                // gets null.
                if (object.has(StringLookup.lookup(context, R.string.ocNYgKnuIEEM))) {
                    pageToken = object.getString(StringLookup.lookup(context, R.string.ocNYgKnuIEEM));
                } else {
                    pageToken = null;
                }

                // A missing total object leaves total unchanged; a present but malformed one
                // resets it to 0.
                try {
                    if(object.has(StringLookup.lookup(context, R.string.XIeuzcYcGlmB))) {
                        total = object.getJSONObject(StringLookup.lookup(context, R.string.XIeuzcYcGlmB)).getInt(StringLookup.lookup(context, R.string.AOdRcsQVrPIr));
                    }
                } catch (Exception e) {
                    total = 0;
                    e.printStackTrace();
                }

                // isNull is true for an absent key as well as a JSON null, so either gives an
                // empty list.
                if (!object.isNull(StringLookup.lookup(context, R.string.mbTNqASTwNNz))) {
                    JSONArray list = object.getJSONArray(StringLookup.lookup(context, R.string.mbTNqASTwNNz));
                    for (int i = 0; i < list.length(); i++) {
                        // Each item parses in its own try, so one malformed entry is logged and
                        // skipped without losing the rest.
                        try {
                            JSONObject item = (JSONObject) list.get(i);
                            String title = item.getJSONObject(StringLookup.lookup(context, R.string.CLQXDNvFmGxC))
                                    .getString(StringLookup.lookup(context, R.string.JBPSiqBavdBu));
                            String subtitle = item.getJSONObject(StringLookup.lookup(context, R.string.CLQXDNvFmGxC))
                                    .getString(StringLookup.lookup(context, R.string.AcDxJZtrAvFl));
                            String cover = item.getJSONObject(StringLookup.lookup(context, R.string.CLQXDNvFmGxC))
                                    .getJSONObject(StringLookup.lookup(context, R.string.kCetcvHRAyQs))
                                    .getJSONObject(StringLookup.lookup(context, R.string.mdCtLUSpRDrl))
                                    .getString(StringLookup.lookup(context, R.string.XHfRJsAAcdKf));

                            String key;
                            // For ordinary queries the id is either a plain string or an object
                            // holding the key one level down; prefixed responses take the key from
                            // another nested path, so the string case is not used for them.
                            Object idValue = item.get(StringLookup.lookup(context, R.string.bDrLlRREKeSz));
                            if (!prefixed && idValue instanceof String) {
                                key = item.getString(StringLookup.lookup(context, R.string.bDrLlRREKeSz));
                            } else {
                            	if(!prefixed)
                            		key = item.getJSONObject(StringLookup.lookup(context, R.string.bDrLlRREKeSz))
                                    		.getString(StringLookup.lookup(context, R.string.lzUuCajGcQdl));
                            	else {
                            		 key = item.getJSONObject(StringLookup.lookup(context, R.string.VvVXCYLxJRib))
                                     		.getJSONObject(StringLookup.lookup(context, R.string.AZbyiqBwOVQM))
                                             .getString(StringLookup.lookup(context, R.string.hTMQokJbLKhz));
                            	}
                            }
                            String link = StringLookup.lookup(context, R.string.RvdAjiaWiuJp) + key;
                            // Flags 0 and 1 from the download store fill the CardItem's two
                            // booleans.
                            boolean isAdded = store.hasFlag(key, 0);
                            boolean isDone = store.hasFlag(key, 1);
                            CardItem cardItem = new CardItem(context, title, subtitle, cover, link, key, isAdded, isDone);
                            items.add(cardItem);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } catch (IOException e) {
            // Only fetch failures null the list, which deliverResult turns into onError(1).
            items = null;
            e.printStackTrace();
        } catch (HttpFetcher.HttpException e) {
            items = null;
            e.printStackTrace();
        }

        return items;
    }

    protected void deliverResult(ArrayList<CardItem> items) {
        if (items != null) {
            callback.onResult(items, pageToken, isNewSearch, total);
        } else {
            callback.onError(1);
        }
    }

    /**
     * An empty query uses its own format and appends the device country only when it is a
     * two-letter code; getCountry returns an empty string when none is set. A fixed tail follows.
     * Both branches append the current page token when there is one.
     */
    private String buildSearchUrl(String query) throws UnsupportedEncodingException {
        StringBuilder builder = new StringBuilder();
        String apiKey = StringLookup.lookup(context, R.string.FxCpRtuHicwn);
        if (query.length() == 0) {
            builder.append(String.format(StringLookup.lookup(context, R.string.prEfwGLnewOV), apiKey)).append(Uri.encode(query));
            String country = Locale.getDefault().getCountry();
            if (country != null && country.length() == 2) {
                builder.append(StringLookup.lookup(context, R.string.GywEgaVJjJEe)).append(country);
            }
            builder.append(StringLookup.lookup(context, R.string.lTdbvlxSHWGy));
        } else {
            builder.append(String.format(StringLookup.lookup(context, R.string.IizndsGmhwSm), apiKey)).append(Uri.encode(query));
        }
        if (pageToken != null)
            builder.append(StringLookup.lookup(context, R.string.rSoXRQwNrPxm)).append(pageToken);
        return builder.toString();
    }

    /**
     * Used for prefixed queries, which are already complete URLs, so only the page token is
     * added.
     */
    private String appendPageToken(String query) {
        StringBuilder builder = new StringBuilder();
        builder.append(query);
        if (pageToken != null)
            builder.append(StringLookup.lookup(context, R.string.rSoXRQwNrPxm)).append(pageToken);
        return builder.toString();
    }

    /**
     * onPrepare runs on the UI thread before the fetch; onResult or onError runs there afterwards,
     * one of them per completed task.
     */
    public interface ListCallback {
        void onPrepare(String query, boolean isNewSearch);
        void onResult(ArrayList<CardItem> items, String pageToken, boolean isNewSearch, int total);
        void onError(int errId);
    }
}
