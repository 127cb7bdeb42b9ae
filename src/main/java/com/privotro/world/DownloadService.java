/*
 * Runs each requested download on its own thread, keyed in activeThreads so a later cancel request
 * can interrupt it. onStartCommand either cancels a running download or posts a notification,
 * sends STARTED, picks a free file name and starts a DownloadTask. The task streams the body to
 * the file, throttles PROGRESS reports and notification updates, then runs post-processing, media
 * scanning and store recording. Any failure goes to handleFailure, which deletes the partial file
 * and either resends the start intent or reports FAILED. Finished and cancelled threads, and
 * failures that are not retried, call stopIfIdle, which stops the service once the map is empty.
 */
package com.privotro.world;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.IBinder;
import android.os.ResultReceiver;
import android.preference.PreferenceManager;
import android.support.v4.app.NotificationCompat;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

/**
 * Started service that downloads each card item on its own thread. It reports to the caller's
 * ResultReceiver with DownloadResultReceiver's codes: started, progress or done, failed, retrying
 * and cancelled.
 */
public class DownloadService extends Service {

    /**
     * Built in onCreate as a PendingIntent that starts this service with an intent carrying
     * neither extra, so tapping a notification that uses it reaches onStartCommand without
     * cancelling or starting anything.
     */
    private PendingIntent contentIntent;
    /**
     * Failure count at which handleFailure stops resending the intent; with 10, failures one to
     * nine are retried and the tenth is reported as FAILED.
     */
    private static int maxRetries = 10;
    /**
     * Running download threads keyed by source id plus a type suffix; read and written under the
     * service monitor through the synchronized onStartCommand, which also runs cancelDownload, and
     * stopIfIdle.
     */
    private Map<String, Thread> activeThreads = new HashMap<>();
    /** Start id of the newest start request, the one stopSelf must name to stop the service. */
    private int lastStartId;
    

    public DownloadService() {
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Started-only service: returning null means clients cannot bind to it.
        return null;
    }

    @Override
    public void onCreate() {
        contentIntent = PendingIntent.getService(this, 0, new Intent(), 0);
        super.onCreate();
    }

    @Override
    public synchronized int onStartCommand(Intent intentMain, int flags, final int startId) {
        lastStartId = startId;

    	
    	
        // A cancel request is recognised by its key extra and checked first, so an intent carrying
        // both extras only cancels.
        if (intentMain != null && intentMain.hasExtra(StringLookup.lookup(this, R.string.WeJSFgiYorjg))) {
            String key = intentMain.getStringExtra(StringLookup.lookup(this, R.string.WeJSFgiYorjg));
            int type = intentMain.getIntExtra(StringLookup.lookup(this, R.string.XWWnBlttJLRp), 0);
            int id = intentMain.getIntExtra(StringLookup.lookup(this, R.string.BzFIqItAQpOe), 0);
            ResultReceiver receiver = intentMain.getParcelableExtra(StringLookup.lookup(this, R.string.xLeswpSgFChV));
            cancelDownload(key, id, type, receiver);
        } else if (intentMain != null && intentMain.hasExtra(StringLookup.lookup(this, R.string.jIKYSCCeBHOw))) {
            // Otherwise the intent must carry a serialized card item to start a download; an
            // intent with neither extra falls through and only returns.
            NotificationManager notifyManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            NotificationCompat.Builder builder = new NotificationCompat.Builder(this);
            final CardItem cardItem = (CardItem) intentMain.getSerializableExtra(StringLookup.lookup(this, R.string.jIKYSCCeBHOw));

            int type = intentMain.getIntExtra(StringLookup.lookup(this, R.string.CMsyorvzzvhw), 0);
            final ResultReceiver receiver = intentMain.getParcelableExtra(StringLookup.lookup(this, R.string.xLeswpSgFChV));

            builder.setContentTitle(cardItem.title)
                    .setContentText(StringLookup.lookup(this, R.string.RMLPqmjMvHUQ))
                    .setContentIntent(contentIntent)
                    .setProgress(100, 0, true)
                    .setSmallIcon(R.mipmap.ic_launcher);

            // Type 0 and every other type get separate notification ids so both downloads of one
            // item can show at once; for example id 7 gives 7 for type 0 and 1007 for type 1. The
            // same formula is repeated wherever this item's notification is updated or cancelled.
            int notifyId = (type == 0 ? 0 : 1000) + cardItem.id;
            notifyManager.notify(notifyId, builder.build());

            Bundle startBundle = new Bundle();
            startBundle.putInt(StringLookup.lookup(this, R.string.bDrLlRREKeSz), cardItem.id);
            startBundle.putInt(StringLookup.lookup(this, R.string.CMsyorvzzvhw), type);
            // STARTED is sent before the target file is chosen, so a caller receives it even when
            // no file can be created and FAILED follows at once.
            receiver.send(DownloadResultReceiver.STARTED, startBundle);

            final File file = createTargetFile(cardItem, type);

            if (file != null) {
                Thread downloadThread = new Thread(new DownloadTask(cardItem, file, receiver, type, startId, intentMain, this));
                // The key must match what cancelDownload rebuilds from the cancel intent's key and
                // type; type 1 uses one suffix and every other type the default one. On a retry,
                // handleFailure resends this intent and the new thread takes over the failed
                // thread's entry under the same key.
                activeThreads.put(cardItem.sourceId + (type == 1 ? StringLookup.lookup(this, R.string.CEJCbAcELgxW) : StringLookup.defaultSuffix()), downloadThread);
                downloadThread.start();
            } else {
                // A missing directory is a final failure: this message is the one handleFailure
                // compares against to set notFound, which skips retries.
                handleFailure(file, intentMain, new IOException(StringLookup.lookup(this, R.string.xWXAAnwpaqVQ)), cardItem, type, startId);
            }
        }
        // If the process is killed before stopSelf, the system recreates the service and
        // redelivers the start intent, which begins that download again with a new file.
        return Service.START_REDELIVER_INTENT;
    }

    /**
     * Cancels the download for the given key. Only active download threads
     * can be cancelled.
     */
    private void cancelDownload(final String key, int id, int type, ResultReceiver receiver) {
        // The key is the source id, rebuilt with the same type suffix as in onStartCommand; an
        // empty map or unknown key sends nothing back.
        if (activeThreads != null && !activeThreads.isEmpty()) {
            Thread cancelThread = activeThreads.get(key +
                    (type == 1 ? StringLookup.lookup(this, R.string.CEJCbAcELgxW) : StringLookup.defaultSuffix()));

            if (cancelThread != null) {
                // Interrupting only sets a flag: the download loop checks it after each chunk
                // write, so the thread stops, deletes its file and leaves the map later, while
                // CANCELLED is sent right away.
                cancelThread.interrupt();
                Bundle bundle = new Bundle();
                bundle.putInt(StringLookup.lookup(this, R.string.bDrLlRREKeSz), id);
                bundle.putInt(StringLookup.lookup(this, R.string.CMsyorvzzvhw), type);
                receiver.send(DownloadResultReceiver.CANCELLED, bundle);
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    /**
     * Handles a failed download. While a network is available the download is retried
     * up to {@link #maxRetries} times, otherwise the error is reported and shown in a notification.
     * 
     * @param file path pointing to the partially downloaded file
     * @param intent the original intent which started the service
     * @param ioe exception generated during the failure
     * @param cardItem the matching card item
     * @param type the download type
     * @param startId the start id of the service invocation
     */
    private void handleFailure(File file, Intent intent, Exception ioe, CardItem cardItem, int type, int startId) {
        if (cardItem != null) {
        	// The counter lives on the card item passed in and is reset to 0 once the failure is
        	// reported.
        	cardItem.retries++;
            if (file != null)
                deleteFile(file);
            // True when the exception is an IOException whose message equals the looked-up string
            // onStartCommand uses when createTargetFile returns null.
            boolean notFound = ioe != null && ioe instanceof IOException && ioe.getMessage() != null
                    && ioe.getMessage().equals(StringLookup.lookup(this, R.string.xWXAAnwpaqVQ));
            // The receiver is read back from the start intent rather than passed in, so the
            // onStartCommand and task paths both reach the same one.
            ResultReceiver receiver = intent.getParcelableExtra(StringLookup.lookup(this, R.string.xLeswpSgFChV));
            Bundle bundle = new Bundle();
            bundle.putInt(StringLookup.lookup(this, R.string.bDrLlRREKeSz), cardItem.id);
            bundle.putInt(StringLookup.lookup(this, R.string.CMsyorvzzvhw), type);
            NotificationManager notifyManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            NotificationCompat.Builder builder = new NotificationCompat.Builder(this);
            // Any one of no network, the retry limit or notFound ends the attempts; with a
            // connection and retries now 3, the else branch resends the intent.
            if (!isNetworkAvailable() || cardItem.retries >= maxRetries || notFound) { // retries are limited, notify error
            	cardItem.retries = 0;
                // Status -1 goes to the first or second status field by type, the same 0 versus
                // other split used for notification ids.
                if (type == 0)
                    cardItem.firstStatus = -1;
                else
                    cardItem.secondStatus = -1;
                bundle.putBoolean(StringLookup.lookup(this, R.string.EaaUTbgTHLks), notFound);
                receiver.send(DownloadResultReceiver.FAILED, bundle);
                builder.setContentTitle(cardItem.title)
                        .setContentText(notFound ? StringLookup.lookup(this, R.string.YPpQrVgoygBP) : StringLookup.lookup(this, R.string.MTMIOdSXgRMB))
                        .setProgress(0, 0, false)
                        .setSmallIcon(R.mipmap.ic_launcher)
                        .setOngoing(false);
                // Tapping the error notification resends the original intent to this service. The
                // notification id as request code plus FLAG_UPDATE_CURRENT keeps one retry
                // PendingIntent per item and type, holding the newest extras.
                PendingIntent retryIntent = PendingIntent.getService(this, (type == 0 ? 0 : 1000) + cardItem.id, intent,
                        PendingIntent.FLAG_UPDATE_CURRENT);
                builder.setContentIntent(retryIntent);
                builder.setAutoCancel(true);
                int notifyId = (type == 0 ? 0 : 1000) + cardItem.id;
                notifyManager.notify(notifyId, builder.build());
                // On a download thread this removes that thread from activeThreads; on
                // onStartCommand's thread nothing matches, and the service stops only if no
                // download is running.
                stopIfIdle();
            } else { // network is available, retry the download
                if (type == 0)
                    cardItem.firstStatus = 2;
                else
                    cardItem.secondStatus = 2;
                receiver.send(DownloadResultReceiver.RETRYING, bundle);
                // A PendingIntent to an empty service intent, like contentIntent, so tapping the
                // retrying notification starts nothing.
                PendingIntent emptyIntent = PendingIntent.getService(this, 0, new Intent(), 0);
                builder.setContentTitle(cardItem.title)
                        .setContentText(StringLookup.lookup(this, R.string.tkkAeukNeSxa))
                        .setContentIntent(emptyIntent)
                        .setProgress(0, 0, false)
                        .setSmallIcon(R.mipmap.ic_launcher)
                        .setOngoing(false);
                int notifyId = (type == 0 ? 0 : 1000) + cardItem.id;
                notifyManager.notify(notifyId, builder.build());
                // Resending the original intent runs onStartCommand again, which posts a new
                // notification, sends STARTED and starts a new thread with a new file; stopIfIdle
                // is not called here, so the service keeps running.
                startService(intent);
            }
        }
    }

    /**
     * Drops the calling download thread and stops the service once no download thread is left, so
     * a download that ends first does not stop one that still runs.
     */
    private synchronized void stopIfIdle() {
        // values().remove drops one entry whose value is this thread; on a thread that is not in
        // the map nothing is removed.
        activeThreads.values().remove(Thread.currentThread());
        if (activeThreads.isEmpty()) {
            stopSelf(lastStartId);
        }
    }

    private void deleteFile(File file) {
        if (file != null && file.exists()) {
            file.delete();
        }
    }

    /**
     * Returns true if a network connection is available.
     * 
     * @return true if a network connection is available
     */
    public boolean isNetworkAvailable() {
        // Counts as available when an active network exists and reports isConnected; no request is
        // made to check reachability.
        ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(
                Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        return activeNetworkInfo != null && activeNetworkInfo.isConnected();
    }

    /**
     * Returns null when StorageDirs gives no directory. Otherwise the name is the title plus a
     * type-specific ending, with each character of the regex class replaced by a looked-up string,
     * placed under the directory after a looked-up separator.
     */
    private File createTargetFile(final CardItem cardItem, int type) {
        File file;
        File dir = StorageDirs.getMusicDir(this);
        if (dir != null) {
            String path = dir.getAbsolutePath();
            String filename = (cardItem.title + (type == 0 ? StringLookup.lookup(this, R.string.rYXhTqZgagcF) : StringLookup.lookup(this, R.string.gJCmvKmSwCXX)))
                    .replaceAll("[|\\?*<\":>+\\[\\]/'\\\\]", StringLookup.lookup(this, R.string.nuEJeBJEOFOx)); // sanitize
            file = new File(path + StringLookup.lookup(this, R.string.eQXnjnjTuUyw) + filename);
            file.getParentFile().mkdirs();
            int revisions = 0;
            // Collisions get a counter: the last four characters are kept as the ending and the
            // counter goes before them, so "Song.abc" becomes Song, the looked-up joiner, 1, then
            // .abc, trying 2, 3 and so on until the name is free. Each try builds from the
            // original filename, so counters do not pile up.
            while (file.exists()) {
                String name = filename.substring(0, filename.length() - 4);
                file = new File(path + StringLookup.lookup(this, R.string.eQXnjnjTuUyw) + name + StringLookup.lookup(this, R.string.HrtIHEFGrQLu) + (++revisions) + filename.substring(filename.length() - 4));
            }
        } else {
            file = null;
        }
        return file;
    }

    /**
     * Downloads the item's file into the target file, reporting the progress to the
     * receiver and in a notification.
     */
    private class DownloadTask implements Runnable {

        private CardItem item;
        private File file;
        private ResultReceiver receiver;
        private int type;
        private int startId;
        private Intent intent;
        /**
         * The service itself, as onStartCommand passes this.
         */
        private Context context;

        /**
         * Creates a new download task.
         * 
         * @param cardItem
         *            the card item
         * @param file
         *            the destination file
         * @param receiver
         *            result delivery
         * @param type
         *            the download type
         * @param startId
         *            the start id of the service invocation
         * @param intent
         *            the original start intent
         * @param context
         *            the service context
         */
        DownloadTask(CardItem cardItem, File file, ResultReceiver receiver, int type, int startId, Intent intent,
                Context context) {
            this.item = cardItem;
            this.file = file;
            this.receiver = receiver;
            this.type = type;
            this.startId = startId;
            this.intent = intent;
            this.context = context;
        }

        @Override
        public void run() {
            // Declared before the try so the catch block can reach them; each stays null until
            // opened.
            HttpURLConnection connection = null;
            InputStream input = null;
            OutputStream output = null;
            try {
                NotificationManager notifyManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
                NotificationCompat.Builder builder = new NotificationCompat.Builder(context);

                URL url = new URL(item.url);
                connection = (HttpURLConnection) url.openConnection();
                // A 10 s connect timeout and a 20 s read timeout turn a stalled transfer into an
                // exception that goes to handleFailure.
                connection.setConnectTimeout(10000);
                connection.setReadTimeout(20000);
                // Redirects are handled by hand so the Location value can be rewritten before it
                // is followed.
                connection.setInstanceFollowRedirects(false);
                
                // One 301 or 302 hop is followed here; the replacement connection keeps the
                // default redirect setting, and a redirect without Location keeps the original
                // connection.
                if ((connection.getResponseCode() == HttpURLConnection.HTTP_MOVED_PERM ||
                        connection.getResponseCode() == HttpURLConnection.HTTP_MOVED_TEMP)) {
                    String location = connection.getHeaderField(StringLookup.lookup(context, R.string.eIYaCmThbBiv));
                    location = location != null ? location.replace(StringLookup.lookup(context, R.string.rzfgCykYcjSj), StringLookup.lookup(context, R.string.ElXJXfLshPYF)) : null;
                    if (location != null) {
                        connection.disconnect();
                        url = new URL(location);
                        connection = (HttpURLConnection) url.openConnection();
                        connection.setConnectTimeout(10000);
                        connection.setReadTimeout(20000);
                    }
                }
                // When getResponseCode has already opened the connection, this call is ignored.
                connection.connect();
                // getContentLength returns -1 when the server sends no length.
                long lengthOfFile = connection.getContentLength();

                // download the file
                input = new BufferedInputStream(connection.getInputStream());
                // Creates the chosen file, or truncates it if it exists.
                output = new FileOutputStream(file);

                builder.setContentTitle(item.title)
                        .setContentText(StringLookup.lookup(DownloadService.this, R.string.odXmiiEICxbH))
                        .setContentIntent(contentIntent)
                        .setProgress(100, 0, true)
                        .setSmallIcon(R.mipmap.ic_launcher)
                        .setOngoing(true);

                byte data[] = new byte[1024];
                long total = 0;
                int progress;
                // The -1 and -50 starting values make the first chunk send a PROGRESS report and
                // post a notification whatever its percentage.
                int lastProgress = -1;
                int lastProgressUpdate = -50;
                int lastNotificationUpdate = -50;
                int count;
                while ((count = input.read(data)) != -1) {
                    total += count;
                    // Whole percent of bytes received, truncated: 512000 of 2048000 bytes gives
                    // 25.
                    progress = (int) (total * 100 / lengthOfFile);
                    if (lastProgress != progress) {
                        // PROGRESS goes out only when the percentage rises past the last reported
                        // value.
                        if (lastProgressUpdate <= progress - 1) {
                            Bundle bundle = new Bundle();
                            bundle.putInt(StringLookup.lookup(context, R.string.fmxsgrLSukaY), progress);
                            bundle.putInt(StringLookup.lookup(DownloadService.this, R.string.bDrLlRREKeSz), item.id);
                            bundle.putInt(StringLookup.lookup(context, R.string.CMsyorvzzvhw), type);
                            receiver.send(DownloadResultReceiver.PROGRESS, bundle);
                            lastProgressUpdate = progress;
                        }
                        // The notification is redrawn after a rise of at least 10 points, so
                        // values 0, 10, 19, 23 redraw at 0, 10 and 23.
                        if (lastNotificationUpdate <= progress - 10) {
                            builder.setProgress(100, progress, false)
                                    .setContentText(StringLookup.lookup(DownloadService.this, R.string.odXmiiEICxbH))
                                    .setOngoing(true);
                            int notifyId = (type == 0 ? 0 : 1000) + item.id;
                            notifyManager.notify(notifyId, builder.build());
                            lastNotificationUpdate = progress;
                        }
                        lastProgress = progress;
                    }

                    // The chunk is written before the interrupt check, so a cancelled file gets
                    // its last chunk and is then deleted.
                    output.write(data, 0, count);
                    // interrupted() clears the flag as it reads it. The cleanup cancels the
                    // notification, drops this thread from activeThreads and deletes the partial
                    // file, sending nothing to the receiver, since cancelDownload already sent
                    // CANCELLED.
                    if (Thread.interrupted()) {
                        input.close();
                        output.flush();
                        output.close();
                        connection.disconnect();
                        int notifyId = (type == 0 ? 0 : 1000) + item.id;
                        notifyManager.cancel(notifyId);
                        stopIfIdle();
                        deleteFile(file);
                        return;
                    }
                }
                // Flushed and closed before reporting, so the file is complete when the receiver
                // gets its path.
                output.flush();
                output.close();
                input.close();
                connection.disconnect();

                // inform the client
                Bundle bundle = new Bundle();
                // The final PROGRESS at 100 carries the file and marks completion; no separate
                // done code is sent.
                bundle.putInt(StringLookup.lookup(context, R.string.fmxsgrLSukaY), 100);
                bundle.putInt(StringLookup.lookup(DownloadService.this, R.string.bDrLlRREKeSz), item.id);
                bundle.putSerializable(StringLookup.lookup(context, R.string.EJrCIBNPahcx), file);
                bundle.putInt(StringLookup.lookup(context, R.string.CMsyorvzzvhw), type);
                receiver.send(DownloadResultReceiver.PROGRESS, bundle);

                SharedPreferences preferences = PreferenceManager
                        .getDefaultSharedPreferences(DownloadService.this);

                // Post-processing runs for type 0 only, with a preference flag passed through; its
                // errors are logged and do not fail the download.
                try {
                    if(type == 0) {
                    	new PostDownloadTask(item, file, context, 
                        		preferences.getBoolean(StringLookup.lookup(DownloadService.this, R.string.PCcfKHAzcUIj), false)).process();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

                try {
                    // Devices above FROYO scan just this file; older ones get a media-mounted
                    // broadcast for the whole external storage. Errors here are also contained.
                    if (Build.VERSION.SDK_INT > Build.VERSION_CODES.FROYO) {
                        Intent scanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
                        scanIntent.setData(Uri.fromFile(file));
                        context.sendBroadcast(scanIntent);
                    } else {
                        sendBroadcast(new Intent(Intent.ACTION_MEDIA_MOUNTED,
                                Uri.parse(StringLookup.lookup(context, R.string.NHVeGyjgaGfd) + Environment.getExternalStorageDirectory())));
                    }
                    new MediaScanner(getApplicationContext(), file);
                } catch (Exception e) {
                    e.printStackTrace();
                }

                try {
                    if(file != null)
                        DownloadStore.getInstance(context).record(item.sourceId, file.getAbsolutePath(), item.title, type);
                } catch (Exception e) {
                    e.printStackTrace();
                }

                // With the preference false, the notification becomes a tappable completion that
                // opens the file; with it true, the notification is removed.
                if (!preferences.getBoolean(StringLookup.lookup(DownloadService.this, R.string.KYSRUrGvYpUS), false)) {
                    builder.setContentIntent(contentIntent);
                    builder.setContentText(StringLookup.lookup(DownloadService.this, R.string.dKJRSgYYBMaL))
                            .setSmallIcon(R.mipmap.ic_launcher)
                            .setProgress(0, 0, false)
                            .setOngoing(false);
                    // This local intent shadows the task's start intent only inside this branch.
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    // The MIME type is a looked-up string per type; a type other than 0 or 1 sets
                    // no data, leaving only the action.
                    if(type == 0) {
                    	intent.setDataAndType(Uri.fromFile(file), StringLookup.lookup(context, R.string.TPoRFVdYrFWp));
                    } else if(type == 1) {
                    	intent.setDataAndType(Uri.fromFile(file), StringLookup.lookup(context, R.string.VjWeGhaboEGA));
                    }
                    builder.setContentIntent(PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT));
                    builder.setAutoCancel(true);
                    int notifyId = (type == 0 ? 0 : 1000) + item.id;
                    notifyManager.notify(notifyId, builder.build());
                } else {
                    int notifyId = (type == 0 ? 0 : 1000) + item.id;
                    notifyManager.cancel(notifyId);
                }

                // Reached only after a complete download, so the service may stop if this was the
                // last thread.
                stopIfIdle();
            } catch (Exception e) {
                e.printStackTrace();
                // What the failed attempt opened is closed before handleFailure deletes the file.
                try {
                    if (output != null) output.close();
                    if (input != null) input.close();
                } catch (IOException ignored) {
                }
                if (connection != null) connection.disconnect();
                // handleFailure runs on this download thread; on a retry the resent intent starts
                // a replacement thread.
                handleFailure(file, intent, e, item, type, startId);
            }
        }
    }
}
