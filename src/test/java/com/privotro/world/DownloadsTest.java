/*
 * Download tests on top of AppCase. Each test clicks a card's audio or video option, waits on the
 * card's status and progress fields, and then checks the file in the music folder, DownloadStore,
 * the drawers, notifications, dialogs and messages. The catalogue keys behave differently: k07 is
 * slow, k06 fails, k03 is pending at first, k04 is busy at first and k05 is refused.
 */
package com.privotro.world;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.NotificationManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.preference.PreferenceManager;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;

public class DownloadsTest extends AppCase {

    File music() {
        return StorageDirs.getMusicDir(activity);
    }

    /**
     * option is a row view id: R.id.gWhZtXcEdFiB means track 0 and any other id means track 1. The
     * wait ends when that track's status is 3, the value the tests treat as finished.
     */
    CardItem download(String key, int option) throws Exception {
        CardItem item = card(key);
        click(item, option);
        int track = option == R.id.gWhZtXcEdFiB ? 0 : 1;
        await(() -> (track == 0 ? item.firstStatus : item.secondStatus) == 3);
        return item;
    }

    CardItem startTheSlowDownload() throws Exception {
        search("forest");
        // k07 is only listed after the search.
        CardItem item = card("k07");
        click(item, R.id.gWhZtXcEdFiB);
        // Waiting until progress passes 5 leaves the download still running, ready for a cancel or
        // a second download.
        await(() -> item.firstProgress > 5);
        return item;
    }

    String notification(CardItem item, int track) {
        NotificationManager manager = (NotificationManager) activity.getSystemService(NotificationManager.class);
        // The notification id is item.id + 1000 * track, so item 7's video uses 1007; the method
        // returns the content text, or null when no notification is shown.
        android.app.Notification notification = shadowOf(manager).getNotification(item.id + 1000 * track);
        return notification == null ? null : shadowOf(notification).getContentText().toString();
    }

    @Test
    public void audioDownloadRecordsTheFileAndAddsItToTheLeftDrawer() throws Exception {
        CardItem item = download("k01", R.id.gWhZtXcEdFiB);
        File file = new File(music(), "Morning River.mp3");
        // 32 KiB of the repeated unit line, compared byte for byte, proves the whole body was
        // written in order.
        byte[] expected = new byte[32 * 1024];
        byte[] unit = "Morning River track 0\n".getBytes("UTF-8");
        for (int i = 0; i < expected.length; i++) {
            expected[i] = unit[i % unit.length];
        }
        assertArrayEquals(expected, Files.readAllBytes(file.toPath()));
        assertEquals(file.getAbsolutePath(), DownloadStore.getInstance(activity).getFilePath("k01", 0));
        assertEquals(text(R.string.eErrzbQeGODX), item.statusText);
        assertEquals(100, item.firstProgress);
        assertEquals(text(R.string.dKJRSgYYBMaL), notification(item, 0));
        // The left drawer is found by fragment id, and the newest download is at position 0
        // because addItem inserts at the top.
        NavigationFragment left = (NavigationFragment) activity.getSupportFragmentManager().findFragmentById(R.id.wKBBOBfjmGal);
        assertEquals(file.getAbsolutePath(), left.getListAdapter().getItem(0).path);
        // The media scanner was given the new file.
        assertTrue(org.robolectric.shadows.ShadowMediaScannerConnection.getSavedPaths().contains(file.getAbsolutePath()));
    }

    @Test
    public void videoDownloadFollowsTheRewrittenRedirectIntoTheRightDrawer() throws Exception {
        download("k02", R.id.hXiAuYdFeGjC);
        File file = new File(music(), "River Songs at Night.mp4");
        assertTrue(new String(Files.readAllBytes(file.toPath()), "UTF-8").startsWith("River Songs at Night track 1\n"));
        NavigationFragment right = (NavigationFragment) activity.getSupportFragmentManager().findFragmentById(R.id.wKBBOBfjmGal_right);
        assertEquals(file.getAbsolutePath(), right.getListAdapter().getItem(0).path);
    }

    @Test
    public void aSecondDownloadGetsACountedNameWithItsOwnSuffix() throws Exception {
        CardItem item = download("k02", R.id.hXiAuYdFeGjC);
        // Resetting the card's video state makes the same option start a second download instead
        // of opening the first file.
        item.secondStatus = 0;
        item.secondDownloading = false;
        download("k02", R.id.hXiAuYdFeGjC);
        // The second file gets "-1" before its suffix, and the first file is kept.
        assertTrue(new File(music(), "River Songs at Night-1.mp4").isFile());
    }

    @Test
    public void aFinishedDownloadOpensWithItsMimeType() throws Exception {
        CardItem item = download("k01", R.id.gWhZtXcEdFiB);
        // This drains earlier started activities, so the next call returns only the one this click
        // starts.
        nextActivity();
        // Clicking a finished option opens the file instead of downloading it again.
        click(item, R.id.gWhZtXcEdFiB);
        Intent view = nextActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("audio/mpeg", view.getType());
        assertEquals(new File(music(), "Morning River.mp3").getAbsolutePath(), view.getData().getPath());
    }

    @Test
    public void aRecordedFileThatIsGoneOffersANewDownload() throws Exception {
        // The record points at a path that does not exist.
        DownloadStore.getInstance(activity).record("k01", "/gone/Morning River.mp3", "Morning River", 0);
        search("morning");
        click(card("k01"), R.id.gWhZtXcEdFiB);
        assertEquals(text(R.string.LqdNgcjHpDQD), dialogText(android.R.id.message));
        // The stale record is already gone before the user answers the dialog.
        assertFalse(DownloadStore.getInstance(activity).hasFlag("k01", 0));
        clickButton(DialogInterface.BUTTON_POSITIVE);
        // The positive button starts a new download that finishes.
        await(() -> card("k01").firstStatus == 3);
    }

    @Test
    public void cancellingDeletesThePartialFileAndResetsTheCard() throws Exception {
        CardItem item = startTheSlowDownload();
        // Clicking the option while it downloads cancels it.
        click(item, R.id.gWhZtXcEdFiB);
        await(() -> item.firstStatus == 0 && snackbar() != null);
        assertEquals(text(R.string.XVBzcnkeLfHd_download), snackbar());
        assertEquals(text(R.string.XVBzcnkeLfHd), item.statusText);
        // Settling 300 ms gives the service time to delete the partial file.
        host.settle(300);
        assertFalse(new File(music(), "Forest Walk.mp3").exists());
        assertFalse(DownloadStore.getInstance(activity).hasFlag("k07", 0));
    }

    @Test
    public void theServiceStopsOnlyAfterItsLastRunningDownload() throws Exception {
        startTheSlowDownload();
        // A second download starts while the slow one runs.
        search("morning");
        download("k01", R.id.gWhZtXcEdFiB);
        DownloadService service = (DownloadService) host.services.get(DownloadService.class).get();
        // The service keeps running after k01 finishes because k07 is still going; it stops itself
        // only after k07 is complete at 1 MiB.
        assertFalse(shadowOf(service).isStoppedBySelf());
        await(() -> shadowOf(service).isStoppedBySelf());
        assertEquals(1024 * 1024, new File(music(), "Forest Walk.mp3").length());
    }

    @Test
    public void aFailingServerIsRetriedThenReported() throws Exception {
        CardItem item = card("k06");
        click(item, R.id.gWhZtXcEdFiB);
        await(() -> text(R.string.BcRzpGGjloVc).equals(item.statusText));
        assertEquals(text(R.string.MTMIOdSXgRMB), notification(item, 0));
        // The retry count is back at 0 after the failure is reported.
        assertEquals(0, item.retries);
        assertEquals(1, host.services.size() - 1); // DownloadService beside DownloadService2
        assertFalse(Arrays.asList(music().list()).contains("Ocean Blue.mp3"));
    }

    @Test
    public void resolveFailuresShowTheirStatusAndBusyOnesAreRetried() throws Exception {
        // k05 is refused, and its card shows the refused status text.
        CardItem refused = card("k05");
        click(refused, R.id.gWhZtXcEdFiB);
        await(() -> text(R.string.EEmWFpCdoBMP).equals(refused.statusText));

        search("city");
        CardItem busy = card("k04");
        click(busy, R.id.hXiAuYdFeGjC);
        // k04 first answers busy, which shows this toast; the retry then finishes the video.
        await(() -> text(R.string.tKYlcczHriJL).equals(ShadowToast.getTextOfLatestToast()));
        await(() -> busy.secondStatus == 3);
        assertTrue(new File(music(), "City Lights.mp4").isFile());
    }

    @Test
    public void withoutANetworkAResolveFailureSaysSo() throws Exception {
        android.net.ConnectivityManager connectivity = activity.getSystemService(android.net.ConnectivityManager.class);
        // A null active network makes the resolve failure show the no-network text.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        CardItem refused = card("k05");
        click(refused, R.id.gWhZtXcEdFiB);
        await(() -> text(R.string.ifQrafKAiIQj).equals(refused.statusText));
    }

    @Test
    public void aPendingItemIsAskedForAgain() throws Exception {
        CardItem item = card("k03");
        click(item, R.id.gWhZtXcEdFiB);
        // Status 7 is seen while the server answers empty, then status 3 once it answers.
        await(() -> item.firstStatus == 7);
        await(() -> item.firstStatus == 3);
    }

    @Test
    public void theSettingsChangeWhatTheServiceDoesWithAFinishedDownload() throws Exception {
        // Both settings on: the tag is appended and no notification is left.
        PreferenceManager.getDefaultSharedPreferences(activity).edit()
                .putBoolean(text(R.string.PCcfKHAzcUIj), true).putBoolean(text(R.string.KYSRUrGvYpUS), true).apply();
        CardItem item = download("k01", R.id.gWhZtXcEdFiB);
        host.settle(300);
        byte[] data = Files.readAllBytes(new File(music(), "Morning River.mp3").toPath());
        // 16 bytes from the tag's start are "TAG" plus the 13 characters of "Morning River".
        assertEquals("TAGMorning River", new String(data, data.length - 128, 16, "ISO-8859-1"));
        assertNull(notification(item, 0));
    }
}
