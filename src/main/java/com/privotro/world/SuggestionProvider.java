/*
 * Sets up the base provider with this authority in queries-only mode, which stores the query text
 * without a second line. The authority must match the provider declared for the app and the one
 * used by whoever saves the queries.
 */
package com.privotro.world;

import android.content.SearchRecentSuggestionsProvider;

/**
 * Holds the recent search queries that the search field offers.
 */
public class SuggestionProvider extends SearchRecentSuggestionsProvider {

    public static final String AUTHORITY = "com.privotro.world.SuggestionProvider";

    public SuggestionProvider() {
        setupSuggestions(AUTHORITY, DATABASE_MODE_QUERIES);
    }
}
