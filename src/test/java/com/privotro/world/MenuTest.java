/*
 * Drives the activity's options menu and checks the intent each item starts, the settings screen,
 * and the add-URL dialog with its snackbar results. Whether the store app is present is simulated
 * by installing a PackageInfo for com.android.vending, with a chosen versionCode, into
 * Robolectric's package manager.
 */
package com.privotro.world;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.SearchManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.database.Cursor;
import android.net.Uri;
import android.preference.PreferenceActivity;
import android.widget.EditText;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

public class MenuTest extends AppCase {

    /**
     * Clicks the item and returns the next started activity through AppCase's nextActivity, so
     * each call reads one start.
     */
    Intent menu(int id) {
        shadowOf(activity).clickMenuItem(id);
        return nextActivity();
    }

    /**
     * The update-page test installs twice with different codes and expects the second code to take
     * effect.
     */
    void installStore(int versionCode) {
        PackageInfo store = new PackageInfo();
        store.packageName = "com.android.vending";
        store.versionCode = versionCode;
        shadowOf(activity.getPackageManager()).installPackage(store);
    }

    /**
     * Opens the dialog from menu item kdMLLuVNiCgv, types into its EditText EaHETERQKRVA and
     * presses the positive button. The outcome shows later as a snackbar, so callers await it.
     */
    void addUrl(String url) throws Exception {
        shadowOf(activity).clickMenuItem(R.id.kdMLLuVNiCgv);
        ((EditText) dialog().findViewById(R.id.EaHETERQKRVA)).setText(url);
        clickButton(DialogInterface.BUTTON_POSITIVE);
    }

    @Test
    public void settingsOpenTheScreenWithTheTwoSwitches() throws Exception {
        Intent settings = menu(R.id.YzmVRQglWzga);
        assertEquals(SettingsActivity.class.getName(), settings.getComponent().getClassName());
        // Robolectric records the settings intent but does not start it, so the screen is built
        // here from that intent. setup() runs create, start and resume, so the preferences exist
        // before findPreference is called.
        PreferenceActivity screen = Robolectric.buildActivity(SettingsActivity.class, settings).setup().get();
        assertNotNull(screen.findPreference(text(R.string.PCcfKHAzcUIj)));
        assertNotNull(screen.findPreference(text(R.string.KYSRUrGvYpUS)));
    }

    @Test
    public void shareSendsTheAppInAChooser() {
        Intent chooser = menu(R.id.YrkZeTwbKFvD);
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("text/plain", send.getType());
        assertEquals(text(R.string.pLGZGWhSALOp), send.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void rateOpensTheWebPageWithoutTheStoreAppAndTheStoreWithIt() {
        // With no store package, the rate item opens the oCuXSiTazzva address. Once any store
        // version is installed, even version 1, it opens KDZvOByeUQdb instead.
        assertEquals(text(R.string.oCuXSiTazzva), menu(R.id.vTJVTkmVxhhQ).getDataString());
        installStore(1);
        assertEquals(text(R.string.KDZvOByeUQdb), menu(R.id.vTJVTkmVxhhQ).getDataString());
    }

    @Test
    public void theUpdatePageFollowsTheInstalledStoreVersion() {
        // Without a store app, the data string is just the package name. Versions 3002849 and
        // 3002850 sit on either side of the point where the app switches from fqUryIsUgClS to the
        // market details URI.
        assertEquals("com.privotro.world", menu(R.id.oSKdLSXrLuku).getDataString());
        installStore(3002849);
        assertEquals(text(R.string.fqUryIsUgClS), menu(R.id.oSKdLSXrLuku).getDataString());
        installStore(3002850);
        assertEquals("market://details?id=com.privotro.world", menu(R.id.oSKdLSXrLuku).getDataString());
    }

    @Test
    public void anAddedUrlThatAnswersJoinsTheSuggestions() throws Exception {
        // The address joins RvdAjiaWiuJp with the key k01. After the success snackbar
        // aSiRXzwfyUAF, a provider query narrowed by "http" must return this address as its first
        // row.
        String page = text(R.string.RvdAjiaWiuJp) + "k01";
        addUrl(page);
        await(() -> text(R.string.aSiRXzwfyUAF).equals(snackbar()));
        host.settle(300);
        try (Cursor cursor = activity.getContentResolver().query(
                Uri.parse("content://" + SuggestionProvider.AUTHORITY + "/" + SearchManager.SUGGEST_URI_PATH_QUERY),
                null, " ?", new String[]{"http"}, null)) {
            assertTrue(cursor.moveToFirst());
            assertEquals(page, cursor.getString(cursor.getColumnIndex(SearchManager.SUGGEST_COLUMN_QUERY)));
        }
    }

    @Test
    public void anAddedUrlThatDoesNotAnswerOrIsEmptyFails() throws Exception {
        // A key that names no item ends in vXfaRrfdGNkT. Text made only of spaces gets a different
        // message, IihvPCveRzrn.
        addUrl(text(R.string.RvdAjiaWiuJp) + "nothing");
        await(() -> text(R.string.vXfaRrfdGNkT).equals(snackbar()));
        addUrl("  ");
        await(() -> text(R.string.IihvPCveRzrn).equals(snackbar()));
    }

    @Test
    public void theThirdPartyItemOpensItsScreen() {
        // Only checks that some dialog is showing; its content is not inspected.
        shadowOf(activity).clickMenuItem(R.id.yaQwQUIIDKyt);
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
    }
}
