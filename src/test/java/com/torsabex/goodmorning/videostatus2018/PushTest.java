/*
 * Tests the app's push handling under Robolectric by handing Firebase and GCM event intents
 * straight to the service the manifest resolves for their action. Each test then checks what came
 * out: stored preferences, local broadcasts caught by pushReceiver, posted notifications, started
 * activities, toasts and log lines. setUp starts a local VideoServer, registers pushReceiver and
 * empties FirebaseMessaging's topic set, and tearDown undoes the first two. The process importance
 * set through the ActivityManager shadow picks the foreground or background path. OneSignal flows
 * are driven by replaying the alarm it schedules and by tapping its PendingIntents through
 * NotificationOpenedReceiver.
 */
package com.torsabex.goodmorning.videostatus2018;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioManager;
import android.support.v4.content.LocalBroadcastManager;

import com.google.firebase.messaging.FirebaseMessaging;
import com.onesignal.NotificationOpenedReceiver;
import com.onesignal.OneSignal;
import com.torsabex.goodmorning.videostatus2018.activities.main.MyDownloadActivity;
import com.torsabex.goodmorning.videostatus2018.activities.others.F_MainActivity;
import com.torsabex.goodmorning.videostatus2018.utils.MyApplication;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Set;

import videoserver.VideoServer;

/** Push: Firebase token refresh and messages (stand-ins), OneSignal 3.6.4 received/extended/opened. */
@RunWith(RobolectricTestRunner.class)
public class PushTest {

    private Application app;
    /**
     * Started fresh for every test; the background test builds its image URL from its base URL so
     * the big picture has a real file to load.
     */
    private VideoServer server;
    private NotificationManager notifications;
    /** Local broadcasts "pushNotification" the app sent. */
    private final List<Intent> pushes = new ArrayList<>();
    /**
     * Appends intents in arrival order, so tests index pushes by the order of their deliver calls;
     * LocalBroadcastManager dispatches on the main looper, hence the idle before each read.
     */
    private final BroadcastReceiver pushReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            pushes.add(intent);
        }
    };

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        server = AppRun.startServer();
        notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        LocalBroadcastManager.getInstance(app).registerReceiver(pushReceiver, new IntentFilter("pushNotification"));
        // The topic set is private and sits on the shared instance, so it is cleared by reflection
        // to let the exact singleton("global") check see only this test's subscription.
        Field topics = FirebaseMessaging.class.getDeclaredField("topics");
        topics.setAccessible(true);
        ((Set<?>) topics.get(FirebaseMessaging.getInstance())).clear();
    }

    @After
    public void tearDown() {
        // Unregistering keeps one test's receiver from collecting the next test's broadcasts.
        LocalBroadcastManager.getInstance(app).unregisterReceiver(pushReceiver);
        server.stop();
    }

    /** Token refresh: stored, broadcast; the resumed main screen subscribes to "global" and logs it is set. */
    @Test
    public void tokenRefreshIsStoredAndMainScreenSubscribes() throws Exception {
        // The main screen is resumed first so that it is already listening when the
        // "registrationComplete" broadcast comes.
        AppRun.open(new Intent(app, F_MainActivity.class));
        List<String> tokens = new ArrayList<>();
        BroadcastReceiver tokenReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                tokens.add(intent.getStringExtra("token"));
            }
        };
        LocalBroadcastManager.getInstance(app).registerReceiver(tokenReceiver, new IntentFilter("registrationComplete"));
        // Clears the log so the "set" check can match only lines written after this token event.
        ShadowLog.clear();
        deliver(new Intent("com.google.firebase.INSTANCE_ID_EVENT").putExtra("token", "tok-1"));
        // Checked before idling: the token is stored while the service handles the event, while
        // the broadcast and the subscription wait for the looper.
        assertEquals("tok-1", app.getSharedPreferences("ah_firebase", 0).getString("regId", null));
        shadowOf(getMainLooper()).idle();
        assertEquals(Collections.singletonList("tok-1"), tokens);
        assertEquals(Collections.singleton("global"), FirebaseMessaging.getInstance().getTopics());
        assertTrue(logged("Firebase reg id: set"));
        LocalBroadcastManager.getInstance(app).unregisterReceiver(tokenReceiver);
    }

    /**
     * Foreground: data and notification messages go out as local broadcasts with the sound, no tray entry; a message
     * with both parts goes out once.
     */
    @Test
    public void foregroundMessageIsBroadcastWithSound() throws Exception {
        // Foreground importance makes the message service broadcast instead of posting to the
        // tray.
        setImportance(ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND);
        List<ShadowMediaPlayer> players = new ArrayList<>();
        // Every data source gets an empty MediaInfo so the shadow player accepts any sound, and
        // each created player is collected, one expected per message.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo());
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(shadow));
        ((AudioManager) app.getSystemService(Context.AUDIO_SERVICE)).setStreamVolume(AudioManager.STREAM_RING, 5, 0);

        deliver(message("T", "M", "http://x/y.png"));
        deliver(new Intent("com.google.firebase.MESSAGING_EVENT").putExtra("gcm.notification.body", "Body"));
        // A message with both parts gives one broadcast: its title and image come from the data
        // part, but its message is the notification body "Body2".
        deliver(message("T2", "M2", "http://x/z.png").putExtra("gcm.notification.body", "Body2"));
        shadowOf(getMainLooper()).idle();
        assertEquals(3, pushes.size());
        assertEquals("T|M|http://x/y.png", extras(pushes.get(0)));
        // A notification-only message has no title or imageUrl extra, so extras() joins them as
        // the text "null".
        assertEquals("null|Body|null", extras(pushes.get(1)));
        assertEquals("T2|Body2|http://x/z.png", extras(pushes.get(2)));
        assertEquals(3, players.size());
        for (ShadowMediaPlayer player : players) {
            // Every collected player has reached STARTED.
            assertEquals(ShadowMediaPlayer.State.STARTED, player.getState());
        }
        assertTrue(shadowOf(notifications).getAllNotifications().isEmpty());
    }

    /** Background: a tray notification (big picture with an image) whose tap opens the main screen, which clears it. */
    @Test
    public void backgroundMessagePostsNotificationOpeningMainScreen() throws Exception {
        // Background importance takes the tray path instead of a broadcast.
        setImportance(ActivityManager.RunningAppProcessInfo.IMPORTANCE_BACKGROUND);
        // An empty image gives a plain notification; the first is posted with id 100 and the next
        // with 101, as the two lookups expect.
        deliver(message("T", "Plain", ""));
        Notification plain = shadowOf(notifications).getNotification(100);
        assertEquals("Plain", plain.extras.getString(Notification.EXTRA_TEXT));
        assertNull(plain.extras.get(Notification.EXTRA_PICTURE));

        String image = server.baseUrl() + "images/x.png";
        deliver(message("T", "Pic", image));
        Notification pic = shadowOf(notifications).getNotification(101);
        assertNotNull(pic.extras.get(Notification.EXTRA_PICTURE));
        shadowOf(getMainLooper()).idle();
        // Nothing is broadcast on the background path.
        assertTrue(pushes.isEmpty());

        // The saved intent of the tap carries the same title, message and image extras as the
        // message.
        Intent tap = shadowOf(pic.contentIntent).getSavedIntent();
        assertEquals(F_MainActivity.class.getName(), tap.getComponent().getClassName());
        assertEquals("T|Pic|" + image, extras(tap));
        // Opening the main screen from the tap removes every notification.
        AppRun.open(tap);
        assertTrue(shadowOf(notifications).getAllNotifications().isEmpty());
    }

    /** App start: OneSignal reports the missing Play services and completes its init with both handlers. */
    @Test
    public void oneSignalInitGoesOnWithoutPlayServices() throws Exception {
        // Robolectric creates the manifest's Application before each test, so OneSignal's start-up
        // has already run and logged.
        assertTrue(logged("Google Play services"));
        // initDone is a private static field, read with a null receiver.
        Field done = OneSignal.class.getDeclaredField("initDone");
        done.setAccessible(true);
        assertTrue(done.getBoolean(null));
        assertEquals(app, MyApplication.getAppContext());
    }

    /**
     * A OneSignal push through GCM: the extender shows it with the large icon and colour, its data is logged, a tap
     * opens the screen its data names, each action button shows its toast.
     */
    @Test
    public void oneSignalNotificationIsExtendedLoggedAndOpened() throws Exception {
        // The "activityToBeOpened" value "AnotherActivity" should lead to MyDownloadActivity on
        // tap.
        JSONObject data = new JSONObject().put("activityToBeOpened", "AnotherActivity").put("customkey", "v");
        // Each button has an id under "i" and a label under "n".
        JSONArray buttons = new JSONArray().put(new JSONObject().put("i", "ActionOne").put("n", "One"))
                .put(new JSONObject().put("i", "ActionTwo").put("n", "Two"));
        // The category and package are set to the app so the manifest's GCM receiver matches;
        // "custom" holds the notification id and the data.
        app.sendOrderedBroadcast(new Intent("com.google.android.c2dm.intent.RECEIVE").addCategory(app.getPackageName())
                .setPackage(app.getPackageName()).putExtra("alert", "Hello").putExtra("o", buttons.toString())
                .putExtra("custom", new JSONObject().put("i", "gcm-1").put("a", data).toString()), null);
        shadowOf(getMainLooper()).idle();
        AlarmManager alarms = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
        // The receiver hands its work on through an alarm, and the alarm's saved intent is run
        // through deliver, as the firing alarm would.
        deliver(shadowOf(shadowOf(alarms).getNextScheduledAlarm().operation).getSavedIntent());
        // idleUntil keeps running the looper until both the log line and the notification appear.
        AppRun.idleUntil(() -> logged("customkey set with value: v")
                && !shadowOf(notifications).getAllNotifications().isEmpty());
        Notification shown = shadowOf(notifications).getAllNotifications().get(0);
        assertEquals("Hello", shown.extras.getString(Notification.EXTRA_TEXT));
        // Colour and large icon come from the extender.
        assertEquals(0xFF0000FF, shown.color);
        assertNotNull(shown.getLargeIcon());

        tap(shown.contentIntent);
        assertEquals(Collections.singletonList(MyDownloadActivity.class.getName()), started());
        // i = 0 taps "ActionOne" and i = 1 taps "ActionTwo"; each toast names the button's id.
        for (int i = 0; i < 2; i++) {
            tap(shown.actions[i].actionIntent);
            assertEquals("Action" + (i == 0 ? "One" : "Two") + " Button was pressed", ShadowToast.getTextOfLatestToast());
        }
    }

    /** Opening: "AnotherActivity" and "MainActivity" open their screens, any other value opens none. */
    @Test
    public void openedNotificationOpensTheNamedScreen() throws Exception {
        // Each row pairs the data value with the screen it should open, or null for none.
        String[][] cases = {{"AnotherActivity", MyDownloadActivity.class.getName()},
                {"MainActivity", F_MainActivity.class.getName()}, {"Other", null}};
        for (String[] c : cases) {
            // Every case has its own notification id, "open-" followed by the value.
            JSONObject custom = new JSONObject().put("i", "open-" + c[0])
                    .put("a", new JSONObject().put("activityToBeOpened", c[0]));
            OneSignal.handleNotificationOpen(app,
                    new JSONArray().put(new JSONObject().put("alert", "Hi").put("custom", custom.toString())), false);
            shadowOf(getMainLooper()).idle();
            // started() drains the queue, so each case sees only its own starts, an empty list for
            // "Other".
            assertEquals(c[1] == null ? Collections.emptyList() : Collections.singletonList(c[1]), started());
        }
    }

    /** Hands an event intent to the service the manifest registers for its action, as the system would. */
    @SuppressWarnings("unchecked")
    private void deliver(Intent event) throws Exception {
        // Setting the package makes the lookup match only this app's services; resolveService
        // returns null when none matches, and the test then fails on the field access.
        String name = app.getPackageManager().resolveService(event.setPackage(app.getPackageName()), 0).serviceInfo.name;
        // onCreate and then onStartCommand (flags 0, start id 1) run synchronously with the event
        // intent.
        Robolectric.buildService((Class<? extends Service>) Class.forName(name), event).create().startCommand(0, 1);
    }

    /** Taps a OneSignal PendingIntent: its broadcast goes to NotificationOpenedReceiver. */
    private void tap(PendingIntent pending) {
        Intent intent = shadowOf(pending).getSavedIntent();
        // A tap must reach NotificationOpenedReceiver, which is then called directly, followed by
        // an idle so its posted work runs.
        assertEquals(NotificationOpenedReceiver.class.getName(), intent.getComponent().getClassName());
        new NotificationOpenedReceiver().onReceive(app, intent);
        shadowOf(getMainLooper()).idle();
    }

    private static Intent message(String title, String message, String image) {
        // A data message, with a fixed timestamp extra.
        return new Intent("com.google.firebase.MESSAGING_EVENT").putExtra("title", title).putExtra("message", message)
                .putExtra("image", image).putExtra("timestamp", "2018-01-02 03:04:05");
    }

    private static String extras(Intent intent) {
        // Parts are joined with "|", and a missing extra shows as "null".
        return intent.getStringExtra("title") + "|" + intent.getStringExtra("message") + "|"
                + intent.getStringExtra("imageUrl");
    }

    private void setImportance(int importance) {
        // The process list is replaced by a single entry for this package with pid 1.
        ActivityManager.RunningAppProcessInfo process = new ActivityManager.RunningAppProcessInfo(
                app.getPackageName(), 1, new String[]{app.getPackageName()});
        process.importance = importance;
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE))
                .setProcesses(Collections.singletonList(process));
    }

    /** The screens started since the last call. */
    private List<String> started() {
        List<String> names = new ArrayList<>();
        // getNextStartedActivity removes each intent it returns, so the loop empties the queue
        // until null.
        for (Intent next; (next = shadowOf(app).getNextStartedActivity()) != null; ) {
            names.add(next.getComponent().getClassName());
        }
        return names;
    }

    private static boolean logged(String text) {
        for (ShadowLog.LogItem item : ShadowLog.getLogs()) {
            // Entries with a null message are skipped, and a match is any substring.
            if (item.msg != null && item.msg.contains(text)) {
                return true;
            }
        }
        return false;
    }
}
