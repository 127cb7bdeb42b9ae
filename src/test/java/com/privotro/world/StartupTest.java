/*
 * Tests start-up behaviour: the banner area falling back to a promotional view, no timers left
 * after the screen is destroyed, prompts chosen by launch count, and the dialogs that the check
 * answer triggers. It also covers the update download and the storage permission flow. relaunch
 * takes text such as "com.example.other 1 0", and the tests vary its two digits to pick the
 * restart, missing-package or update dialog.
 */
package com.privotro.world;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;

public class StartupTest extends AppCase {

    @Override
    boolean grantStorage() {
        return false;
    }

    SharedPreferences prefs() {
        return PreferenceManager.getDefaultSharedPreferences(activity);
    }

    String title() {
        // Reads the title that appcompat's alert layout shows in the current dialog.
        return dialogText(android.support.v7.appcompat.R.id.alertTitle);
    }

    @Test
    public void withNothingToDoTheFailedBannersGiveWayToThePromoView() throws Exception {
        LinearLayout ads = (LinearLayout) activity.findViewById(R.id.AYPVWfnABoAn);
        // The promotional view with id EaHETERQKRVA appears inside AYPVWfnABoAn once banners have
        // failed. Tapping ygzHSLeKRgFG opens dialog JfwcNKpTbavh. The launch counter PQJWtlqNyOzU
        // reads 1 after this first launch.
        await(() -> ads.findViewById(R.id.EaHETERQKRVA) != null);
        assertEquals(text(R.string.XOZqIsVIThvw), ((TextView) ads.findViewById(R.id.EaHETERQKRVA)).getText().toString());
        ads.findViewById(R.id.ygzHSLeKRgFG).performClick();
        assertEquals(text(R.string.JfwcNKpTbavh), title());
        assertEquals(1, prefs().getInt(text(R.string.PQJWtlqNyOzU), 0));

        // With skTLmhCLvHVJ set to true, the relaunched screen must not show the promotional view,
        // even after 500 ms.
        prefs().edit().putBoolean(text(R.string.skTLmhCLvHVJ), true).apply();
        relaunch("");
        host.settle(500);
        LinearLayout noPromo = (LinearLayout) activity.findViewById(R.id.AYPVWfnABoAn);
        assertNull(noPromo.findViewById(R.id.EaHETERQKRVA));
    }

    @Test
    public void aClosedScreenLeavesNoBannerReloadBehind() throws Exception {
        LinearLayout ads = (LinearLayout) activity.findViewById(R.id.AYPVWfnABoAn);
        await(() -> ads.findViewById(R.id.EaHETERQKRVA) != null); // the check has ended
        activity.onCheckComplete(); // again, as a dialog button does
        // After destroy, a minute of main-looper time runs. A next scheduled time of ZERO means
        // nothing is still queued, so a banner reload left by either completion call would fail
        // the test.
        host.controller.pause().stop().destroy();
        ShadowLooper main = shadowOf(Looper.getMainLooper());
        main.idleFor(Duration.ofMinutes(1));
        assertEquals(Duration.ZERO, main.getNextScheduledTaskTime());
    }

    @Test
    public void theDonatePromptComesOnTheFifthLaunchAndTheSharePromptOnTheEighth() throws Exception {
        // The counter goes from 4 to 5 on relaunch, which brings the donate prompt ehTZeLizAsAU.
        // From 7 to 8 the share prompt fmjKCFEsWJuI appears instead.
        prefs().edit().putInt(text(R.string.PQJWtlqNyOzU), 4).apply();
        relaunch("");
        await(() -> text(R.string.ehTZeLizAsAU).equals(title()));
        ((CheckBox) dialog().findViewById(R.id.oNgMApDJuaOH)).setChecked(true);
        // Declining with checkbox oNgMApDJuaOH ticked must store bjWTpBPOQhdc as true.
        clickButton(DialogInterface.BUTTON_NEGATIVE);
        assertTrue(prefs().getBoolean(text(R.string.bjWTpBPOQhdc), false));

        prefs().edit().putInt(text(R.string.PQJWtlqNyOzU), 7).apply();
        relaunch("");
        await(() -> text(R.string.fmjKCFEsWJuI).equals(title()));
        clickButton(DialogInterface.BUTTON_POSITIVE);
        assertEquals(Intent.ACTION_CHOOSER, nextActivity().getAction());
    }

    @Test
    public void declaringTheRestartBlocksDownloads() throws Exception {
        grantAndScan();
        relaunch("com.example.other 1 0");
        await(() -> text(R.string.vyDMVnMPrwwZ).equals(title()));
        // The package name from the check text is saved under zZCnkfaZHucV.
        assertEquals("com.example.other", prefs().getString(text(R.string.zZCnkfaZHucV), ""));
        // The negative button leads to a second dialog, qtMULwAJYXst. After that, a first-option
        // download must end with status CqGpKWQiDzns and message RffRvmLdoAWt, and no Morning
        // River.mp3 may appear.
        clickButton(DialogInterface.BUTTON_NEGATIVE);
        assertEquals(text(R.string.qtMULwAJYXst), title());
        clickButton(DialogInterface.BUTTON_POSITIVE);
        CardItem item = card("k01");
        click(item, R.id.gWhZtXcEdFiB);
        await(() -> text(R.string.CqGpKWQiDzns).equals(item.statusText));
        assertEquals(text(R.string.RffRvmLdoAWt), dialogText(android.R.id.message));
        assertFalse(new File(StorageDirs.getMusicDir(activity), "Morning River.mp3").exists());
    }

    @Test
    public void anUninstalledPackageGetsTheErrorDialog() throws Exception {
        relaunch("com.example.other 0 0");
        await(() -> text(R.string.uuXQSQvByHTL).equals(title()));
        // The neutral button opens the market details page of the package named in the check text.
        clickButton(DialogInterface.BUTTON_NEUTRAL);
        assertEquals("market://details?id=com.example.other", nextActivity().getDataString());
    }

    @Test
    public void theUpdateDownloadsToTheInstallPromptOrFallsBackToTheWebsite() throws Exception {
        relaunch("com.example.other 1 1");
        await(() -> text(R.string.vyDMVnMPrwwZ).equals(title()));
        clickButton(DialogInterface.BUTTON_POSITIVE);
        await(activity::isFinishing);
        Intent install = nextActivity();
        // The install intent's file must hold 40000 bytes, the size of the body that ListServer
        // returns for /update.apk.
        assertEquals(text(R.string.DzHOrdkDuKGf), install.getType());
        assertEquals(40000, new File(install.getData().getPath()).length());

        relaunch("com.example.other 1 1");
        await(() -> text(R.string.vyDMVnMPrwwZ).equals(title()));
        // With the server down, the positive button must open the CbKepfYMyzVu page instead.
        // peekNextStartedActivity leaves the queue untouched while the test polls.
        Host.stopServer();
        clickButton(DialogInterface.BUTTON_POSITIVE);
        await(() -> {
            Intent next = shadowOf(activity).peekNextStartedActivity();
            return next != null && text(R.string.CbKepfYMyzVu).equals(next.getDataString());
        });
        assertFalse(dialog().isShowing());
        // A new CheckTask, run while the server is still down, must end in the lulQVVFXOSfk toast.
        new CheckTask(activity, activity).start();
        await(() -> text(R.string.lulQVVFXOSfk).equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void aDeniedStorageExplainsAndAGrantedOneFindsTheFilesAlreadyThere() throws Exception {
        String[] permissions = {Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE};
        // Calls the permission callback directly, with both storage permissions denied, so the
        // OGQcMHVKYQYw explanation dialog shows.
        activity.onRequestPermissionsResult(133, permissions,
                new int[]{PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_DENIED});
        assertEquals(text(R.string.OGQcMHVKYQYw), title());
        File old = new File(StorageDirs.getMusicDir(activity), "Old Song.mp3");
        // The 100-byte file is written before any grant. After grantAndScan, the left drawer must
        // list it as "Old Song" with its full path, and BypeeDaNLhBV must be true.
        Files.write(old.toPath(), new byte[100]);
        grantAndScan();
        NavigationFragment left = (NavigationFragment) activity.getSupportFragmentManager().findFragmentById(R.id.wKBBOBfjmGal);
        assertEquals("Old Song", left.getListAdapter().getItem(0).title);
        assertEquals(old.getAbsolutePath(), left.getListAdapter().getItem(0).path);
        assertTrue(prefs().getBoolean(text(R.string.BypeeDaNLhBV), false));
    }
}
