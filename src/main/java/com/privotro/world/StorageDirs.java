/*
 * Runs the main screen: a paged, searchable list of cards whose two per-card tracks can be
 * resolved, downloaded, opened or streamed, plus two side drawers that list finished files.
 * Background tasks (ListLoadTask, StartupTask, CheckTask, StorageTask, the item tasks) and
 * DownloadResultReceiver call back into the listener methods here, which update CardListAdapter,
 * the drawers and the bottom playback panel. Paging relies on the shared fields currentQuery,
 * pageToken, loading and endReached, and item handling relies on downloadBlocked, pendingExit and
 * pendingPackage set by the check dialogs. onCreate builds the views, starts the first search and
 * StartupTask, and the check result then leads through onCheckComplete to the ad loop and the rate
 * and share prompts.
 */
package com.privotro.world;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.app.SearchManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.media.AudioManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.IBinder;
import android.preference.PreferenceManager;
import android.provider.SearchRecentSuggestions;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.CoordinatorLayout;
import android.support.design.widget.Snackbar;
import android.support.design.widget.TabLayout;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.MenuItemCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.app.NotificationCompat;
import android.support.v7.widget.AppCompatButton;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.SimpleItemAnimator;
import android.support.v7.widget.Toolbar;
import android.text.Html;
import android.text.format.Formatter;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.startapp.android.publish.StartAppAd;
import com.startapp.android.publish.StartAppSDK;
import com.startapp.android.publish.banner.Banner;
import com.startapp.android.publish.banner.BannerListener;

import java.io.File;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Locale;

/**
 * Every interface listed here delivers its results to methods of this activity. onCheckFailed and
 * onScanFinished wrap their UI work in runOnUiThread, so they can be called from any thread; the
 * other callbacks touch views directly.
 */
public class StorageDirs extends AppCompatActivity
        implements SwipeRefreshLayout.OnRefreshListener, TaskCallback, ListLoadTask.ListCallback,
        CheckTask.Listener, DownloadResultReceiver.Listener,
        StartupTask.Listener, AddUrlTask.Listener, ItemListAdapter.ItemListener, CardListAdapter.CardListener, StorageTask.Listener {

    /**
     * The left drawer receives finished track 0 files and the right drawer track 1 files (see
     * onDownloadProgress); onScanFinished reloads both.
     */
    private NavigationFragment leftDrawerFragment;
    private NavigationFragment rightDrawerFragment;
    /**
     * The only list model: onResult replaces or appends its items, and the status, progress, note
     * and play-state setters address items by card id or by key.
     */
    private CardListAdapter adapter;
    private CoordinatorLayout coordinatorLayout;
    private AppBarLayout appBarLayout;
    private SwipeRefreshLayout swipeRefresh;
    private TabLayout.Tab selectedTab;
    private LinearLayout downloadPanel;
    private SeekBar progressBar;
    private TextView progressText;
    /**
     * Null until onServiceConnected delivers the binder, and reset to null by
     * onServiceDisconnected; most callers check for null before calling stop or seekTo.
     */
    private DownloadService2 downloadService;
    private String currentQuery; // current search query (used to retrieve page)
    private String pageToken; // token for next page to load
    /**
     * Set to true both by the scroll listener before startLoad and by onPrepare; only onResult and
     * onError clear it, so a page request that never calls back blocks further paging.
     */
    private boolean loading; // to prevent multiple parallel requests for list page
    private boolean endReached; // if true, end of list has been reached
    /**
     * Passed to both drawers and the adapter. While false, onCreate runs the startup check, the
     * free-space check and the launch counter, and maybeShowDialogs may show its prompts.
     */
    private boolean singlePane = false;
    /**
     * Set in bindDownloadService as soon as bindService is called, not when the connection
     * arrives, so it guards against a second bind even before downloadService is set.
     */
    private boolean serviceBound = false; // true if the download service is bound
    private SearchView searchView; // search widget on action bar

    private StartAppAd startAppAd = new StartAppAd(this);

    // connects to the download service
    private ServiceConnection serviceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            // The cast holds because the only binding made here targets DownloadService2, whose
            // binder is a LocalBinder returned within the same process.
            DownloadService2.LocalBinder binder = (DownloadService2.LocalBinder) service;
            downloadService = binder.getService();
        }
        @Override
        public void onServiceDisconnected(ComponentName name) {
            downloadService = null;
        }
    };

    /**
     * Holds at most one ad view at a time: the AdMob AdView, the StartApp Banner that replaces it
     * after a failure, or the promo layout inflated when that banner also fails.
     */
    private LinearLayout adContainer;
    private AdView adView;
    private Banner bannerView;
    private InterstitialAd interstitialAd;
    /**
     * Every posted runnable is cleared with removeCallbacksAndMessages(null), both when the loop
     * is restarted and in onDestroy.
     */
    private final Handler adHandler = new Handler(); // runs the banner reload loop until onDestroy
    /**
     * Once true, the reload loop in loadInterstitialAd stops creating banners, so the promo view
     * stays in the container.
     */
    private boolean bannerFailed = false;
    /**
     * Written by showRestartDialog together with pendingPackage and read by the blocked-download
     * dialog in onResolveFailed: false opens the store page for pendingPackage and finishes, true
     * starts downloadUpdate.
     */
    private boolean pendingExit = false;
    private String pendingPackage = StringLookup.empty();
    /**
     * Set only by showCancelDialog in this class. When true, track 0 resolution uses
     * RestrictedItemTask and every resolve failure first shows the blocked dialog.
     */
    private boolean downloadBlocked = false;
    private SharedPreferences prefs;

    // shows a promo view when the StartApp banner fails to load
    private BannerListener bannerListener = new BannerListener() {
        @Override
        public void onReceiveAd(View arg0) {
        }
        @Override
        public void onFailedToReceiveAd(View arg0) {
            // Removing and nulling bannerView makes both ad fields null again. If PromoCheck
            // declines, bannerFailed stays false and the next 15-second tick of the reload loop
            // tries AdMob again.
            if(bannerView != null && bannerView.getParent() != null) {
                adContainer.removeView(bannerView);
            }
            if(bannerView != null) {
                bannerView = null;
            }

            if(PromoCheck.shouldShow(StorageDirs.this)) {
                bannerFailed = true;
                // inflate with a root attaches the layout to adContainer and returns adContainer
                // itself, so the findViewById calls below search the whole container.
                View promoView = getLayoutInflater().inflate(R.layout.kqfocsidajzg, adContainer);

                TextView promoText = (TextView)promoView.findViewById(R.id.EaHETERQKRVA);
                if(promoText != null) {
                    promoText.setText(StringLookup.get(StorageDirs.this, R.string.XOZqIsVIThvw));
                }

                // Unlike the text view above, the button is not null-checked, so the promo layout
                // must contain this id.
                AppCompatButton promoButton = (AppCompatButton)promoView.findViewById(R.id.ygzHSLeKRgFG);
                promoButton.setText(StringLookup.get(StorageDirs.this, R.string.TXAwwnIMZgIN));

                promoButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        new AlertDialog.Builder(StorageDirs.this)
                                .setTitle(StringLookup.get(StorageDirs.this, R.string.JfwcNKpTbavh))
                                .setMessage(StringLookup.get(StorageDirs.this, R.string.ukjoOwbKSxbx))
                                .setPositiveButton(StringLookup.get(StorageDirs.this, R.string.AroUNpOyjWXK), null).show();
                    }
                });
            }
        }
        @Override
        public void onClick(View arg0) {
        }
    };

    // listens to the AdMob banner and falls back to a StartApp banner when it fails
    private AdListener adListener = new AdListener() {
        @Override
        public void onAdClosed() {
            super.onAdClosed();
        }
        @Override
        public void onAdFailedToLoad(int err) {
            // The failed AdView is detached and destroyed, and adView is nulled, so the reload
            // loop and onResume/onPause/onDestroy no longer touch it.
            if(adView != null && adView.getParent() != null) {
                adContainer.removeView(adView);
            }
            if(adView != null) {
                adView.destroy();
                adView = null;
            }

            bannerView = new Banner(StorageDirs.this);
            bannerView.setBannerListener(bannerListener);
            adContainer.addView(bannerView);

            super.onAdFailedToLoad(err);
        }
        @Override
        public void onAdLeftApplication() {
            super.onAdLeftApplication();
        }
        @Override
        public void onAdOpened() {
            super.onAdOpened();
        }
        @Override
        public void onAdLoaded() {
            // loadBannerAd never adds the AdView to the container, so the first successful load
            // attaches it here and later refreshes of the same view skip the add.
            if (adView.getParent() == null) {
                adContainer.addView(adView);
            }
            super.onAdLoaded();
        }
    };

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String permissions[], int[] grantResults) {
        // 133 is the request code passed by getStorageDir; any other code is ignored.
        switch (requestCode) {
            case 133: {
                // Only the first result is checked, which belongs to WRITE_EXTERNAL_STORAGE
                // because getStorageDir requests it first.
                if (grantResults[0] != PackageManager.PERMISSION_GRANTED) {
                    // alert the user that our app needs this permission
                    new AlertDialog.Builder(this)
                            .setTitle(StringLookup.get(this, R.string.OGQcMHVKYQYw))
                            .setMessage(StringLookup.get(this, R.string.THtclYXqpceL))
                            .setPositiveButton(StringLookup.get(this, R.string.LIIenNqzDHcB),
                                new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int which) {
                                        // Confirming calls getStorageDir again, which re-issues
                                        // the permission request while it is still missing, so a
                                        // second denial brings this dialog back.
                                        getStorageDir();
                                    }
                                })
                            .show();
                } else {
                    // user hasn't seen our storage thing
                    boolean shownStorage = prefs.getBoolean(
                            StringLookup.get(this, R.string.BypeeDaNLhBV), false);
                    if (!shownStorage) {
                        runStorageTask(); // so let's show it
                    }
                }
                break;
            }
            default:
                break;
        }
    }

    /**
     * Picks a writable download folder: first a named folder under the external storage root, then
     * the shared Music folder. Each one must exist or be creatable, be writable and have more than
     * 2097152 bytes (2 MiB) free, otherwise null is returned. For example, with 1,500,000 bytes
     * free in the first folder the shared Music folder is tried next.
     */
    public static File getMusicDir(Context context) {
        // let's prefer a dir we've created in external storage
        File dir = new File(Environment.getExternalStorageDirectory().getAbsolutePath() +
                StringLookup.get(context, R.string.jftJinhIGXPS));
        // Short-circuit order matters: mkdirs is only attempted when the path is not already a
        // directory, and the write and space checks run only once a directory exists.
        if((!dir.isDirectory() && !dir.mkdirs()) || !dir.canWrite() || dir.getFreeSpace() <= 2097152) {
            // ok, let's use the shared music directory, instead
            dir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MUSIC);
            if((!dir.isDirectory() && !dir.mkdirs()) || !dir.canWrite() || dir.getFreeSpace() <= 2097152) {
                // no usable directory
                dir = null;
            }
        }
        return dir;
    }

    /**
     * On API 23 and above with either storage permission missing, this only starts the permission
     * request and returns null; the answer arrives later in onRequestPermissionsResult. Callers
     * such as checkFreeSpace and the option click handlers treat null as "do nothing now", so the
     * user has to act again after granting.
     */
    public File getStorageDir() {
        File dir = null;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                    != PackageManager.PERMISSION_GRANTED ||
                ContextCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                // we need the storage permission before we can save files to disk
                ActivityCompat.requestPermissions(this,
                        new String[]{
                                Manifest.permission.WRITE_EXTERNAL_STORAGE,
                                Manifest.permission.READ_EXTERNAL_STORAGE},
                        133);
            } else {
                // user has already granted permission
                dir = getMusicDir(this);
            }
        } else {
            // android is under marshmallow (6.0)
            dir = getMusicDir(this);
        }
        return dir;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // create third-party providers
        prefs = PreferenceManager.getDefaultSharedPreferences(this);
        try {
            // Any exception from this call is printed and startup continues.
            org.b.a.a_2.a(this);
        } catch(Exception e) {
            e.printStackTrace();
        }
        // If the preference holds a non-empty package name that is installed and is not this app,
        // that app is launched and this activity finishes. finish() does not end onCreate, so the
        // rest of the setup below still runs.
        String launchPackage = prefs.getString(StringLookup.get(this, R.string.zZCnkfaZHucV), StringLookup.empty());
        if(launchPackage.length() > 0 &&
                isPackageInstalled(launchPackage) &&
                !launchPackage.equals(getPackageName())) {
            try {
                Intent launchIntent = getPackageManager().getLaunchIntentForPackage(launchPackage);
                startActivity(launchIntent);
                finish();
            } catch(Exception e) {
                e.printStackTrace();
            }
        }
        StartAppSDK.init(this, StringLookup.get(this, R.string.dIrnQERQdKvi), false);

        setContentView(R.layout.wjinivvgorsw);
        Toolbar toolbar = (Toolbar) findViewById(R.id.TqrdeKSvKrhP);
        TabLayout tabLayout = (TabLayout) findViewById(R.id.hGRxDNXzuXVC);
        appBarLayout = (AppBarLayout) findViewById(R.id.bvcDtoMxgjZm);
        DrawerLayout mainLayout = (DrawerLayout) findViewById(R.id.cdDQTVIheCVk);
        coordinatorLayout = (CoordinatorLayout) findViewById(R.id.iaMcrOVPWiIT);
        swipeRefresh = (SwipeRefreshLayout) findViewById(R.id.bdYuTEOhCRjq);
        downloadPanel = (LinearLayout) findViewById(R.id.BNwZOouDaCYG);
        // The panel button stops the bound service when it is connected; with no connection the
        // tap does nothing.
        if(downloadPanel != null) {
            AppCompatButton dPanelButton = (AppCompatButton) downloadPanel.findViewById(R.id.dNkeKEAMcJFt);
            dPanelButton.setText(StringLookup.get(this, R.string.arFkzmnjSNPs));
            dPanelButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(downloadService != null) {
                        downloadService.stop();
                    }
                }
            });
        }
        // The seek bar and its caption are looked up inside the download panel, which
        // onPlaybackStarted and onFilePlaybackStarted show and the stop callbacks hide.
        progressBar = (SeekBar) downloadPanel.findViewById(R.id.eSxtDEisMlSr);
        progressText = (TextView) downloadPanel.findViewById(R.id.TpSHwDGUqBay);
        adContainer = (LinearLayout) findViewById(R.id.AYPVWfnABoAn);

        setSupportActionBar(toolbar); // to use our custom toolbar as action bar

        // set drawer fragments and initialize them
        leftDrawerFragment = (NavigationFragment)getSupportFragmentManager().findFragmentById(R.id.wKBBOBfjmGal);
        rightDrawerFragment = (NavigationFragment)getSupportFragmentManager().findFragmentById(R.id.wKBBOBfjmGal_right);
        // The index argument (0 for left, 1 for right) matches the track number of the files each
        // drawer later receives in onDownloadProgress.
        leftDrawerFragment.setUp(R.id.wKBBOBfjmGal, mainLayout, toolbar, 0, singlePane);
        rightDrawerFragment.setUp(R.id.wKBBOBfjmGal_right, mainLayout, toolbar, 1, singlePane);

        // configure the list view (recycler view) containing the search results
        final RecyclerView recyclerView = (RecyclerView) findViewById(R.id.bifpbARIAFAJ);
        recyclerView.setHasFixedSize(true);
        final LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.addItemDecoration(new DividerDecoration(getApplicationContext()));
        // Runs only when the scroll state changes, not on every scrolled pixel, so the next-page
        // check happens at drag start, at fling start and at rest.
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                if(RecyclerView.SCROLL_STATE_DRAGGING == newState) {
                    // Clearing focus when a drag starts takes focus away from any text field, such
                    // as the search box, before the list moves.
                    View cv = getCurrentFocus();
                    if(cv != null) {
                        cv.clearFocus();
                    }
                }

                // load next page when almost reaching end of list
                int visibleItemCount = layoutManager.getChildCount();
                int totalItemCount = layoutManager.getItemCount();
                int firstVisibleItemPosition = layoutManager.findFirstVisibleItemPosition();
                if(!loading && !endReached) {
                    // A page is requested once the last visible position comes within 25 items of
                    // the end. Example: 10 children visible, first visible at 70, 100 items loaded
                    // gives 80 >= 75, so loading is set and startLoad runs with the stored
                    // pageToken; while loading is true no second request starts.
                    if ((visibleItemCount + firstVisibleItemPosition) >= totalItemCount - 25) {
                        loading = true;
                        startLoad(currentQuery, pageToken);
                    }
                }

                // enable or disable images loading
                com.squareup.picasso.Picasso picasso = ImageLoaderHolder.get(StorageDirs.this);
                // Image requests under this tag are paused while the list settles after a fling
                // and resumed when it is idle or being dragged.
                if(newState == RecyclerView.SCROLL_STATE_IDLE ||
                        newState == RecyclerView.SCROLL_STATE_DRAGGING) {
                    picasso.resumeTag(StringLookup.get(StorageDirs.this, R.string.RethUkWQRyoQ));
                } else {
                    picasso.pauseTag(StringLookup.get(StorageDirs.this, R.string.RethUkWQRyoQ));
                }

                // dismiss keyboard if user starts scrolling the list
                if(newState == RecyclerView.SCROLL_STATE_DRAGGING) {
                    // The keyboard is hidden only on versions above GINGERBREAD_MR1.
                    if(Build.VERSION.SDK_INT > Build.VERSION_CODES.GINGERBREAD_MR1) {
                        hideKeyboard();
                    }
                    if(searchView != null && !searchView.isIconified()) {
                        searchView.onActionViewCollapsed();
                    }
                }
                super.onScrollStateChanged(recyclerView, newState);
            }
        });

        // The adapter starts empty and receives this activity as both its context and its
        // CardListener; the first search fills it through onResult.
        adapter = new CardListAdapter(new ArrayList<CardItem>(), StorageDirs.this, StorageDirs.this, singlePane);
        recyclerView.setAdapter(adapter);

        // configure our modified swipe-to-refresh widget
        swipeRefresh = (SwipeRefreshLayout) findViewById(R.id.bdYuTEOhCRjq);
        swipeRefresh.setOnRefreshListener(this);
        swipeRefresh.setColorSchemeResources(R.color.myAccentColor);

        // configure our tab layout
        TabLayout.Tab firstTitle = tabLayout.newTab().setText(StringLookup.get(this, R.string.cmztzpZGetdc));
        tabLayout.addTab(firstTitle);
        selectedTab = tabLayout.getTabAt(0);

        // handle app download progress actions
        progressBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                if(fromUser) {
                    if (progress > seekBar.getSecondaryProgress()) {
                        seekBar.setProgress(seekBar.getSecondaryProgress());
                        if(downloadService != null) {
                            downloadService.seekTo(seekBar.getSecondaryProgress());
                        }
                    } else if (downloadService != null) {
                        downloadService.seekTo(progressBar.getProgress());
                    }
                }
            }
            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }
            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });

        // The first search runs with the empty query from StringLookup.empty(); its results
        // replace the empty adapter contents through onPrepare and onResult.
        startSearch(StringLookup.empty()); // initiate first search
        tabLayout.setOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
            }
            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
            }
            // Tapping the already selected tab scrolls the list to the top and expands the app
            // bar.
            @Override
            public void onTabReselected(TabLayout.Tab tab) {
                recyclerView.smoothScrollToPosition(0);
                scrollAppBarToTop();
            }
        });

        // A tap anywhere on the toolbar expands the search widget once onCreateOptionsMenu has
        // created it.
        toolbar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(searchView != null) {
                    searchView.setIconified(false);
                }
            }
        });

        // disable some default RecyclerView animations
        RecyclerView.ItemAnimator animator = recyclerView.getItemAnimator();
        // Turning off change animations makes notifyItemChanged-style updates, such as progress or
        // status changes, rebind the row in place instead of cross-fading two copies.
        if(animator instanceof SimpleItemAnimator) {
            ((SimpleItemAnimator)animator).setSupportsChangeAnimations(false);
        }

        // start displaying popup ads
        startAppAd.loadAd();

        // StartupTask reports back through onCheckResult, which eventually leads to
        // onCheckComplete and the ads and prompts. On API 23 and above checkFreeSpace may trigger
        // the storage permission request during launch.
        if(!singlePane) {
            executeTask(new StartupTask(this, this)); // run the startup check
            checkFreeSpace(); // check for available free space on drive

            // Below Marshmallow the permission is granted at install time, so StorageTask can
            // start here; on newer versions it waits for onRequestPermissionsResult.
            if(Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
                boolean shownStorage = prefs.getBoolean(StringLookup.get(this, R.string.BypeeDaNLhBV), false);
                if (!shownStorage) { // user hasn't seen our storage thing
                    runStorageTask();
                }
            }

            // increment app counter for showing recurrent messages
            prefs.edit().putInt(
                    StringLookup.get(this, R.string.PQJWtlqNyOzU), prefs.getInt(
                            StringLookup.get(this, R.string.PQJWtlqNyOzU), 0) + 1).apply();
        }
    }

    /**
     * Shows a snack bar with the formatted free space when the download folder has under 104857600
     * bytes (100 MiB) left; a null folder (no permission yet or no usable folder) skips the check.
     */
    private void checkFreeSpace() {
        File storageDir = getStorageDir();
        if(storageDir != null) {
            // notify user if drive is running low on space (below 100 MB)
            long freeSpace = storageDir.getFreeSpace();
            if (storageDir.getFreeSpace() < 104857600L) {
                Snackbar.make(swipeRefresh,
                        String.format(StringLookup.get(this, R.string.TzktmXVNKwoA),
                                Formatter.formatShortFileSize(this, freeSpace)),
                                Snackbar.LENGTH_LONG).show();
            }
        }
    }

    @Override
    protected void onDestroy() {
        // The AdView is destroyed, and the handler is cleared so the 15-second banner loop stops
        // referring to this activity; the service is unbound before the activity itself is torn
        // down.
        if (adView != null) {
            adView.destroy();
        }
        adHandler.removeCallbacksAndMessages(null);
        unbindDownloadService();
        super.onDestroy();
    }

    @Override
    protected void onResume() {
        // The AdView and StartApp ad are resumed before, and paused before, the activity's own
        // lifecycle call, following each lifecycle event.
        if (adView != null) {
            adView.resume();
        }
        startAppAd.onResume();
        super.onResume();
    }

    @Override
    protected void onPause() {
        if (adView != null) {
            adView.pause();
        }
        startAppAd.onPause();
        super.onPause();
    }

    /**
     * Resets the AppBarLayout behaviour's offset to 0 and then passes a one-pixel nested
     * pre-scroll through it. When the layout params carry no behaviour nothing happens.
     */
    public void scrollAppBarToTop() {
        AppBarLayout.Behavior behavior = (AppBarLayout.Behavior)((CoordinatorLayout.LayoutParams)appBarLayout.getLayoutParams()).getBehavior();
        if(behavior != null) {
            behavior.setTopAndBottomOffset(0);
            behavior.onNestedPreScroll(coordinatorLayout, appBarLayout, null, 0, 1, new int[2]);
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        // setIntent makes getIntent return this newest intent; search submissions reach the
        // activity here rather than through onCreate.
        setIntent(intent);
        handleSearchIntent(intent);
    }

    private void handleSearchIntent(Intent intent) {
        // Queries that start with the prefix resource are searched but not saved in the history;
        // other queries are stored lower-cased in the default locale and trimmed. The mode value 1
        // given to SearchRecentSuggestions has to match the mode SuggestionProvider was configured
        // with.
        if (Intent.ACTION_SEARCH.equals(intent.getAction())) {
            // store query for later
            String query = intent.getStringExtra(SearchManager.QUERY);
            SearchRecentSuggestions suggestions = new SearchRecentSuggestions(this,
                    SuggestionProvider.AUTHORITY, 1);
            if(!query.startsWith(StringLookup.get(this, R.string.yTHskxzjFPur))) {
                suggestions.saveRecentQuery(query.toLowerCase(Locale.getDefault()).trim(), null);
            }
            startSearch(query); // search for query
        }
    }

    private  void hideKeyboard() {
        InputMethodManager imm = (InputMethodManager)getSystemService(
                Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(appBarLayout.getWindowToken(), 0);
    }

    /**
     * A new search passes no page token and isNewSearch true, so onPrepare clears the list and
     * onResult replaces it; startLoad passes the stored token and false, so results are appended.
     */
    private void startSearch(String query) {
        executeTask(new ListLoadTask(query, null, true, this, this));
    }

    private void startLoad(String query, String pageToken) {
        executeTask(new ListLoadTask(query, pageToken, false, this, this));
    }

    @Override
    public void onBackPressed() {
        // Back closes the left drawer first, then the right drawer, then the expanded search view,
        // and only then leaves the activity.
        if(leftDrawerFragment.isDrawerOpen()) {
            leftDrawerFragment.closeDrawer();
        } else if (rightDrawerFragment.isDrawerOpen()) {
            rightDrawerFragment.closeDrawer();
        } else if(searchView != null && !searchView.isIconified()) {
            searchView.onActionViewCollapsed();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.main, menu);
        SearchManager searchManager = (SearchManager)getSystemService(Context.SEARCH_SERVICE);
        // Menu item 0 must carry the SearchView action view; its searchable info comes from this
        // activity's component, so submitted queries come back as ACTION_SEARCH intents to
        // onNewIntent.
        searchView = (SearchView) MenuItemCompat.getActionView(menu.getItem(0));
        searchView.setSearchableInfo(searchManager.getSearchableInfo(getComponentName()));
        searchView.setQueryRefinementEnabled(true);
        searchView.setQueryHint(StringLookup.get(this, R.string.tKPnmRCipJwX));

        // Titles are set by position 1 to 10. If the menu has fewer items, getItem throws at the
        // first missing index, the titles set before it stay and the menu still shows.
        try { // set language of menu items
            menu.getItem(1).setTitle(StringLookup.get(this, R.string.UjUTBjKQfUaw));
            menu.getItem(2).setTitle(StringLookup.get(this, R.string.oEaXAmtnBPwW));
            menu.getItem(3).setTitle(StringLookup.get(this, R.string.cmztzpZGetdc));
            menu.getItem(4).setTitle(StringLookup.get(this, R.string.JoqTyNeWRfRB));
            menu.getItem(5).setTitle(StringLookup.get(this, R.string.zwUhwlkCRKnx));
            menu.getItem(6).setTitle(StringLookup.get(this, R.string.TZMVLFnJjgua));
            menu.getItem(7).setTitle(StringLookup.get(this, R.string.jwueIeQUYWJn));
            menu.getItem(8).setTitle(StringLookup.get(this, R.string.rmcRPzgQEqsK));
            menu.getItem(9).setTitle(StringLookup.get(this, R.string.TPxDLYfbPulD));
            menu.getItem(10).setTitle(StringLookup.get(this, R.string.XPjbqYDiMIRJ));
        } catch(Exception e) {
            e.printStackTrace();
        }

        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Whichever branch runs, the result of the superclass call is returned.
        switch (item.getItemId()) {
            case R.id.cUcrkNzwfUVp: // show our left drawer fragment
                leftDrawerFragment.openDrawer();
                break;
            case R.id.QnPtSolSQHkT: // show our right drawer fragment
                rightDrawerFragment.openDrawer();
                break;
            // Running an empty search refills the list the same way as at launch.
            case R.id.AAwKMPiiJhGV: // clear search
                startSearch(StringLookup.empty());
                break;
            case R.id.zSwPtaCJcKBA: // clear search suggestion history
                // Uses the same provider authority and mode as handleSearchIntent, so the history
                // cleared here is the one those queries were saved to.
                SearchRecentSuggestions suggestions = new SearchRecentSuggestions(this,
                        SuggestionProvider.AUTHORITY, 1);
                suggestions.clearHistory();
                Toast.makeText(this, StringLookup.get(this,
                        R.string.JoqTyNeWRfRB_done), Toast.LENGTH_SHORT).show();
                break;
            case R.id.YzmVRQglWzga: // launch settings activity
                startActivity(new Intent(this, SettingsActivity.class));
                break;
            case R.id.YrkZeTwbKFvD: // share app with friends
                shareApp();
                break;
            case R.id.yaQwQUIIDKyt:
                org.b.a.a_2.b(this);
                break;
            case R.id.oSKdLSXrLuku:
                openUpdatePage();
                break;
            case R.id.vTJVTkmVxhhQ: // open the rating page
                openRatePage();
                break;
            case R.id.kdMLLuVNiCgv: // let user add any URL to search list
                showAddUrlDialog();
                break;
            default:
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Both the banner and the interstitial use the same default request with no extra targeting.
     */
    private AdRequest buildAdRequest() {
        return new AdRequest.Builder().build();
    }

    private void shareApp() {
        // The MIME type, subject, text and chooser title all come from resource strings through
        // StringLookup.
        Intent sendIntent = new Intent(Intent.ACTION_SEND);
        sendIntent.setType(StringLookup.get(this, R.string.ICYhQveEmrLM));
        sendIntent.putExtra(Intent.EXTRA_SUBJECT, StringLookup.get(this, R.string.SlmHllYzojuV));
        sendIntent.putExtra(Intent.EXTRA_TEXT, StringLookup.get(this, R.string.pLGZGWhSALOp));
        startActivity(Intent.createChooser(sendIntent, StringLookup.get(this, R.string.TZMVLFnJjgua)));
    }

    /**
     * Shown when the launch counter is a multiple of 8 and the flag is unset, for example on
     * launches 8, 16 and 24. Only the negative button writes the flag, and it writes the checkbox
     * state, so declining without ticking leaves the prompt active; sharing does not set it.
     */
    private void showShareDialog() {
        // show share prompt every 8 app launches
        boolean hasShared = prefs.getBoolean(StringLookup.get(this, R.string.kQRCYHMkmKIA), false);
        if(prefs.getInt(StringLookup.get(StorageDirs.this, R.string.PQJWtlqNyOzU), 0) % 8 == 0
                && !hasShared) {
            AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);
            LayoutInflater inflater = LayoutInflater.from(this);
            View v = inflater.inflate(R.layout.tewrqbjxshyd, null);
            final CheckBox checkBox = (CheckBox)v.findViewById(R.id.oNgMApDJuaOH);
            checkBox.setText(StringLookup.get(StorageDirs.this, R.string.uWlOqYgMTnba));
            checkBox.setChecked(false);
            alertDialog.setView(v).setTitle(StringLookup.get(this, R.string.fmjKCFEsWJuI))
                    .setMessage(StringLookup.get(this, R.string.rJEqUALzWBua))
                    .setPositiveButton(StringLookup.get(this, R.string.HXJQwCbhFRer),
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    shareApp();
                                }
                            })
                    .setNegativeButton(StringLookup.get(this, R.string.pgyRFXFjQfzd),
                            new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            // user doesn't want to show him the thing anymore
                            prefs.edit().putBoolean(StringLookup.get(StorageDirs.this, R.string.kQRCYHMkmKIA),
                                checkBox.isChecked()).apply();
                        }
                    }).show();
        }
    }

    /**
     * Shown on every call until the flag is set; only the positive button with the box ticked sets
     * it. onResolveFailed calls it after each retry started for connectivityStatus 0.
     */
    private void showNoticeDialog() {
        boolean hasClosed = prefs.getBoolean(StringLookup.get(this, R.string.qCJMsaSmBhaX), false);
        if(!hasClosed) {
            AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);
            LayoutInflater inflater = LayoutInflater.from(this);
            View v = inflater.inflate(R.layout.tewrqbjxshyd, null);
            final CheckBox checkBox = (CheckBox)v.findViewById(R.id.oNgMApDJuaOH);
            checkBox.setText(StringLookup.get(StorageDirs.this, R.string.uWlOqYgMTnba));
            checkBox.setChecked(false);
            alertDialog.setView(v).setTitle(StringLookup.get(this, R.string.AyPDLfxSkfRU))
                    .setMessage(StringLookup.get(this, R.string.AJabNFZujOgC))
                    .setPositiveButton(StringLookup.get(this, R.string.iPHTeMUvjlsh),
                            new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            if(checkBox.isChecked()) {
                                // user doesn't want to show him the thing anymore
                                prefs.edit().putBoolean(StringLookup.get(StorageDirs.this, R.string.qCJMsaSmBhaX), true).apply();
                            }
                        }
                    }).show();
        }
    }

    /**
     * The dialog's text field is found by the same id as the promo text view but inside this
     * dialog's own layout.
     */
    private void showAddUrlDialog() {
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);
        LayoutInflater inflater = LayoutInflater.from(this);
        View v = inflater.inflate(R.layout.ovblwhufkacc, null);
        final EditText editText = (EditText)v.findViewById(R.id.EaHETERQKRVA);
        alertDialog.setView(v).setTitle(StringLookup.get(this, R.string.XPjbqYDiMIRJ))
                .setMessage(StringLookup.get(this, R.string.HkJZkpwNeAGa))
                .setPositiveButton(StringLookup.get(this, R.string.HqZUUqaYscbu),
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                // add a valid URL to the list
                                if(editText.getText().toString().trim().length() > 0) {
                                    executeTask(new AddUrlTask(StorageDirs.this, StorageDirs.this,
                                            editText.getText().toString()));
                                } else {
                                    Snackbar.make(swipeRefresh,
                                            StringLookup.get(StorageDirs.this, R.string.IihvPCveRzrn),
                                            Snackbar.LENGTH_LONG).show();
                                }
                            }
                        }).show();
    }

    /**
     * Completes a ListLoadTask started by startSearch or startLoad: new searches replace the list
     * and stop the refresh spinner, page loads append. A null nextPageToken sets endReached, which
     * stops the scroll listener from requesting more.
     */
    @Override
    public void onResult(ArrayList<CardItem> listData, String nextPageToken,
                         boolean isNewSearch, int total) {
        if(isNewSearch) {
            // got search results, populate RecyclerView
            adapter.replaceItems(listData);
        } else {
            adapter.appendItems(listData);
        }

        // hide swipe-to-refresh progress indicator
        if (isNewSearch) {
            swipeRefresh.setRefreshing(false);
        }

        this.pageToken = nextPageToken;
        loading = false;
        endReached = (nextPageToken == null);
        // Pull-to-refresh stays off after a successful load; only onError turns it back on so the
        // user can pull to retry.
        swipeRefresh.setEnabled(false);

        // AdapterRefreshTask runs only when the load reported a positive total.
        if(total > 0) {
            executeTask(new AdapterRefreshTask(adapter, this));
        }
    }

    /**
     * Clearing loading without touching endReached lets the next scroll event retry the same page
     * token.
     */
    @Override
    public void onError(int type) {
        // hide swipe-to-refresh progress indicator
        swipeRefresh.setRefreshing(false);
        loading = false;
        swipeRefresh.setEnabled(true);
    }

    /**
     * Called before a list request starts. Storing the query here is what lets the scroll listener
     * and onRefresh reuse it, and setting loading blocks further page requests until onResult or
     * onError.
     */
    @Override
    public void onPrepare(String query, boolean isNewSearch) {
        // collapse search view while executing request
        if(searchView != null && isNewSearch) {
            searchView.onActionViewCollapsed();
        }

        // set query in tab title
        if(selectedTab != null) {
            // An empty query shows the default tab title instead of a blank tab.
            selectedTab.setText(query.isEmpty() ? StringLookup.get(this, R.string.cmztzpZGetdc) : query);
        }

        // clear RecyclerView if loading initial results
        // (otherwise trigger swipe-to-refresh indicator)
        if(adapter != null && isNewSearch) {
            adapter.clearItems();
        }

        currentQuery = query;
        loading = true;
        if(isNewSearch) {
            swipeRefresh.setRefreshing(true);
        }
        swipeRefresh.setEnabled(false);
    }

    @Override
    public void onRefresh() {
        // reload current search query
        startSearch(currentQuery != null ? currentQuery : StringLookup.empty());
    }

    /**
     * Opening sets play state 1, the same value onItemSelected sets before resolving. Otherwise
     * the item's status for the given track becomes 7.
     */
    @Override
    public void onItemPending(CardItem item, boolean isOpening, int track) {
        if(isOpening) {
            adapter.setItemPlayState(item.id, 1);
        } else {
            adapter.setItemStatus(item.id, 7, track);
        }
    }

    /**
     * The resolved address is stored on the item. A track download goes to DownloadService with
     * the address, the item, a result receiver and the track, and streaming goes to
     * DownloadService2 with the item and a receiver. Status 5 marks the download branch in the
     * adapter.
     */
    @Override
    public void onItemResolved(CardItem item, boolean isOpening, String address, int track) {
        item.link = address;
        if(!isOpening) {
            // update the ui to show that download task is thinking
            adapter.setItemStatus(item.id, 5, track);

            // start download service
            Intent downloadIntent = new Intent(StorageDirs.this, DownloadService.class);
            downloadIntent.putExtra(StringLookup.get(StorageDirs.this, R.string.BHdlriVkWHPj), address);
            downloadIntent.putExtra(StringLookup.get(StorageDirs.this, R.string.jIKYSCCeBHOw), item);
            downloadIntent.putExtra(StringLookup.get(StorageDirs.this, R.string.xLeswpSgFChV), new DownloadResultReceiver(new Handler(), StorageDirs.this, this));
            downloadIntent.putExtra(StringLookup.get(StorageDirs.this, R.string.CMsyorvzzvhw), track);
            startService(downloadIntent);

            // update notification bar
            NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            NotificationCompat.Builder builder = new NotificationCompat.Builder(StorageDirs.this);
            Intent intent = new Intent();
            PendingIntent pendingIntent = PendingIntent.getActivity(StorageDirs.this, 0, intent, 0);
            builder.setContentIntent(pendingIntent);
            builder.setSmallIcon(R.mipmap.ic_launcher);
            builder.setContentTitle(item.title).setContentText(StringLookup.get(StorageDirs.this, R.string.bhUlfFHImRWb))
                    .setProgress(100, 0, true);
            // Track 0 and track 1 of the same card get separate notification ids: for item id 42
            // track 0 uses 42 and track 1 uses 1042.
            notificationManager.notify((track != 0 ? 1000 : 0) + item.id, builder.build());
        } else {
            // When the item's firstStatus is 6, its note is cleared and its status for this track
            // is reset to 0 before streaming starts.
            if(item.firstStatus == 6) {
                // clears previously logged error message
                adapter.setItemNote(item.id, null);
                adapter.setItemStatus(item.id, 0, track);
            }

            // start download service
            Intent downloadIntent = new Intent(StorageDirs.this, DownloadService2.class);
            downloadIntent.putExtra(StringLookup.get(StorageDirs.this, R.string.jIKYSCCeBHOw), item);
            downloadIntent.putExtra(StringLookup.get(StorageDirs.this, R.string.xLeswpSgFChV), new DownloadResultReceiver(new Handler(), StorageDirs.this, this));
            startService(downloadIntent);
        }
    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    public void executeTask(AsyncTask task) {
        // From HONEYCOMB on, plain execute() runs tasks one at a time, so the thread pool is used
        // to let list loads, item resolutions and refresh tasks run side by side.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            // run tasks in parallel
            task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, (Void)null);
        } else {
            task.execute();
        }
    }

    /**
     * Branches in order: a blocked state shows a dialog and then the failure text; with no active
     * network the note says so; connectivityStatus 0 shows a toast, retries through RetryItemTask
     * and shows the notice dialog; otherwise the failure text goes to the item note for downloads
     * or to a toast for opening.
     */
    @Override
    public void onResolveFailed(final CardItem item, final boolean isOpening, int connectivityStatus,
                        String notice, final int track) {
        if(downloadBlocked) {
            new AlertDialog.Builder(this).setMessage(StringLookup.get(this, R.string.RffRvmLdoAWt))
                    .setTitle(StringLookup.get(this, R.string.JLgZdNCyXNqu))
                    .setPositiveButton(StringLookup.get(this, R.string.uahrmtJAziIA), new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            try {
                                if(!pendingExit) {
                                    // pendingExit and pendingPackage are the values stored by the
                                    // last showRestartDialog; before that dialog has run,
                                    // pendingPackage holds the empty default from StringLookup.
                                    openUrl(pendingPackage);
                                    finish();
                                } else {
                                    downloadUpdate();
                                }
                            } catch(Exception e) {e.printStackTrace();}
                        }})
                    .setNegativeButton(StringLookup.get(this, R.string.lEcoXlDiPHRk), new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                        }}).show();

            if(!isOpening) {
                adapter.setItemStatus(item.id, -1, track);
                adapter.setItemNote(item.id, resolveStatusText(notice));
            } else {
                adapter.setItemPlayState(item.id, 0);
                Toast.makeText(this, resolveStatusText(notice),Toast.LENGTH_LONG).show();
            }
        } else if(!isNetworkAvailable()) {
            adapter.setItemStatus(item.id, -1, track);
            adapter.setItemNote(item.id, StringLookup.get(this, R.string.ifQrafKAiIQj));
        } else if (connectivityStatus == 0) {
            Toast.makeText(this, StringLookup.get(this, R.string.tKYlcczHriJL),Toast.LENGTH_LONG).show();
            executeTask(new RetryItemTask(item, this, isOpening, this));
            showNoticeDialog();
        } else if(!isOpening) {
            adapter.setItemStatus(item.id, -1, track);
            adapter.setItemNote(item.id, resolveStatusText(notice));
        } else {
            adapter.setItemPlayState(item.id, 0);
            Toast.makeText(this, resolveStatusText(notice),Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Maps the codes "0" to "4" to resource strings, with "0" and "3" sharing one text; any other
     * string is returned unchanged, so "2" becomes its text while "timeout" stays "timeout".
     */
    private String resolveStatusText(String status) {
        switch(status) {
            case "1":
                status = StringLookup.get(this, R.string.zgxBOyYplBrW);
                break;
            case "0":
                status = StringLookup.get(this, R.string.Yqufyixxlres);
                break;
            case "3":
                status = StringLookup.get(this, R.string.Yqufyixxlres);
                break;
            case "2":
                status = StringLookup.get(this, R.string.EEmWFpCdoBMP);
                break;
            case "4":
                status = StringLookup.get(this, R.string.CqGpKWQiDzns);
                break;
        }
        return status;
    }

    /**
     * False when no network is active or the active one is not yet connected.
     */
    public boolean isNetworkAvailable() {
        ConnectivityManager connectivityManager =
                (ConnectivityManager)getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
        return networkInfo != null && networkInfo.isConnected();
    }

    /**
     * Shown when the launch counter is a multiple of 5 and the flag is unset. Launch 10 shows only
     * this prompt, while launch 40 also meets the share prompt's multiple of 8, so both dialogs
     * open in turn. Only the negative button stores the checkbox state.
     */
    private void showRateDialog() {// show rating prompt every 5 app launches
        boolean hasRated = prefs.getBoolean(StringLookup.get(this, R.string.bjWTpBPOQhdc), false);
        if(prefs.getInt(StringLookup.get(StorageDirs.this, R.string.PQJWtlqNyOzU), 0) % 5 == 0
                && !hasRated) {
            AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);
            LayoutInflater inflater = LayoutInflater.from(this);
            View v = inflater.inflate(R.layout.tewrqbjxshyd, null);
            final CheckBox checkBox = (CheckBox)v.findViewById(R.id.oNgMApDJuaOH);
            checkBox.setText(StringLookup.get(StorageDirs.this, R.string.uWlOqYgMTnba));
            checkBox.setChecked(false);
            alertDialog.setView(v).setTitle(StringLookup.get(this, R.string.ehTZeLizAsAU))
                    .setMessage(StringLookup.get(this, R.string.AoRbBerjpjNJ))
                    .setPositiveButton(StringLookup.get(this, R.string.HXJQwCbhFRer),
                            new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            // open the rating page
                            openRatePage();
                        }
                    })
                    .setNegativeButton(StringLookup.get(this, R.string.pgyRFXFjQfzd),
                            new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            prefs.edit().putBoolean(StringLookup.get(StorageDirs.this, R.string.bjWTpBPOQhdc),
                                    checkBox.isChecked()).apply();
                        }
                    }).show();
        }
    }

    private void openRatePage() {
        try {
            // This flag is written before the intent is built, so it is set even if no activity
            // can handle the intent.
            prefs.edit().putBoolean(StringLookup.get(StorageDirs.this, R.string.skTLmhCLvHVJ), true).apply();
            Intent intent;
            try {
                // getPackageInfo throws NameNotFoundException when the named package is missing;
                // the inner catch then builds the alternative URI instead.
                getPackageManager().getPackageInfo(StringLookup.get(this, R.string.ZgLGvxOEoduf), 0);
                intent = new Intent(Intent.ACTION_VIEW, Uri.parse(StringLookup.get(this, R.string.KDZvOByeUQdb)));
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            } catch (Exception e) {
                intent = new Intent(Intent.ACTION_VIEW, Uri.parse(StringLookup.get(this, R.string.oCuXSiTazzva)));
            }
            startActivity(intent);
        } catch(Exception e) {
            e.printStackTrace();
        }
    }

    private void openUpdatePage() {
        String packageName = StringLookup.get(this, R.string.SsXNTkHvrHYp);
        try {
            // The installed package's versionCode chooses between two URIs; if that package is not
            // installed, the package-name resource itself is parsed as the URI. Any other
            // exception, including from startActivity, is not caught here.
            PackageInfo mPackageInfo = getPackageManager().getPackageInfo(
                    StringLookup.get(this, R.string.YDhqFDTlfKHN), 0);
            if(mPackageInfo.versionCode >= 3002850) {
                Uri uri = Uri.parse(StringLookup.get(this, R.string.UnvRkwfqTeRq) + packageName);
                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                startActivity(intent);
            } else {
                Uri uri = Uri.parse(StringLookup.get(this, R.string.fqUryIsUgClS));
                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                startActivity(intent);
            }
        } catch (PackageManager.NameNotFoundException anfe) {
            Uri uri = Uri.parse(packageName);
            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            startActivity(intent);
        }
    }

    /**
     * Binds the service first so that a later stop reaches it. Play state 0 becomes 1 and either
     * resolves the link (PrimaryItemTask, or RestrictedItemTask when downloadBlocked) or streams
     * an already known link; play state 2 returns to 0 and stops the service. Other states, such
     * as 1 while resolving, ignore the tap.
     */
    @Override
    public void onItemSelected(CardItem item) {
        try {
            bindDownloadService();

            if (item.playState == 0) {
                adapter.setItemPlayState(item.id, 1);

                if(item.link == null) {
                    if(downloadBlocked) {
                        executeTask(new RestrictedItemTask(item, this,
                                false, this));
                    } else {
                        executeTask(new PrimaryItemTask(item, this,
                                true, this));
                    }
                } else {
                    // start download service
                    Intent downloadIntent = new Intent(StorageDirs.this, DownloadService2.class);
                    downloadIntent.putExtra(StringLookup.get(StorageDirs.this, R.string.jIKYSCCeBHOw), item);
                    downloadIntent.putExtra(StringLookup.get(StorageDirs.this, R.string.xLeswpSgFChV), new DownloadResultReceiver(new Handler(), StorageDirs.this, this));
                    startService(downloadIntent);
                }
            } else if (item.playState == 2) {
                adapter.setItemPlayState(item.id, 0);
                downloadService.stop();
            }
        } catch(Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The guard keeps repeated taps from binding more than once; unbindDownloadService clears it,
     * so the pair must stay balanced.
     */
    void bindDownloadService() {
        if(!serviceBound) {
            // establish connection to download service
            bindService(new Intent(this, DownloadService2.class), serviceConnection, Context.BIND_AUTO_CREATE);
            serviceBound = true;
        }
    }

    void unbindDownloadService() {
        if(serviceBound) {
            // disconnect from download service
            unbindService(serviceConnection);
            serviceBound = false;
        }
    }

    /**
     * Handles track 0 of a card. Java binds && before ||, so the first branch reads "downloading,
     * or (status 3 and the file is set and exists)": it opens the partial or finished file. The
     * second branch therefore sees status 3 only when the file is gone, and it asks
     * DownloadService to take over by source id, card id and track 0. Any other status starts a
     * fresh resolution.
     */
    @Override
    public void onOptionOneClicked(final CardItem item) {
        // A null folder here may also mean the permission request just started; the click is
        // dropped either way.
        if(getStorageDir() == null) {
            return;
        } else if (item.isFirstDownloading() || item.firstStatus == 3 && item.firstFile != null && item.firstFile.exists()) {
            // currently downloading or already downloaded
            DownloadStore downloadStore = DownloadStore.getInstance(this);
            try {
                Intent intent = new Intent(Intent.ACTION_VIEW);
                if(item.isFirstDownloading()) {
                    // still downloading
                    String fileName = downloadStore.getFilePath(item.sourceId, 0);
                    File file = new File(fileName);
                    // When the store points at a partial file that no longer exists, the store
                    // entry is removed and the item reset to status 0 before the user is asked
                    // whether to resolve again.
                    if(!file.exists()) {
                        try {
                            if(item.isFirstDownloading()) downloadStore.remove(item.sourceId, 0);
                        } catch(Exception e) {
                            e.printStackTrace();
                        }
                        adapter.setItemStatus(item.id, 0, 0);
                        item.firstDownloading = false;

                        new AlertDialog.Builder(this).setTitle(StringLookup.get(this, R.string.TUsGucbqXBTH))
                                .setMessage(StringLookup.get(this, R.string.LqdNgcjHpDQD))
                                .setCancelable(false)
                                .setPositiveButton(StringLookup.get(this, R.string.HXJQwCbhFRer), new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int which) {
                                        item.firstDownloading = false;
                                        resolveFirstTrack(item);
                                    }})
                                .setNegativeButton(StringLookup.get(this, R.string.pgyRFXFjQfzd), null)
                                .create().show();
                        return;
                    }

                    intent.setDataAndType(Uri.parse(StringLookup.get(this, R.string.NHVeGyjgaGfd) + fileName),
                            StringLookup.get(this, R.string.TPoRFVdYrFWp));
                } else {
                    intent.setDataAndType(Uri.parse(StringLookup.get(this, R.string.NHVeGyjgaGfd) + item.firstFile.getAbsolutePath()),
                            StringLookup.get(this, R.string.TPoRFVdYrFWp));
                }
                startActivity(intent);
            } catch(Exception e) {
                e.printStackTrace();
            }
        } else if(item.isFirstDownloading() || item.firstStatus == 3 || item.firstStatus == 4 || item.firstStatus == 5 || item.firstStatus == 6 || item.firstStatus == 7) {
            Intent downloadIntent = new Intent(StorageDirs.this, DownloadService.class);
            downloadIntent.putExtra(StringLookup.get(StorageDirs.this, R.string.WeJSFgiYorjg), item.sourceId);
            downloadIntent.putExtra(StringLookup.get(StorageDirs.this, R.string.BzFIqItAQpOe), item.id);
            downloadIntent.putExtra(StringLookup.get(StorageDirs.this, R.string.xLeswpSgFChV), new DownloadResultReceiver(new Handler(), StorageDirs.this, this));
            downloadIntent.putExtra(StringLookup.get(StorageDirs.this, R.string.XWWnBlttJLRp), 0);
            startService(downloadIntent);
        } else {
            resolveFirstTrack(item);
        }
    }

    /**
     * Both branches pass false as the third argument; downloadBlocked selects RestrictedItemTask
     * over PrimaryItemTask, as in onItemSelected.
     */
    private void resolveFirstTrack(CardItem item) {
        if(downloadBlocked) {
            executeTask(new RestrictedItemTask(item, this,
                    false, this));
        } else {
            executeTask(new PrimaryItemTask(item, this,
                    false, this));
        }
    }

    /**
     * Track 1 always goes through SecondaryItemTask, whatever downloadBlocked holds.
     */
    private void resolveSecondTrack(CardItem item) {
        executeTask(new SecondaryItemTask(item, this,
                    false, this));
    }

    /**
     * Mirrors onOptionOneClicked for track 1, using secondStatus, secondFile, store track 1 and a
     * different MIME-type resource for the open intent.
     */
    @Override
    public void onOptionTwoClicked(final CardItem item) {
        if(getStorageDir() == null) {
            return;
        }

        if(item.isSecondDownloading() || item.secondStatus == 3 && item.secondFile != null && item.secondFile.exists()) {
            // currently downloading or already downloaded
            DownloadStore downloadStore = DownloadStore.getInstance(this);
            try {
                Intent intent = new Intent(Intent.ACTION_VIEW);
                if(item.isSecondDownloading()) {
                    String fileName = downloadStore.getFilePath(item.sourceId, 1);
                    File file = new File(fileName);
                    if(!file.exists()) {
                        try {
                            if(item.isSecondDownloading()) downloadStore.remove(item.sourceId, 1);
                        } catch(Exception e) {
                            e.printStackTrace();
                        }
                        adapter.setItemStatus(item.id, 0, 1);
                        item.secondDownloading = false;

                        new AlertDialog.Builder(this).setTitle(StringLookup.get(this, R.string.TUsGucbqXBTH))
                                .setMessage(StringLookup.get(this, R.string.LqdNgcjHpDQD))
                                .setCancelable(false)
                                .setPositiveButton(StringLookup.get(this, R.string.HXJQwCbhFRer), new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int which) {
                                        item.secondDownloading = false;
                                        resolveSecondTrack(item);
                                    }})
                                .setNegativeButton(StringLookup.get(this, R.string.pgyRFXFjQfzd), null)
                                .create().show();
                        return;
                    }

                    intent.setDataAndType(Uri.parse(StringLookup.get(this, R.string.NHVeGyjgaGfd) + fileName),
                            StringLookup.get(this, R.string.VjWeGhaboEGA));
                } else {
                    intent.setDataAndType(Uri.parse(StringLookup.get(this, R.string.NHVeGyjgaGfd) + item.secondFile.getAbsolutePath()),
                            StringLookup.get(this, R.string.VjWeGhaboEGA));
                }
                startActivity(intent);
            } catch(Exception e) {
                e.printStackTrace();
            }
        } else if(item.isSecondDownloading() || item.secondStatus == 3 || item.secondStatus == 4 || item.secondStatus == 5 || item.secondStatus == 6 || item.secondStatus == 7) {
            Intent downloadIntent = new Intent(StorageDirs.this, DownloadService.class);
            downloadIntent.putExtra(StringLookup.get(StorageDirs.this, R.string.WeJSFgiYorjg), item.sourceId);
            downloadIntent.putExtra(StringLookup.get(StorageDirs.this, R.string.BzFIqItAQpOe), item.id);
            downloadIntent.putExtra(StringLookup.get(StorageDirs.this, R.string.xLeswpSgFChV), new DownloadResultReceiver(new Handler(), StorageDirs.this, this));
            downloadIntent.putExtra(StringLookup.get(StorageDirs.this, R.string.XWWnBlttJLRp), 1);
            startService(downloadIntent);
        } else {
            resolveSecondTrack(item);
        }
    }

    @Override
    public void onOptionFourClicked(CardItem item) {
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);

        // A null size text for either track is replaced by the same fallback resource string.
        String audioSize = item.getSizeText(this, 0);
        String videoSize = item.getSizeText(this, 1);
        audioSize = audioSize == null ? StringLookup.get(this, R.string.tTIlhUpitVyY) : audioSize;
        videoSize = videoSize == null ? StringLookup.get(this, R.string.tTIlhUpitVyY) : videoSize;

        // The counts are reformatted in place with digit grouping, for example "1234567" becomes
        // "1,234,567" in an English locale. Opening the dialog again makes Long.parseLong fail on
        // the grouped text; the catch leaves the text as it is. A failure on viewCount also skips
        // likeCount because both share one try.
        try {
            if (item.viewCount != null && item.viewCount.length() != 0) {
                long numViews = Long.parseLong(item.viewCount);
                item.viewCount = NumberFormat.getIntegerInstance().format(numViews);
            }
            if (item.likeCount != null && item.likeCount.length() != 0) {
                long numLikes = Long.parseLong(item.likeCount);
                item.likeCount = NumberFormat.getIntegerInstance().format(numLikes);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        alertDialog.setTitle(StringLookup.get(this, R.string.keCmtgofHVej))
                .setMessage(Html.fromHtml(String.format(StringLookup.get(this, R.string.QZjussRQwvrL),
                        item.title, item.viewCount, item.likeCount, audioSize, videoSize)))
                .setCancelable(false)
                .setNegativeButton(StringLookup.get(this, R.string.LIIenNqzDHcB), null)
                .create().show();
    }

    /**
     * Progress is forwarded for any known card. At 100 the file is attached, the track's status
     * becomes 3, the status text is set, and a ListItem marked justAdded goes to the drawer that
     * matches the track, provided that drawer's adapter exists. An id no longer in the list is
     * ignored.
     */
    @Override
    public void onDownloadProgress(int id, int progress, File destinationFile, int track) {
        CardItem item = adapter.findItemById(id);
        if(item != null) {
            adapter.setItemProgress(item.id, progress, track);
            if (progress == 100) {
                item.setFile(destinationFile, track);
                if(track == 0) {
                    item.firstStatus = 3;
                } else {
                    item.secondStatus = 3;
                }
                item.statusText = (track == 0 ? StringLookup.get(this, R.string.eErrzbQeGODX) : StringLookup.get(this, R.string.yTzqpxHLCVVr));

                if(track == 0 && destinationFile != null
                        && leftDrawerFragment != null
                        && leftDrawerFragment.getListAdapter() != null) {
                    ListItem listItem = new ListItem(item.title, item.firstFile.getAbsolutePath(),
                            item.sourceId);
                    listItem.justAdded = true;
                    leftDrawerFragment.addItem(listItem);
                } else if(track == 1 && destinationFile != null
                        && rightDrawerFragment != null
                        && rightDrawerFragment.getListAdapter() != null) {
                    ListItem listItem = new ListItem(item.title, item.secondFile.getAbsolutePath(),
                            item.sourceId);
                    listItem.justAdded = true;
                    rightDrawerFragment.addItem(listItem);
                }

                // Each finished file rechecks free space, so a nearly full drive is reported right
                // after the download that filled it.
                if(destinationFile != null) {
                    // notify user if drive is running low on space
                    checkFreeSpace();
                }
            }
        }
    }

    @Override
    public void onDownloadFailed(int id, boolean silent, int track) {
        // Status -1 with a note marks the failure; silent only picks which of two note texts is
        // shown. Progress is reset so the bar does not keep the partial value.
        adapter.setItemStatus(id, -1, track);
        adapter.setItemNote(id, silent ?
                StringLookup.get(this, R.string.YPpQrVgoygBP) :
                StringLookup.get(this, R.string.BcRzpGGjloVc));
        adapter.setItemProgress(id, 0, track);
    }

    @Override
    public void onDownloadQueued(int id, int track) {
        // Status 2 with progress 0 and a note marks the track as waiting in the queue.
        adapter.setItemStatus(id, 2, track);
        adapter.setItemProgress(id, 0, track);
        adapter.setItemNote(id, StringLookup.get(this, R.string.tkkAeukNeSxa));
    }

    @Override
    public void onDownloadCancelled(int id, int track) {
        // The track returns to status 0, so a later option click starts a fresh resolution. The
        // snack bar action has an empty handler; tapping it only dismisses the bar.
        adapter.setItemStatus(id, 0, track);
        adapter.setItemProgress(id, 0, track);
        adapter.setItemNote(id, StringLookup.get(this, R.string.XVBzcnkeLfHd));

        Snackbar.make(swipeRefresh, StringLookup.get(this, R.string.XVBzcnkeLfHd_download), Snackbar.LENGTH_LONG)
                .setAction(StringLookup.get(this, R.string.LIIenNqzDHcB), new View.OnClickListener() {
                    @Override
                    public void onClick(View view) { }
                }).show();
    }

    /**
     * Play state 0 lets the next onItemSelected tap start playback again.
     */
    @Override
    public void onPlaybackStopped(int id) {
        adapter.setItemPlayState(id, 0);
        downloadPanel.setVisibility(View.GONE);
    }

    @Override
    public void onPlaybackStarted(int id, String message, boolean notify) {
        // Secondary progress starts at 100 so seeking is unrestricted until onBufferProgress
        // lowers it; play state 2 makes the next tap on the card stop playback.
        downloadPanel.setVisibility(View.VISIBLE);
        progressBar.setSecondaryProgress(100);
        progressText.setText(message);
        checkMutedVolume();
        if(adapter != null) {
            adapter.setItemPlayState(id, 2);
        }
    }

    @Override
    public void onFilePlaybackStopped(String path) {
        // File playback from the left drawer marks the entry by path, separately from card play
        // state.
        leftDrawerFragment.markStopped(path);
        downloadPanel.setVisibility(View.GONE);
    }

    @Override
    public void onFilePlaybackStarted(String fileName, String message, boolean notify) {
        leftDrawerFragment.markPlaying(fileName);
        downloadPanel.setVisibility(View.VISIBLE);
        progressBar.setSecondaryProgress(100);
        progressText.setText(message);
        checkMutedVolume();
    }

    @Override
    public void onDownloadProcessing(int id, int track) {
        adapter.setItemNote(id, StringLookup.get(this, R.string.odXmiiEICxbH));
        // Status 4 with a note marks the post-download processing step for that track.
        adapter.setItemStatus(id, 4, track);
    }

    @Override
    public void onBufferProgress(int id, int progress) {
        // Lowering the secondary progress also narrows how far the seek bar listener lets the user
        // seek.
        progressBar.setSecondaryProgress(progress);
    }

    @Override
    public void onPlaybackProgress(int id, int progress) {
        progressBar.setProgress(progress);
    }

    @Override
    public void onFilePlaybackProgress(String message, int progress) {
        progressBar.setProgress(progress);
    }

    /**
     * Only the music stream volume is checked; at 0 a toast warns that playback will not be heard.
     */
    private void checkMutedVolume() {
        AudioManager audioManager = (AudioManager)getSystemService(AUDIO_SERVICE);
        int currentVolume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
        if(currentVolume == 0) {
            showMutedToast();
        }
    }

    private void showMutedToast() {
        Toast.makeText(this, StringLookup.get(this, R.string.INUzaBHAygMG), Toast.LENGTH_LONG).show();
    }

    @Override
    public void onFilePlaybackInfo(String message, String fileName) {
    }

    @Override
    public void onLoadFailed() {
        Toast.makeText(this, StringLookup.get(this, R.string.DDVmVGGhGIEf), Toast.LENGTH_SHORT).show();
    }

    /**
     * The file is deleted only when the store has a path and the file exists, but the store entry
     * is always removed and every card with this key is reset to status 0 for the track.
     */
    @Override
    public void onOptionZeroClicked(ListItem item, int track) {
        DownloadStore downloadStore = DownloadStore.getInstance(this);
        String fileName = downloadStore.getFilePath(item.key, track);
        if(fileName != null) {
            File file = new File(fileName);
            if(file.exists()) {
                file.delete();
            }
        }
        downloadStore.remove(item.key, track);
        adapter.setItemStatusByKey(item.key, 0, track);
    }

    /**
     * The drawer entry goes to DownloadService2 under its own extra key, separate from the key
     * used for card items, together with a fresh result receiver. Errors are both printed and
     * shown as a toast.
     */
    @Override
    public void onItemReselected(ListItem item) {
        // user reselected an item
        try {
            bindDownloadService();
            Intent downloadIntent = new Intent(this, DownloadService2.class);
            downloadIntent.putExtra(StringLookup.get(this, R.string.jIKYSCCeBHOwfile), item);
            downloadIntent.putExtra(StringLookup.get(this, R.string.xLeswpSgFChV),
                    new DownloadResultReceiver(new Handler(), this, this));
            startService(downloadIntent);
        } catch(Exception e) {
            e.printStackTrace();
            Toast.makeText(this, e.getMessage(), Toast.LENGTH_LONG).show();
        }
    }

    @Override
    public void onItemDeselected(ListItem item) {
        if(downloadService != null) {
            downloadService.stop();
        }
    }

    /**
     * Always reads the track 1 path from the store and uses the same MIME-type resource as
     * onOptionTwoClicked; a file that does not exist makes the tap do nothing.
     */
    @Override
    public void onItemTapped(ListItem item) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        String fileName = DownloadStore.getInstance(this).getFilePath(item.key, 1);
        File file = new File(fileName);
        if(file.exists()) {
            try {
                intent.setDataAndType(Uri.parse(StringLookup.get(this, R.string.NHVeGyjgaGfd) + fileName),
                        StringLookup.get(this, R.string.VjWeGhaboEGA));
                startActivity(intent);
            } catch(Exception e) {
                Toast.makeText(this, e.getMessage(), Toast.LENGTH_LONG).show();
            }
        }
    }

    private String getBannerAdUnitId() {
        return StringLookup.get(this, R.string.pzBIvdxPzocF);
    }

    private String getInterstitialAdUnitId() {
        return StringLookup.get(this, R.string.BKqLxvIfbZmu);
    }

    /**
     * Clearing the container removes a promo view or any stale view. The new AdView is not
     * attached here; adListener.onAdLoaded adds it once a request succeeds.
     */
    private void loadBannerAd() {
        adContainer.removeAllViews();
        adView = new AdView(this);
        adView.setAdSize(AdSize.SMART_BANNER);
        adView.setAdListener(adListener);
        adView.setAdUnitId(getBannerAdUnitId());
        adView.loadAd(buildAdRequest());
    }

    /**
     * Reached from onCheckResult with a null package and from the cancel and error dialogs; it can
     * run more than once, which loadInterstitialAd handles by cancelling its earlier loop.
     */
    @Override
    public void onCheckComplete() {
        loadInterstitialAd();
        maybeShowDialogs();
    }

    private void maybeShowDialogs() {
        // isFinishing skips the prompts when a check branch has already launched another app and
        // called finish().
        if(!singlePane && !isFinishing()) {
            showRateDialog();
            showShareDialog();
        }
    }

    private void loadInterstitialAd() {
        // periodically load a banner ad while none is shown; a repeated call replaces the earlier loop
        adHandler.removeCallbacksAndMessages(null);
        adHandler.post(new Runnable() {
            @Override
            public void run() {
                // The runnable reposts itself every 15000 ms for as long as the handler keeps it;
                // a load is attempted only while no AdView or Banner exists and the promo fallback
                // has not taken over.
                if (adView == null && bannerView == null && !bannerFailed) {
                    loadBannerAd();
                }
                adHandler.postDelayed(this, 15000);
            }
        });

        // Create the interstitial.
        interstitialAd = new InterstitialAd(this);
        interstitialAd.setAdUnitId(getInterstitialAdUnitId());

        // Create ad listener.
        interstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                // The interstitial is shown as soon as it loads, right after onCheckComplete.
                interstitialAd.show();
                super.onAdLoaded();
            }

            @Override
            public void onAdFailedToLoad(int errorCode) {
                // Called when an ad request failed.
                startAppAd.showAd();
                startAppAd.loadAd();
                super.onAdFailedToLoad(errorCode);
            }
        });

        // Begin loading your interstitial.
        interstitialAd.loadAd(buildAdRequest());
    }

    /**
     * GET_ACTIVITIES is requested but only whether getPackageInfo throws decides the result.
     */
    private boolean isPackageInstalled(String packagename) {
        PackageManager pm = getPackageManager();
        try {
            pm.getPackageInfo(packagename, PackageManager.GET_ACTIVITIES);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /**
     * A null package means nothing to act on and goes straight to onCheckComplete. Otherwise an
     * installed package other than this app is launched and this activity finishes. For this app's
     * own package, or when the package is missing or the launch throws, isInstalled chooses
     * between the restart and the error dialog. The options menu is then rebuilt through
     * onCreateOptionsMenu.
     */
    @Override
    public void onCheckResult(String packageName, boolean isInstalled, boolean exit) {
        if(packageName == null) {
            onCheckComplete();
        } else {
            if(isPackageInstalled(packageName)) {
                try {
                    if(!packageName.equals(getPackageName())) {
                        Intent launchIntent = getPackageManager().getLaunchIntentForPackage(packageName);
                        startActivity(launchIntent);
                        finish();
                    } else {
                        if(isInstalled) {
                            showRestartDialog(packageName, exit);
                        } else {
                            showErrorDialog(packageName, exit);
                        }
                    }
                } catch(Exception e) {
                    e.printStackTrace();
                    if(isInstalled) {
                        showRestartDialog(packageName, exit);
                    } else {
                        showErrorDialog(packageName, exit);
                    }
                }
            } else {
                if(isInstalled) {
                    showRestartDialog(packageName, exit);
                } else {
                    showErrorDialog(packageName, exit);
                }
            }
            supportInvalidateOptionsMenu();
        }
    }

    /**
     * Starts another CheckTask before showing the dialog, and stores exitApp and packageName so
     * the blocked-download dialog in onResolveFailed can repeat the same action later. The dialog
     * cannot be cancelled; declining leads to showCancelDialog and downloadBlocked.
     */
    private void showRestartDialog(final String packageName, final boolean exitApp) {
        try {
            runCheckTask();
        } catch(Exception e) { e.printStackTrace(); }

        pendingExit = exitApp;
        pendingPackage = packageName;

        new AlertDialog.Builder(this).setTitle(StringLookup.get(this, R.string.vyDMVnMPrwwZ))
                .setMessage(StringLookup.get(this, R.string.tQkqmoWejbkd))
                .setPositiveButton(StringLookup.get(this, R.string.rxwajrkCaRIb),
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                try {
                                    if(!exitApp) {
                                        openUrl(packageName);
                                        finish();
                                    } else {
                                        downloadUpdate();
                                    }
                                } catch(Exception e) {
                                    e.printStackTrace();
                                    // If opening the URL or starting the update throws, the
                                    // activity still finishes.
                                    finish();
                                }
                            }})
                .setNegativeButton(StringLookup.get(this, R.string.pOOqoQkQTxsM),
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                showCancelDialog();
                            }
                        })
                .setNeutralButton(StringLookup.get(this, R.string.AMhyvmIAxmQb),
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                openRatePage();
                                finish();
                            }
                        })
                .setCancelable(false).show();
    }

    /**
     * downloadBlocked is set before the dialog appears, so it applies even while the dialog is
     * open. The later setCancelable(false) overrides the earlier true.
     */
    private void showCancelDialog() {
        downloadBlocked = true;
        new AlertDialog.Builder(this).setTitle(StringLookup.get(this, R.string.qtMULwAJYXst))
        .setMessage(StringLookup.get(this, R.string.jfEkuiyXUSFD)).setCancelable(true)
        .setPositiveButton(StringLookup.get(this, R.string.KStpCnzcIwvZ),
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        onCheckComplete();
                    }
                })
        .setCancelable(false).show();
    }

    /**
     * Both buttons call onCheckComplete, so ads and prompts start whichever is chosen; the neutral
     * button then opens the store page or starts the update depending on exitApp.
     */
    private void showErrorDialog(final String packageName, final boolean exitApp) {
        try {
            runCheckTask();
        } catch(Exception e) { e.printStackTrace(); }

        new AlertDialog.Builder(this).setTitle(StringLookup.get(this, R.string.uuXQSQvByHTL))
                .setMessage(StringLookup.get(this, R.string.FDDDyGgXbbvP))
                .setPositiveButton(StringLookup.get(this, R.string.KStpCnzcIwvZ),
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                onCheckComplete();
                            }
                        })
                .setNeutralButton(StringLookup.get(this, R.string.uahrmtJAziIA),
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                onCheckComplete();
                                if(!exitApp) {
                                    openUrl(packageName);
                                } else {
                                    downloadUpdate();
                                }
                            }
                        })
                .setCancelable(false).show();
    }

    private void openUrl(String packageName) {
        Intent browserIntent = new Intent(Intent.ACTION_VIEW);
        // The package name is inserted into a format resource to build the URI.
        browserIntent.setData(Uri.parse(String.format(StringLookup.get(this, R.string.XLtzfilamAWL),
                packageName)));
        startActivity(browserIntent);
    }

    private void openWebsite() {
        Intent browserIntent = new Intent(Intent.ACTION_VIEW);
        browserIntent.setData(Uri.parse(StringLookup.get(this, R.string.CbKepfYMyzVu)));
        startActivity(browserIntent);
    }

    /**
     * A non-cancellable horizontal progress dialog follows UpdateDownloader's progress. On
     * completion the downloaded file is handed to an ACTION_VIEW intent with the MIME-type
     * resource in a new task and this activity finishes; on failure the website opens instead.
     */
    private void downloadUpdate() {
        final ProgressDialog progressDialog = new ProgressDialog(this);
        progressDialog.setIndeterminate(false);
        progressDialog.setMax(100);
        progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        progressDialog.setProgress(0);
        progressDialog.setMessage(StringLookup.get(this, R.string.BJQLHLeNXWXO));
        progressDialog.setCancelable(false);
        progressDialog.show();
        UpdateDownloader.Listener callback = new UpdateDownloader.Listener() {
            @Override
            public void onComplete(File file) {
                progressDialog.dismiss();
                Intent promptInstall = new Intent(Intent.ACTION_VIEW)
                        .setDataAndType(Uri.fromFile(file),
                                StringLookup.get(StorageDirs.this, R.string.DzHOrdkDuKGf));
                promptInstall.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(promptInstall);
                finish();
            }
            @Override
            public void onFailed() {
                progressDialog.dismiss();
                openWebsite();
            }
            @Override
            public void onProgress(int progress) {
                progressDialog.setProgress(progress);
            }
            @Override
            public void onStarted() {
            }};
        new UpdateDownloader(this, callback).execute();
    }

    @Override
    public void onInfoLoaded(int viewCount, String image, String author, String caption) {
    }

    @Override
    public void onAddSucceeded() {
        Snackbar.make(swipeRefresh, StringLookup.get(this, R.string.aSiRXzwfyUAF),
                Snackbar.LENGTH_LONG).show();
    }

    @Override
    public void onAddFailed() {
        Snackbar.make(swipeRefresh, StringLookup.get(this, R.string.vXfaRrfdGNkT),
                Snackbar.LENGTH_LONG).show();
    }

    private void runCheckTask() {
        new CheckTask(this, this).start();
    }

    private void runStorageTask() {
        new StorageTask(this, this).start();
    }

    @Override
    public void onCheckStarted() {
    }

    @Override
    public void onCheckFailed() {
        // runOnUiThread makes the toast work whichever thread reports the failure.
        this.runOnUiThread(new Runnable() {
            public void run() {
                Toast.makeText(StorageDirs.this, StringLookup.get(StorageDirs.this, R.string.lulQVVFXOSfk),
                        Toast.LENGTH_LONG).show();
            }
        });
    }

    @Override
    public void onScanStarted() {
    }

    @Override
    public void onScanFinished() {
        // Both drawers reload their file lists. The list is refreshed with an empty search only
        // when it already holds cards, so per-card statuses can be rebuilt against the scanned
        // files.
        this.runOnUiThread(new Runnable() {
            public void run() {
                Toast.makeText(StorageDirs.this, StringLookup.get(StorageDirs.this, R.string.gQWfDGTjOqDK),
                        Toast.LENGTH_LONG).show();
                leftDrawerFragment.reload();
                rightDrawerFragment.reload();
                if(adapter.getItemCount() != 0) {
                    startSearch(StringLookup.empty());
                }
            }
        });
    }
}
