package com.torsabex.goodmorning.videostatus2018;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;

import com.torsabex.goodmorning.videostatus2018.activities.main.SplashActivity;
import com.torsabex.goodmorning.videostatus2018.database.DatabaseHelper;
import com.torsabex.goodmorning.videostatus2018.utils.AppUtils;
import com.torsabex.goodmorning.videostatus2018.utils.EncryptedConfig;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.util.function.BooleanSupplier;

import videoserver.VideoServer;

/** What the tests and the start command share: the server stand-in, the setting that points the app at it, waits. */
public class AppRun {

    /**
     * Starts the server stand-in on a free loopback port and points the app and the extractor at it. The tutorials
     * count as seen (a Reset_Tutorial row with value 1): an overlay left running at a test's end would draw during the
     * next test's start. Tests of a tutorial reset that row themselves.
     */
    public static VideoServer startServer() throws Exception {
        VideoServer server = VideoServer.start();
        // The address has to be set before any code reads EncryptedConfig or the extractor
        // property.
        pointAppAt(server.baseUrl());
        // The value 1 marks the tutorials as already seen.
        new DatabaseHelper(RuntimeEnvironment.getApplication()).insertResetTutorial(AppUtils.tutorialKey, 1);
        return server;
    }

    /**
     * The setting: the decoder stand-in hands each EncryptedConfig value back unchanged, so the base URL goes in the
     * first part and the parts appended to it are emptied; every AppUtils builder then gives the server's address.
     */
    public static void pointAppAt(String baseUrl) {
        // These are static fields, so the values stay in effect for later tests in the same JVM
        // until they are set again.
        EncryptedConfig.encBaseUrl = baseUrl;
        EncryptedConfig.encPathSuffix = "";
        EncryptedConfig.encAdPrefix = "";
        EncryptedConfig.encAdSuffix = "";
        EncryptedConfig.encImageKey = "";
        EncryptedConfig.encVideoKey = "";
        EncryptedConfig.encPromoKey = "";
        EncryptedConfig.encPromoSuffix = "";
        EncryptedConfig.encShareKey = "";
        EncryptedConfig.encDownloadKey = "";
        EncryptedConfig.encDownloadPrefix = "";
        EncryptedConfig.encDownloadSuffix = "";
        // The extractor reads its address from this property; setting it here sends the extractor
        // to the same server as the app.
        System.setProperty("youtube.extractor.url", baseUrl);
    }

    /** Runs the main looper (and lets OkHttp's threads answer) until the condition holds. */
    public static void idleUntil(BooleanSupplier condition) throws InterruptedException {
        // Ten-second limit. The condition is checked before each pass, so a condition that already
        // holds returns without idling.
        long deadline = System.currentTimeMillis() + 10_000;
        boolean reached;
        // reached keeps the result of the last check, so the assertion reports that check instead
        // of evaluating again.
        while (!(reached = condition.getAsBoolean()) && System.currentTimeMillis() < deadline) {
            shadowOf(getMainLooper()).idle();
            // The sleep gives OkHttp's threads time to deliver replies that they post back to the
            // main looper.
            Thread.sleep(10);
        }
        assertTrue("condition not reached in time", reached);
    }

    /** Lets the posted work of the next given milliseconds run, with the network answering meanwhile. */
    public static void idleFor(long millis) throws InterruptedException {
        // Advances looper time in 100 ms steps, rounding millis up: 250 gives 3 steps, which is
        // 300 ms. Zero runs nothing.
        for (long step = 0; step < millis; step += 100) {
            shadowOf(getMainLooper()).idleFor(java.time.Duration.ofMillis(100));
            Thread.sleep(5);
        }
    }

    /** The next screen of the app that it asked to start, waited for; system screens (permission requests) pass. */
    public static Intent nextStarted() throws InterruptedException {
        Application app = RuntimeEnvironment.getApplication();
        Intent[] next = new Intent[1];
        // getNextStartedActivity() removes the intent from the queue, so intents without a
        // component, such as permission requests, are consumed and skipped.
        idleUntil(() -> (next[0] = shadowOf(app).getNextStartedActivity()) != null && next[0].getComponent() != null);
        return next[0];
    }

    /** Builds and shows the activity an intent names, as the system would. */
    @SuppressWarnings("unchecked")
    public static <T extends Activity> T open(Intent intent) throws Exception {
        // The intent must name a component. The cast is unchecked, so a class that is not an
        // Activity only fails at buildActivity.
        Class<T> type = (Class<T>) Class.forName(intent.getComponent().getClassName());
        // setup() takes the activity through create, start, postCreate, resume and visible.
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /** Launches the app from the launcher, taps Allow on the storage request and returns the splash. */
    public static SplashActivity launch() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // This is null when the manifest declares no launcher activity, and the assertion below
        // fails then.
        Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        assertNotNull(launcher);
        SplashActivity splash = open(launcher);
        String[] asked = {Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE};
        // The grant comes first, so the app's own permission checks agree with the result
        // delivered next.
        shadowOf(app).grantPermissions(asked);
        // Delivers the result directly, as the system would after the user taps Allow.
        splash.onRequestPermissionsResult(200, asked,
                new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED});
        return splash;
    }
}
