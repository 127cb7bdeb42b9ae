/*
 * The constructor itself starts a scan of the file's absolute path, with no MIME type and no
 * completion callback. The instance holds nothing.
 */
package com.privotro.world;

import android.content.Context;
import android.media.MediaScannerConnection;

import java.io.File;

/**
 * Hands a finished download to the media scanner, so media apps find it.
 */
public class MediaScanner {

    public MediaScanner(Context context, File file) {
        MediaScannerConnection.scanFile(context, new String[]{file.getAbsolutePath()}, null, null);
    }
}
