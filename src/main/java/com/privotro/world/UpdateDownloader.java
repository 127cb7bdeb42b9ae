/*
 * The listener gets onStarted on the main thread before any work. The background step builds the
 * address from a format resource and the base address, then streams the body in 4 KB chunks into
 * the app's external files folder, publishing a percentage. It ends with onComplete and the file,
 * or onFailed. A non-200 answer returns before the file is created, and an exception deletes
 * whatever was written.
 */
package com.privotro.world;

import android.content.Context;
import android.net.Uri;
import android.os.AsyncTask;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Downloads the update file from the check server into the app's storage, with its progress.
 */
public class UpdateDownloader extends AsyncTask<Object, Integer, File> {

    private final Context context;
    private final Listener listener;

    public UpdateDownloader(Context context, Listener listener) {
        this.context = context;
        this.listener = listener;
    }

    @Override
    protected void onPreExecute() {
        listener.onStarted();
    }

    @Override
    protected File doInBackground(Object... params) {
        String address = String.format(StringLookup.lookup(context, R.string.uJtYbGnMwQeR),
                StringLookup.lookup(context, R.string.FxCpRtuHicwn));
        // The local name is the last path segment of the address, so an address ending in
        // /files/u.bin saves as u.bin.
        File file = new File(context.getExternalFilesDir(null), Uri.parse(address).getLastPathSegment());
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(address).openConnection();
            // The status is checked before anything is read, so an error page is never saved.
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                connection.disconnect();
                return null;
            }
            // getContentLength returns -1 when the length is unknown, and then no progress is
            // published.
            long length = connection.getContentLength();
            InputStream input = connection.getInputStream();
            OutputStream output = new FileOutputStream(file);
            byte[] data = new byte[4096];
            long total = 0;
            int count;
            while ((count = input.read(data)) != -1) {
                output.write(data, 0, count);
                total += count;
                if (length > 0) {
                    // For 250,000 of 1,000,000 bytes this gives 25; multiplying in long before
                    // dividing avoids both int overflow and the 0 that total / length would give.
                    publishProgress((int) (total * 100 / length));
                }
            }
            output.close();
            input.close();
            connection.disconnect();
            return file;
        } catch (Exception e) {
            e.printStackTrace();
            // Removing the partial file means onFailed leaves nothing behind.
            file.delete();
            return null;
        }
    }

    @Override
    protected void onProgressUpdate(Integer... values) {
        // Each publishProgress call carries one value.
        listener.onProgress(values[0]);
    }

    @Override
    protected void onPostExecute(File file) {
        if (file != null) {
            listener.onComplete(file);
        } else {
            listener.onFailed();
        }
    }

    public interface Listener {
        void onStarted();
        void onProgress(int progress);
        void onComplete(File file);
        void onFailed();
    }
}
