/*
 * Holds one list entry's display data and, per track, its status, progress, downloading flag and
 * file: the first fields for track 0 and the second for track 1. Adapters and tasks read and write
 * the public fields directly. The constructor gives each item a rotating id and, for each track
 * the caller flags, points the track's File at the path DownloadStore holds for the key.
 */
package com.privotro.world;

import android.content.Context;
import android.text.format.Formatter;

import java.io.File;
import java.io.Serializable;

/**
 * One card of the list: an item with an audio track (0) and a video track (1).
 */
public class CardItem implements Serializable {

    /**
     * Shared by all instances and changed only under the class lock in the constructor.
     */
    private static int lastId = 0;

    /** Small and unique per item: notifications use it, and 1000 more for the video track. */
    public int id;
    public String sourceId;
    public String title;
    public String subtitle;
    public String cover;
    /** The item's page link, then the media address a task resolved. */
    public String url;
    /** The resolved media address; null until a task resolves one. */
    public String link;
    public int retries;
    public int playState;
    public int firstStatus;
    public int secondStatus;
    public File firstFile;
    public File secondFile;
    public boolean firstDownloading;
    public boolean secondDownloading;
    public String viewCount;
    public String likeCount;
    public String statusText;
    public int firstProgress;
    public int secondProgress;

    public CardItem(Context context, String title, String subtitle, String cover, String link, String key,
                    boolean isAdded, boolean isDone) {
        synchronized (CardItem.class) {
            // Cycles through 1 to 999: 0 becomes 1, 998 becomes 999 and 999 becomes 1 again. Ids
            // therefore repeat after 999 items, and an id plus 1000 stays below 2000.
            lastId = lastId % 999 + 1;
            this.id = lastId;
        }
        this.title = title;
        this.subtitle = subtitle;
        this.cover = cover;
        this.url = link;
        this.sourceId = key;
        this.firstDownloading = isAdded;
        this.secondDownloading = isDone;
        DownloadStore store = DownloadStore.getInstance(context);
        if (isAdded) {
            // The flag must match a stored row: for a key with no row, getFilePath returns null
            // and the File constructor throws a NullPointerException.
            firstFile = new File(store.getFilePath(key, 0));
        }
        if (isDone) {
            secondFile = new File(store.getFilePath(key, 1));
        }
    }

    public boolean isFirstDownloading() {
        return firstDownloading;
    }

    public boolean isSecondDownloading() {
        return secondDownloading;
    }

    public void setFile(File file, int track) {
        if (track == 0) {
            firstFile = file;
        } else {
            secondFile = file;
        }
    }

    /** The size of the track's file, or null when there is none. */
    public String getSizeText(Context context, int track) {
        // Track 0 selects the first file and any other value the second.
        File file = track == 0 ? firstFile : secondFile;
        return file != null && file.exists() ? Formatter.formatShortFileSize(context, file.length()) : null;
    }
}
