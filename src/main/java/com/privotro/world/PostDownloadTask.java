/*
 * Appends an ID3v1 tag to a finished file when the setting is on; process returns at once when it
 * is off. The title goes to offset 3 and the subtitle to offset 33, each as at most 30 Latin-1
 * bytes, with the remaining bytes left zero.
 */
package com.privotro.world;

import android.content.Context;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;

/**
 * Post-processing of a finished audio download: with the setting on, the item's title and subtitle
 * are written into the file as an ID3v1 tag (the 128 bytes at its end), so players show them.
 */
public class PostDownloadTask {

    private final CardItem item;
    private final File file;
    private final boolean enabled;

    public PostDownloadTask(CardItem item, File file, Context context, boolean enabled) {
        this.item = item;
        this.file = file;
        this.enabled = enabled;
    }

    public void process() throws IOException {
        if (!enabled) {
            return;
        }
        // The standard ID3v1 layout: "TAG" in bytes 0-2, the title in 3-32, the artist in 33-62,
        // and the genre in byte 127.
        byte[] tag = new byte[128];
        tag[0] = 'T';
        tag[1] = 'A';
        tag[2] = 'G';
        put(tag, 3, item.title);
        put(tag, 33, item.subtitle);
        tag[127] = (byte) 255; // no genre
        // Append mode adds the tag after the existing audio bytes, so it becomes the file's last
        // 128 bytes.
        try (FileOutputStream output = new FileOutputStream(file, true)) {
            output.write(tag);
        }
    }

    private static void put(byte[] tag, int offset, String text) {
        if (text != null) {
            // Characters outside ISO-8859-1 are replaced by '?' in the encoded bytes.
            byte[] bytes = text.getBytes(StandardCharsets.ISO_8859_1);
            // The limit of 30 keeps a long field, such as a 40-byte title, from running into the
            // next field; a shorter text leaves the rest of its field zero.
            System.arraycopy(bytes, 0, tag, offset, Math.min(30, bytes.length));
        }
    }
}
