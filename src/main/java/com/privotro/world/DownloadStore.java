/*
 * Wraps a SQLite table keyed by item key and type that maps each finished download to its file
 * path and title. Writes replace the row with the same key and type, and lookups return null when
 * no row exists. list returns the rows of one type, newest first. CardItem reads paths from it
 * when it is built.
 */
package com.privotro.world;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;

/**
 * The finished downloads: one row per item key and type (0 audio, 1 video) with its file.
 */
public class DownloadStore extends SQLiteOpenHelper {

    /**
     * Shared across the process and replaced only when a different application context is passed.
     */
    private static DownloadStore instance;
    private final Context context;

    private DownloadStore(Context context) {
        super(context, "downloads.db", null, 1);
        this.context = context;
    }

    /** One store per application. */
    public static synchronized DownloadStore getInstance(Context context) {
        // The comparison uses the application context, so activities that pass themselves still
        // share one instance.
        if (instance == null || instance.context != context.getApplicationContext()) {
            instance = new DownloadStore(context.getApplicationContext());
        }
        return instance;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // The composite primary key allows one row per key and type, so an item can hold both a
        // type 0 and a type 1 file.
        db.execSQL("CREATE TABLE downloads (key TEXT NOT NULL, type INTEGER NOT NULL, path TEXT NOT NULL,"
                + " title TEXT, PRIMARY KEY (key, type))");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    public boolean hasFlag(String key, int type) {
        return getFilePath(key, type) != null;
    }

    public void record(String key, String path, String title, int type) {
        ContentValues values = new ContentValues();
        values.put("key", key);
        values.put("type", type);
        values.put("path", path);
        values.put("title", title);
        // CONFLICT_REPLACE deletes the old row with the same key and type and inserts a new one.
        // The new row gets a new rowid, so a re-recorded download moves to the top of list.
        getWritableDatabase().insertWithOnConflict("downloads", null, values, SQLiteDatabase.CONFLICT_REPLACE);
    }

    public String getFilePath(String key, int type) {
        try (Cursor cursor = getReadableDatabase().rawQuery(
                "SELECT path FROM downloads WHERE key = ? AND type = ?", new String[]{key, String.valueOf(type)})) {
            // The primary key allows at most one row, so only the first is read.
            return cursor.moveToFirst() ? cursor.getString(0) : null;
        }
    }

    public void remove(String key, int type) {
        getWritableDatabase().delete("downloads", "key = ? AND type = ?", new String[]{key, String.valueOf(type)});
    }

    /** The downloads of one type, newest first, as the drawers list them. */
    public ArrayList<ListItem> list(int type) {
        ArrayList<ListItem> items = new ArrayList<>();
        try (Cursor cursor = getReadableDatabase().rawQuery(
                "SELECT title, path, key FROM downloads WHERE type = ? ORDER BY rowid DESC",
                new String[]{String.valueOf(type)})) {
            while (cursor.moveToNext()) {
                items.add(new ListItem(cursor.getString(0), cursor.getString(1), cursor.getString(2)));
            }
        }
        return items;
    }
}
