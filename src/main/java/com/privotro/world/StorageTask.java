/*
 * A Thread that lists the music folder, collects every path DownloadStore already holds for both
 * types, and records each unknown file whose name ends with a type's suffix. The done preference
 * is set and onScanFinished is called even when the folder is missing or cannot be listed. Both
 * listener calls run on this thread, not the main thread, and the work happens only when the
 * thread is started.
 */
package com.privotro.world;

import android.content.Context;
import android.preference.PreferenceManager;

import java.io.File;
import java.util.HashSet;
import java.util.Set;

/**
 * Finds the downloads already in the storage folder and records those DownloadStore lacks, on its
 * own thread, then marks that it ran.
 */
public class StorageTask extends Thread {

    private final Context context;
    private final Listener listener;

    public StorageTask(Context context, Listener listener) {
        this.context = context;
        this.listener = listener;
    }

    @Override
    public void run() {
        listener.onScanStarted();
        File dir = StorageDirs.getMusicDir(context);
        // listFiles returns null for a missing folder or an I/O error; the scan is then skipped,
        // but the done flag is still set.
        File[] files = dir != null ? dir.listFiles() : null;
        if (files != null) {
            DownloadStore store = DownloadStore.getInstance(context);
            String[] suffixes = {StringLookup.lookup(context, R.string.rYXhTqZgagcF),
                    StringLookup.lookup(context, R.string.gJCmvKmSwCXX)};
            // Collecting the paths of both types first means each file is checked against every
            // record, not only those of its own type.
            Set<String> known = new HashSet<>();
            for (int type = 0; type < 2; type++) {
                for (ListItem item : store.list(type)) {
                    known.add(item.path);
                }
            }
            for (File file : files) {
                String name = file.getName();
                for (int type = 0; type < 2; type++) {
                    // the file name stands for the key of a file that came without one
                    if (file.isFile() && name.endsWith(suffixes[type]) && !known.contains(file.getAbsolutePath())) {
                        // The key is the file name, and the title drops the last four characters,
                        // so "Track.ext" gives "Track".
                        store.record(name, file.getAbsolutePath(), name.substring(0, name.length() - 4), type);
                    }
                }
            }
        }
        // The flag is set after the scan whatever the scan found.
        PreferenceManager.getDefaultSharedPreferences(context).edit()
                .putBoolean(StringLookup.get(context, R.string.BypeeDaNLhBV), true).apply();
        listener.onScanFinished();
    }

    public interface Listener {
        void onScanStarted();
        void onScanFinished();
    }
}
