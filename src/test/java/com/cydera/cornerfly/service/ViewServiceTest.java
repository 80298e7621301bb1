/*
 * Runs ViewService as it runs after ViewService.start, with both grants set and a maps app
 * installed, and checks it through Robolectric's window, notification and alarm shadows. Corner
 * windows are found as BaseOverlay.RootLayout views and told apart by gravity, and a corner's
 * colour is read by reflection from its Shape's paint. Changes reach the service through stored
 * preferences or broadcasts to this package, and each is followed by settle, which runs the main
 * looper for 2 seconds so the service has reacted before the asserts. Foreground polling runs on
 * its own thread, so bringMapsToFront also waits in real time.
 */
package com.cydera.cornerfly.service;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.usage.UsageEvents;
import android.app.usage.UsageStatsManager;
import android.content.Context;
import android.content.Intent;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;

import com.cydera.cornerfly.Grants;
import com.cydera.cornerfly.NavigationBar;
import com.cydera.cornerfly.R;
import com.cydera.cornerfly.activity.ApplicationsTest;
import com.cydera.cornerfly.manager.ScreenMonitor;
import com.cydera.cornerfly.overlay.base.BaseOverlay;
import com.cydera.cornerfly.prefs.PrefsBase;
import com.cydera.cornerfly.system.DimensionUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowUsageStatsManager;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ViewServiceTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private final PrefsBase.CornerSettings prefs = new PrefsBase.CornerSettings(app);
    private final PrefsBase.AppSettings apps = new PrefsBase.AppSettings(app);
    private ServiceController<ViewService> controller;

    @Before
    public void start() {
        Grants.set(true, true);
        // Installed so the package has a label; the notification title later reads "Corners in
        // Maps".
        ApplicationsTest.installMaps(app);
        // As Settings starts it.
        ViewService.start(app);
        // Builds the service with the intent ViewService.start handed to the system, then runs its
        // start command with id 1; later start commands use ids 2 to 5.
        controller = Robolectric.buildService(ViewService.class, shadowOf(app).getNextStartedService()).create().startCommand(0, 1);
        settle();
    }

    @After
    public void stop() throws Exception {
        controller.destroy();
        NavigationBar.set(null);
    }

    private static void settle() {
        // Runs the main-looper tasks due in the next 2 seconds of looper time.
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
    }

    /** The corner overlays on the window manager, by gravity. */
    private static List<View> corners() {
        List<View> corners = new ArrayList<>();
        // The shadow lists every view added to the window manager; views other than corner roots
        // are left out.
        for (View view : ((ShadowWindowManagerImpl) Shadow.extract(RuntimeEnvironment.getApplication().getSystemService(Context.WINDOW_SERVICE))).getViews()) {
            if (view instanceof BaseOverlay.RootLayout) corners.add(view);
        }
        return corners;
    }

    private static View corner(int gravity) {
        for (View corner : corners()) {
            // The first corner with this gravity is returned, or null if there is none, which
            // tests use to show a corner is gone.
            if (((WindowManager.LayoutParams) corner.getLayoutParams()).gravity == gravity) return corner;
        }
        return null;
    }

    private static int color(View corner) throws Exception {
        // Reads the private field by name, so renaming it in Shape makes this throw
        // NoSuchFieldException.
        Field paint = com.cydera.cornerfly.view.Shape.class.getDeclaredField("paint");
        paint.setAccessible(true);
        return ((android.graphics.Paint) paint.get(corner.findViewById(R.id.shape))).getColor();
    }

    private void send(Intent intent) {
        // The package makes the broadcast explicit, so it is delivered only within this app.
        app.sendBroadcast(intent.setPackage(app.getPackageName()));
        settle();
    }

    private Notification notification() {
        // 707 is the id the service runs in the foreground with, as the first test asserts.
        return shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(707);
    }

    @Test
    public void showsTheSavedCornersAndFollowsEachSettingLive() throws Exception {
        assertEquals(707, shadowOf(controller.get()).getLastForegroundNotificationId());
        assertEquals(4, corners().size());
        View topStart = corner(Gravity.START | Gravity.TOP);
        // Defaults: 12 dp corners in opaque black.
        assertEquals(DimensionUtils.dpToPx(app.getResources(), 12), topStart.getLayoutParams().width);
        assertEquals(0xFF000000, color(topStart));

        // Three changes with one settle: the size also sets the height, the colour follows, and
        // turning off top start leaves 3 corners.
        prefs.setSize(20).setColor(0xFFFF0000).setTopStart(false);
        settle();
        View topEnd = corner(Gravity.END | Gravity.TOP);
        assertEquals(DimensionUtils.dpToPx(app.getResources(), 20), topEnd.getLayoutParams().height);
        assertEquals(0xFFFF0000, color(topEnd));
        assertNull(corner(Gravity.START | Gravity.TOP));
        assertEquals(3, corners().size());

        prefs.setEnabled(false);
        settle();
        // The global switch off removes every corner window.
        assertEquals(0, corners().size());
    }

    @Test
    public void fullscreenHidesTheCornersUnlessAllowedAndDetectionOffCountsBothBarsShown() {
        ScreenMonitor.DecorState fullscreen = new ScreenMonitor.DecorState();
        fullscreen.statusBarVisible = false;
        fullscreen.navBarVisible = false;
        Intent change = new Intent("com.cydera.cornerfly.ACTION_SCREEN_CHANGE").putExtra("com.cydera.cornerfly.EXTRA_DECOR", fullscreen);

        // Fullscreen is allowed by default, so all 4 corners stay.
        send(change);
        assertEquals(4, corners().size());

        prefs.setFullscreen(false);
        send(change);
        // With fullscreen not allowed, the same decor hides all corners.
        assertEquals(0, corners().size());

        // With detection off both bars count as shown, so the corners return after a settle alone,
        // with no new broadcast.
        prefs.setFullscreenDetection(false);
        settle();
        assertEquals(4, corners().size());
    }

    /** A usage event puts Maps in front; the monitor polls once a second on its own thread. */
    private void bringMapsToFront() throws Exception {
        shadowOf((UsageStatsManager) app.getSystemService(Context.USAGE_STATS_SERVICE)).addEvent(
                ShadowUsageStatsManager.EventBuilder.buildEvent().setPackage("com.example.maps")
                        .setTimeStamp(System.currentTimeMillis() - 1000).setEventType(UsageEvents.Event.MOVE_TO_FOREGROUND).build());
        // Waits up to 50 × 100 ms, 5 s of real time, for the polling thread; each pass settles so
        // what the poll sent is handled on the main looper. If the title never matches, the loop
        // just ends and the caller's asserts fail.
        for (int i = 0; i < 50 && !"Corners in Maps".equals(notification().extras.getString(Notification.EXTRA_TITLE)); i++) {
            Thread.sleep(100);
            settle();
        }
        // Runs the bar check that the last poll posted, which may have come at the end of a settle.
        settle();
    }

    @Test
    public void theAppInFrontIsReadFromUsageEventsItsSettingsApplyAndTheNotificationNamesIt() throws Exception {
        NavigationBar.set(true);
        // Corners turned off for maps, so none may show once it is in front.
        apps.setEnabled("com.example.maps", false);
        bringMapsToFront();
        assertEquals("Corners in Maps", notification().extras.getString(Notification.EXTRA_TITLE));
        // Three buttons: status bar, navigation bar and enable, as the labels test shows.
        assertEquals(3, notification().actions.length);
        assertEquals(0, corners().size());
    }

    @Test
    public void theDetectedDecorOutlastsTheNextForegroundPoll() throws Exception {
        // Fullscreen not allowed, so a decor with both bars hidden must hide the corners.
        prefs.setFullscreen(false);
        bringMapsToFront();
        ScreenMonitor.DecorState decor = new ScreenMonitor.DecorState();
        decor.statusBarVisible = false;
        decor.navBarVisible = false;
        send(new Intent("com.cydera.cornerfly.ACTION_SCREEN_CHANGE").putExtra("com.cydera.cornerfly.EXTRA_DECOR", decor));
        // Two real seconds give the once-a-second foreground poll time to run again; the corners
        // must stay hidden, so the poll may not reset the detected decor.
        Thread.sleep(2000);
        settle();
        assertEquals(0, corners().size());

        // Only the status bar hidden is not fullscreen, so the corners return, and the top start
        // corner sits at the edge with y 0.
        decor.navBarVisible = true;
        send(new Intent("com.cydera.cornerfly.ACTION_SCREEN_CHANGE").putExtra("com.cydera.cornerfly.EXTRA_DECOR", decor));
        Thread.sleep(2000);
        settle();
        assertEquals(0, ((WindowManager.LayoutParams) corner(Gravity.START | Gravity.TOP).getLayoutParams()).y);
    }

    @Test
    public void notificationButtonsFlipTheAppsSettingsAndTheLabelsFollow() throws Exception {
        NavigationBar.set(true);
        // Names the app in front directly, with no usage events.
        send(new Intent("com.cydera.cornerfly.ACTION_FOREGROUND").putExtra("com.cydera.cornerfly.EXTRA_PACKAGE", "com.example.maps"));
        // Each label names what a tap switches to: maps is over the status bar by default, so the
        // button reads "Below status bar".
        assertEquals("Below status bar", "" + notification().actions[0].title);
        assertEquals("Over navigation bar", "" + notification().actions[1].title);
        assertEquals("Disable", "" + notification().actions[2].title);

        // Sends each button's intent once, flipping all three settings.
        for (int i = 0; i < 3; i++) notification().actions[i].actionIntent.send();
        settle();
        assertFalse(apps.isOverlayStatusBar("com.example.maps"));
        assertTrue(apps.isOverlayNavBar("com.example.maps"));
        assertFalse(apps.isEnabled("com.example.maps"));
        // The labels flip with the settings.
        assertEquals("Over status bar", "" + notification().actions[0].title);
        assertEquals("Above navigation bar", "" + notification().actions[1].title);
        assertEquals("Enable", "" + notification().actions[2].title);

        prefs.setNotification(false);
        settle();
        // With notifications off, notification 707 is gone.
        assertNull(notification());
    }

    @Test
    public void screenAndServiceActionsMoveItInAndOutOfTheForegroundAndTheAlarmRepeats() {
        ViewService service = controller.get();
        // Screen on is expected to take the service out of the foreground and screen off to put it
        // back.
        send(new Intent(Intent.ACTION_SCREEN_ON));
        assertTrue(shadowOf(service).isForegroundStopped());
        send(new Intent(Intent.ACTION_SCREEN_OFF));
        assertFalse(shadowOf(service).isForegroundStopped());

        // The BACKGROUND action leaves the foreground and START returns to it.
        controller.withIntent(new Intent("com.cydera.cornerfly.BACKGROUND")).startCommand(0, 2);
        assertTrue(shadowOf(service).isForegroundStopped());
        controller.withIntent(new Intent("com.cydera.cornerfly.START")).startCommand(0, 3);
        assertFalse(shadowOf(service).isForegroundStopped());

        ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
        // Removes the alarm already scheduled, since getNextScheduledAlarm takes it off the list,
        // so the next read is the one the ALARM command sets.
        alarms.getNextScheduledAlarm();
        long now = System.currentTimeMillis();
        controller.withIntent(new Intent("com.cydera.cornerfly.ALARM")).startCommand(0, 4);
        ShadowAlarmManager.ScheduledAlarm alarm = alarms.getNextScheduledAlarm();
        // 120000 ms, 2 minutes ahead, with 1 s allowed for the time taken.
        assertEquals(120000, alarm.triggerAtTime - now, 1000);
        assertEquals("com.cydera.cornerfly.ALARM", shadowOf(alarm.operation).getSavedIntent().getAction());
        // The alarm starts this service with the ALARM action, which schedules the next, so it
        // repeats.
        assertTrue(shadowOf(alarm.operation).isService());

        // Stopping the service cancels the pending alarm, so that can't start it again.
        controller.withIntent(new Intent("com.cydera.cornerfly.ALARM")).startCommand(0, 5);
        controller.destroy();
        assertNull(alarms.peekNextScheduledAlarm());
        // A new service for @After to destroy, since this one is already destroyed.
        controller = Robolectric.buildService(ViewService.class).create();
    }
}
