/*
 * Plays one source at a time. A start command that carries a receiver and either a CardItem (its
 * resolved link) or a ListItem (its file path) replaces whatever was playing. The player is
 * prepared asynchronously; once prepared it starts, and a Runnable on the handler reports the
 * percent played every second. Every report goes through send to the receiver of the latest
 * command, using file codes when a ListItem is held and stream codes otherwise. Binding gives
 * callers the instance so they can call stop and seekTo.
 */
package com.privotro.world;

import android.app.Service;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Binder;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.ResultReceiver;

/**
 * Bound and started service that plays a card item's resolved stream or a downloaded file with
 * MediaPlayer, one at a time, reporting to the caller's ResultReceiver.
 */
public class DownloadService2 extends Service {

    private final IBinder binder = new LocalBinder();
    /**
     * Created with the service on the main thread, so it posts progressUpdate to the main looper.
     */
    private final Handler handler = new Handler();
    private MediaPlayer player;
    private ResultReceiver receiver;
    private CardItem cardItem;
    private ListItem listItem;

    public class LocalBinder extends Binder {
        public DownloadService2 getService() {
            return DownloadService2.this;
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // A command without a receiver extra changes nothing, including what is playing.
        if (intent == null || !intent.hasExtra(StringLookup.lookup(this, R.string.xLeswpSgFChV))) {
            return START_NOT_STICKY;
        }
        // Stopping before the fields are replaced sends the old playback's stopped report to the
        // old receiver, with the old item's id and title.
        stop();
        receiver = intent.getParcelableExtra(StringLookup.lookup(this, R.string.xLeswpSgFChV));
        cardItem = (CardItem) intent.getSerializableExtra(StringLookup.lookup(this, R.string.jIKYSCCeBHOw));
        listItem = (ListItem) intent.getSerializableExtra(StringLookup.lookup(this, R.string.jIKYSCCeBHOwfile));
        // By now the old playback has stopped and the new receiver is kept, so with neither item
        // nothing plays.
        if (cardItem == null && listItem == null) {
            return START_NOT_STICKY;
        }
        player = new MediaPlayer();
        try {
            // A CardItem wins when both items are present, and its link must already be resolved.
            player.setDataSource(cardItem != null ? cardItem.link : listItem.path);
            player.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                @Override
                public void onPrepared(MediaPlayer mp) {
                    mp.start();
                    if (listItem != null) {
                        send(DownloadResultReceiver.FILE_INFO, 0);
                    }
                    // The first progress report goes out right after the start; progressUpdate
                    // reschedules itself for the later ones.
                    handler.post(progressUpdate);
                }
            });
            player.setOnBufferingUpdateListener(new MediaPlayer.OnBufferingUpdateListener() {
                @Override
                public void onBufferingUpdate(MediaPlayer mp, int percent) {
                    send(DownloadResultReceiver.BUFFER_PROGRESS, percent);
                }
            });
            player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mp) {
                    // Completion releases the player and sends the stopped report.
                    stop();
                }
            });
            player.setOnErrorListener(new MediaPlayer.OnErrorListener() {
                @Override
                public boolean onError(MediaPlayer mp, int what, int extra) {
                    send(DownloadResultReceiver.LOAD_FAILED, 0);
                    stop();
                    // Returning true marks the error as handled, so MediaPlayer does not also call
                    // the completion listener.
                    return true;
                }
            });
            player.prepareAsync();
            // The started code is sent as soon as preparation begins, before any sound plays.
            send(listItem != null ? DownloadResultReceiver.FILE_STARTED : DownloadResultReceiver.PLAYBACK_STARTED, 0);
        } catch (Exception e) {
            // setDataSource throws for an unusable address or path. The failure is reported, and
            // because the player already exists, stop then sends a stopped report as well.
            e.printStackTrace();
            send(DownloadResultReceiver.LOAD_FAILED, 0);
            stop();
        }
        return START_NOT_STICKY;
    }

    private final Runnable progressUpdate = new Runnable() {
        @Override
        public void run() {
            // The loop ends by itself once playback pauses, completes or is released, because it
            // reschedules only while playing with a known length.
            if (player != null && player.isPlaying() && player.getDuration() > 0) {
                // For example, 45000 ms into 180000 ms gives 45000 * 100 / 180000 = 25. The long
                // arithmetic keeps position times 100 from overflowing an int.
                int progress = (int) (player.getCurrentPosition() * 100L / player.getDuration());
                send(listItem != null ? DownloadResultReceiver.FILE_PROGRESS : DownloadResultReceiver.PLAYBACK_PROGRESS,
                        progress);
                handler.postDelayed(this, 1000);
            }
        }
    };

    /** Stops what is playing, if anything, and reports it stopped. */
    public void stop() {
        // Pending ticks are removed first, so none runs against a released player.
        handler.removeCallbacks(progressUpdate);
        if (player != null) {
            player.release();
            player = null;
            // The report is sent only when a player existed, so a second stop sends nothing.
            send(listItem != null ? DownloadResultReceiver.FILE_STOPPED : DownloadResultReceiver.PLAYBACK_STOPPED, 0);
        }
    }

    /** Seeks to a percentage of the length. */
    public void seekTo(int percent) {
        if (player != null && player.getDuration() > 0) {
            // 50 percent of 180000 ms seeks to 90000 ms. The long cast keeps duration times
            // percent from overflowing.
            player.seekTo((int) (player.getDuration() * (long) percent / 100));
        }
    }

    @Override
    public void onDestroy() {
        stop();
        super.onDestroy();
    }

    /**
     * Before any start command there is no receiver, so stop from onDestroy sends nothing.
     */
    private void send(int code, int progress) {
        if (receiver == null) {
            return;
        }
        Bundle bundle = new Bundle();
        // File playback reports id 0. The title goes under the message key and the path only for
        // file playback, matching what DownloadResultReceiver reads.
        bundle.putInt(StringLookup.lookup(this, R.string.bDrLlRREKeSz), cardItem != null ? cardItem.id : 0);
        bundle.putInt(StringLookup.lookup(this, R.string.fmxsgrLSukaY), progress);
        bundle.putString(StringLookup.lookup(this, R.string.JBPSiqBavdBu), cardItem != null ? cardItem.title : listItem.title);
        if (listItem != null) {
            bundle.putString(StringLookup.lookup(this, R.string.jIKYSCCeBHOwfile), listItem.path);
        }
        receiver.send(code, bundle);
    }
}
