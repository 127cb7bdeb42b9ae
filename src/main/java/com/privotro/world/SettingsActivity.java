/*
 * Builds the settings screen from R.xml.preferences; its values are saved in the default shared
 * preferences, where the rest of the app reads them.
 */
package com.privotro.world;

import android.os.Bundle;
import android.preference.PreferenceActivity;

/**
 * The settings screen: the switches DownloadService reads.
 */
public class SettingsActivity extends PreferenceActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        addPreferencesFromResource(R.xml.preferences);
    }
}
