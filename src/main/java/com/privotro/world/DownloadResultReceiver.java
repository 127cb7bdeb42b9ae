/*
 * Unpacks each result Bundle into id, type, progress, message and path. It then calls the single
 * Listener method that the result code selects and ignores unknown codes. The bundle keys come
 * from StringLookup and must match the keys the sending services use. ResultReceiver runs
 * onReceiveResult on the given Handler's thread, or on the sender's thread when the handler is
 * null.
 */
package com.privotro.world;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.ResultReceiver;

import java.io.File;

/**
 * Hands the reports of DownloadService and DownloadService2 to a Listener on the handler's thread.
 */
public class DownloadResultReceiver extends ResultReceiver {

    // DownloadService
    static final int STARTED = 8366, PROGRESS = 8344, FAILED = 8333, RETRYING = 8322, CANCELLED = 8377;
    // DownloadService2
    static final int PLAYBACK_STARTED = 8411, PLAYBACK_STOPPED = 8412, BUFFER_PROGRESS = 8413,
            PLAYBACK_PROGRESS = 8414, FILE_STARTED = 8415, FILE_STOPPED = 8416, FILE_PROGRESS = 8417,
            FILE_INFO = 8418, LOAD_FAILED = 8419;

    /**
     * Used only to resolve the bundle keys.
     */
    private final Context context;
    private final Listener listener;

    public DownloadResultReceiver(Handler handler, Context context, Listener listener) {
        super(handler);
        this.context = context;
        this.listener = listener;
    }

    @Override
    protected void onReceiveResult(int resultCode, Bundle data) {
        // Every field is read for every code. A missing int reads as 0 and a missing String as
        // null. DownloadService2 never puts a type, so its reports carry type 0, and it puts a
        // path only for file playback.
        int id = data.getInt(StringLookup.lookup(context, R.string.bDrLlRREKeSz));
        int type = data.getInt(StringLookup.lookup(context, R.string.CMsyorvzzvhw));
        int progress = data.getInt(StringLookup.lookup(context, R.string.fmxsgrLSukaY));
        String message = data.getString(StringLookup.lookup(context, R.string.JBPSiqBavdBu));
        String path = data.getString(StringLookup.lookup(context, R.string.jIKYSCCeBHOwfile));
        switch (resultCode) {
            case STARTED:
                listener.onDownloadProcessing(id, type);
                break;
            case PROGRESS:
                // The destination File travels as a Serializable under its own key.
                listener.onDownloadProgress(id, progress,
                        (File) data.getSerializable(StringLookup.lookup(context, R.string.EJrCIBNPahcx)), type);
                break;
            case FAILED:
                // The failure's silent flag is read from the bundle; a missing value reads as
                // false.
                listener.onDownloadFailed(id, data.getBoolean(StringLookup.lookup(context, R.string.EaaUTbgTHLks)), type);
                break;
            case RETRYING:
                // A retry report reaches the listener as queued.
                listener.onDownloadQueued(id, type);
                break;
            case CANCELLED:
                listener.onDownloadCancelled(id, type);
                break;
            case PLAYBACK_STARTED:
                // Stream starts always pass notify true. From DownloadService2, the message is the
                // item's title.
                listener.onPlaybackStarted(id, message, true);
                break;
            case PLAYBACK_STOPPED:
                listener.onPlaybackStopped(id);
                break;
            case BUFFER_PROGRESS:
                listener.onBufferProgress(id, progress);
                break;
            case PLAYBACK_PROGRESS:
                listener.onPlaybackProgress(id, progress);
                break;
            case FILE_STARTED:
                // File reports identify the file by its path, and the message carries its title.
                listener.onFilePlaybackStarted(path, message, true);
                break;
            case FILE_STOPPED:
                listener.onFilePlaybackStopped(path);
                break;
            case FILE_PROGRESS:
                // File progress passes the title rather than the path.
                listener.onFilePlaybackProgress(message, progress);
                break;
            case FILE_INFO:
                listener.onFilePlaybackInfo(message, path);
                break;
            case LOAD_FAILED:
                listener.onLoadFailed();
                break;
            default:
                break;
        }
    }

    /**
     * In every download callback, track is the type value read from the bundle.
     */
    public interface Listener {
        void onDownloadProgress(int id, int progress, File destinationFile, int track);
        void onDownloadFailed(int id, boolean silent, int track);
        void onDownloadQueued(int id, int track);
        void onDownloadCancelled(int id, int track);
        void onDownloadProcessing(int id, int track);
        void onPlaybackStarted(int id, String message, boolean notify);
        void onPlaybackStopped(int id);
        void onBufferProgress(int id, int progress);
        void onPlaybackProgress(int id, int progress);
        void onFilePlaybackStarted(String fileName, String message, boolean notify);
        void onFilePlaybackStopped(String path);
        void onFilePlaybackProgress(String message, int progress);
        void onFilePlaybackInfo(String message, String fileName);
        void onLoadFailed();
    }
}
