/*
 * Test host that starts ListServer once per JVM, launches StorageDirs from the launcher intent,
 * and wires DownloadService2's binder for binding. It delivers every started-service intent to one
 * reused ServiceController per class, and runs the main looper. pump is the only place where
 * services receive commands and main-thread work runs, so tests must wait through pump or settle
 * for anything asynchronous to happen. The permission grant calls the activity's result callback
 * directly, as if the user had answered the request.
 */
package com.privotro.world;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;


import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.io.File;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;
import java.util.function.BooleanSupplier;

import standin.ListServer;

/**
 * The host's part under Robolectric: the stand-in server, the launch through the launcher intent,
 * the storage permission granted as a user would, the app's service intents delivered to its real
 * services, and the loopers run.
 */
public class Host {

    /**
     * Static, so every test and every Host share one server.
     */
    static ListServer server;
    /**
     * The server answers the start-up check with this file's content, which setCheck rewrites.
     */
    static File checkFile;

    final Application app = RuntimeEnvironment.getApplication();
    /**
     * One controller per service class, created on first use and reused, so a service keeps its
     * state across commands and relaunches.
     */
    final Map<Class<?>, ServiceController<? extends Service>> services = new HashMap<>();
    StorageDirs activity;
    ActivityController<StorageDirs> controller;
    /**
     * Increments before each delivered command, so the commands get distinct ids starting at 1.
     */
    private int startId;

    /**
     * synchronized together with the null check starts the server at most once.
     */
    static synchronized void startServer() throws Exception {
        if (server == null) {
            checkFile = File.createTempFile("check", ".txt");
            server = new ListServer(new File("stubs/catalogue.tsv"), checkFile).start();
        }
    }

    static synchronized void stopServer() {
        server.stop();
        // Clearing the field makes the next startServer create a new server.
        server = null;
    }

    static void setCheck(String answer) throws Exception {
        Files.write(checkFile.toPath(), answer.getBytes("UTF-8"));
    }

    /** Starts StorageDirs from the launcher intent, with DownloadService2 ready to be bound. */
    StorageDirs launch() throws Exception {
        startServer();
        // An empty check answer means the start-up check has nothing to do.
        setCheck("");
        return relaunch();
    }

    StorageDirs relaunch() throws Exception {
        // Every media source reports a 10000 ms duration and no preparation delay.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(10000, 0));
        Intent bind = new Intent(app, DownloadService2.class);
        DownloadService2 player = (DownloadService2) service(DownloadService2.class, bind).get();
        // Registers the real service's binder for the bind intent, so the activity's bindService
        // reaches DownloadService2.
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(bind,
                new ComponentName(app, DownloadService2.class), player.onBind(bind));
        Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        // setup takes the activity through create, start and resume and makes it visible.
        controller = Robolectric.buildActivity(StorageDirs.class, launcher).setup();
        activity = controller.get();
        return activity;
    }

    /** Answers the storage permission request as a user who grants it. */
    void grantStorage() {
        String[] permissions = {Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE};
        shadowOf(app).grantPermissions(permissions);
        // The result goes straight to the activity with both permissions granted, since
        // Robolectric shows no request dialog.
        activity.onRequestPermissionsResult(133, permissions,
                new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED});
    }

    private ServiceController<? extends Service> service(Class<?> type, Intent intent) {
        return services.computeIfAbsent(type,
                t -> Robolectric.buildService(t.asSubclass(Service.class), intent).create());
    }

    /** Delivers started services and runs the main looper until the condition holds. */
    boolean pump(BooleanSupplier condition, long timeoutMillis) throws Exception {
        long end = System.currentTimeMillis() + timeoutMillis;
        while (true) {
            Intent intent;
            // Drains every started-service intent and delivers it as onStartCommand to the
            // controller for its component class.
            while ((intent = shadowOf(app).getNextStartedService()) != null) {
                Class<?> type = Class.forName(intent.getComponent().getClassName());
                service(type, intent).withIntent(intent).startCommand(0, ++startId);
            }
            // idle runs the queued main-thread work, such as AsyncTask results posted from
            // background threads.
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return true;
            }
            if (System.currentTimeMillis() > end) {
                return false;
            }
            // The short sleep lets background threads such as downloads and StorageTask make
            // progress between checks.
            Thread.sleep(20);
        }
    }

    void settle(long millis) throws Exception {
        // The condition is never true, so pump runs for the full time and simply lets that time
        // pass.
        pump(() -> false, millis);
    }
}
