/*
 * Tests playback, seeking and stopping through the bottom panel, and the two NavigationFragment
 * drawers that list downloaded files. Helpers reach the download service's MediaPlayer by
 * reflection and draw frames so drawer slides finish. downloaded() starts a download with one of
 * two card options and waits for that option's status to reach 3. Later steps in those tests then
 * find the file in the matching drawer.
 */
package com.privotro.world;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Looper;
import android.view.View;
import android.widget.SeekBar;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.time.Duration;

public class PlaybackTest extends AppCase {

    View panel() {
        return activity.findViewById(R.id.BNwZOouDaCYG);
    }

    SeekBar seekBar() {
        return (SeekBar) activity.findViewById(R.id.eSxtDEisMlSr);
    }

    MediaPlayer player() {
        // Reads the private field "player" of the DownloadService2 instance held by host.services.
        // The first test expects it to be null once playback has stopped.
        return ReflectionHelpers.getField(host.services.get(DownloadService2.class).get(), "player");
    }

    NavigationFragment drawer(int id) {
        return (NavigationFragment) activity.getSupportFragmentManager().findFragmentById(id);
    }

    CardItem downloaded(String key, int option) throws Exception {
        CardItem item = card(key);
        click(item, option);
        // The option id chooses the field to poll: gWhZtXcEdFiB polls firstStatus, and any other
        // id polls secondStatus. The item is fetched before the click, so the same object is
        // watched throughout.
        await(() -> (option == R.id.gWhZtXcEdFiB ? item.firstStatus : item.secondStatus) == 3);
        return item;
    }

    /** Draws frames, which drive the drawers' slide as the screen would. */
    void animate() {
        // Sixty frames, each followed by 16 ms of main-looper time, advance the clock by 960 ms in
        // total. Each draw gives the slide its next animation step.
        View decor = activity.getWindow().getDecorView();
        Canvas canvas = new Canvas(Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888));
        for (int i = 0; i < 60; i++) {
            decor.draw(canvas);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
        }
    }

    void tapRow(NavigationFragment drawer) throws Exception {
        // performItemClick with a null view and id 0 calls the list's item-click listener for row
        // 0. The 50 ms settle lets its result reach the panel.
        drawer.getListView().performItemClick(null, 0, 0);
        host.settle(50);
    }

    @Test
    public void tappingACardPlaysItAndTappingAgainStops() throws Exception {
        CardItem item = card("k01");
        // Option 0 plays the card instead of downloading it. The link must end with the track-0
        // media path for k01, and playState 2 together with a visible panel marks playback.
        click(item, 0);
        await(() -> item.playState == 2 && panel().getVisibility() == View.VISIBLE);
        assertTrue(item.link.endsWith("/ElXJXfLshPYF/k01/0"));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertTrue(seekBar().getProgress() >= 20);
        // A second tap on the same card stops it: playState returns to 0 and the service's player
        // is released to null.
        click(item, 0);
        await(() -> panel().getVisibility() == View.GONE);
        assertEquals(0, item.playState);
        assertNull(player());
    }

    @Test
    public void thePanelSeeksWithinTheBufferAndStops() throws Exception {
        CardItem item = card("k01");
        click(item, 0);
        await(() -> panel().getVisibility() == View.VISIBLE && player() != null && player().isPlaying());
        // Android's MediaPlayer keeps its buffering listener in mOnBufferingUpdateListener.
        // Calling it with 30 reports 30 percent buffered.
        MediaPlayer.OnBufferingUpdateListener buffering = ReflectionHelpers.getField(player(), "mOnBufferingUpdateListener");
        buffering.onBufferingUpdate(player(), 30);
        host.settle(50);
        SeekBar bar = seekBar();
        bar.setProgress(80);
        // setProgress alone does not mark the change as coming from the user, so the listener is
        // called by hand with fromUser true, as a drag would. The bar must then sit clamped at 30,
        // and the player within 500 ms of position 3000.
        shadowOf(bar).getOnSeekBarChangeListener().onProgressChanged(bar, 80, true);
        assertEquals(30, bar.getProgress());
        host.settle(100);
        assertEquals(3000, player().getCurrentPosition(), 500);
        activity.findViewById(R.id.dNkeKEAMcJFt).performClick();
        await(() -> panel().getVisibility() == View.GONE);
    }

    @Test
    public void theDrawersListTheDownloadsAndOpenAndClose() throws Exception {
        downloaded("k01", R.id.gWhZtXcEdFiB);
        downloaded("k02", R.id.hXiAuYdFeGjC);
        NavigationFragment left = drawer(R.id.wKBBOBfjmGal), right = drawer(R.id.wKBBOBfjmGal_right);
        // The first-option download fills the left drawer and the second-option download fills the
        // right one. reload must keep one row, so the list does not gain duplicates.
        assertEquals("Morning River", left.getListAdapter().getItem(0).title);
        assertEquals(1, left.getListAdapter().getCount());
        assertEquals("River Songs at Night", right.getListAdapter().getItem(0).title);
        left.reload();
        assertEquals(1, left.getListAdapter().getCount());
        // Menu item cUcrkNzwfUVp opens the left drawer and QnPtSolSQHkT opens the right one. Back
        // must close each drawer and leave the activity running, which the last assertion checks.
        shadowOf(activity).clickMenuItem(R.id.cUcrkNzwfUVp);
        animate();
        assertTrue(left.isDrawerOpen());
        activity.onBackPressed();
        animate();
        assertFalse(left.isDrawerOpen());
        shadowOf(activity).clickMenuItem(R.id.QnPtSolSQHkT);
        animate();
        assertTrue(right.isDrawerOpen());
        activity.onBackPressed();
        animate();
        assertFalse(right.isDrawerOpen());
        assertFalse(activity.isFinishing());
    }

    @Test
    public void aFileInTheLeftDrawerPlaysMarkedAndStops() throws Exception {
        downloaded("k01", R.id.gWhZtXcEdFiB);
        NavigationFragment left = drawer(R.id.wKBBOBfjmGal);
        ListItem file = left.getListAdapter().getItem(0);
        tapRow(left);
        // The same row toggles: the first tap plays it and marks it as playing, the second hides
        // the panel and clears the mark.
        await(() -> panel().getVisibility() == View.VISIBLE && left.getListAdapter().isPlaying(file));
        tapRow(left);
        await(() -> panel().getVisibility() == View.GONE && !left.getListAdapter().isPlaying(file));
    }

    @Test
    public void aVideoInTheRightDrawerOpens() throws Exception {
        downloaded("k02", R.id.hXiAuYdFeGjC);
        // Clears one queued start, so the next read returns the intent that the tap makes.
        nextActivity();
        tapRow(drawer(R.id.wKBBOBfjmGal_right));
        Intent view = nextActivity();
        assertEquals("video/mp4", view.getType());
        assertTrue(view.getData().getPath().endsWith("/River Songs at Night.mp4"));
    }

    @Test
    public void deletingFromADrawerRemovesFileRecordAndRowAndResetsTheCard() throws Exception {
        CardItem item = downloaded("k01", R.id.gWhZtXcEdFiB);
        NavigationFragment left = drawer(R.id.wKBBOBfjmGal);
        File file = new File(left.getListAdapter().getItem(0).path);
        // getView builds a fresh row for position 0 and clicks its kAlDxBgIhJmF view. The click
        // must remove the file, the k01 slot-0 flag and the row, and it must reset the card's
        // first status, file and status text.
        left.getListAdapter().getView(0, null, left.getListView()).findViewById(R.id.kAlDxBgIhJmF).performClick();
        assertFalse(file.exists());
        assertFalse(DownloadStore.getInstance(activity).hasFlag("k01", 0));
        assertEquals(0, left.getListAdapter().getCount());
        assertEquals(0, item.firstStatus);
        assertNull(item.firstFile);
        assertNull(item.statusText);
    }

    @Test
    public void playingWithTheMusicMutedShowsAToast() throws Exception {
        ((AudioManager) activity.getSystemService(AudioManager.class)).setStreamVolume(AudioManager.STREAM_MUSIC, 0, 0);
        // Music volume is at 0 when play is tapped, so the INUzaBHAygMG toast is expected.
        click(card("k01"), 0);
        await(() -> text(R.string.INUzaBHAygMG).equals(ShadowToast.getTextOfLatestToast()));
    }
}
