/*
 * Keeps the corner overlay running as a long-lived service. onCreate builds the screen, corner,
 * foreground and notification helpers, registers one receiver for screen on and off plus the app's
 * own screen-change and foreground-package broadcasts, enters the foreground with notification id
 * 707 and starts the two-minute alarm chain. The receiver routes each broadcast: screen on starts
 * foreground watching and leaves the foreground state, screen off does the reverse, a decor change
 * reapplies corner settings, and a package change retags the corners. onDestroy tears these pieces
 * down again.
 */
package com.cydera.cornerfly.service;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.os.Binder;
import android.os.Build;
import android.os.IBinder;
import android.support.v4.content.ContextCompat;
import android.util.Log;

import com.crashlytics.android.Crashlytics;
import com.cydera.cornerfly.overlay.CornerManager;
import com.cydera.cornerfly.manager.AlarmScheduler;
import com.cydera.cornerfly.manager.ForegroundMonitor;
import com.cydera.cornerfly.manager.NotificationController;
import com.cydera.cornerfly.manager.ScreenMonitor;

public class ViewService extends Service {

    /**
     * Fires every 120000 ms (two minutes). The ALARM branch of onStartCommand schedules the next
     * one, so the chain runs only while the service keeps getting that action. onDestroy cancels
     * the pending one, so a stopped service stays stopped.
     */
    private static final AlarmScheduler.AlarmTask alarmRequest = new AlarmScheduler.AlarmTask()
            .setAction("com.cydera.cornerfly.ALARM")
            .setDelayMs(120000L)
            .setType(AlarmScheduler.AlarmTask.AlarmType.SERVICE)
            .setTarget(ViewService.class);

    private final IBinder binder = new LocalBinder();

    private ScreenMonitor screenMonitor;
    private CornerManager cornerManager;
    /**
     * Last decor state received with ACTION_SCREEN_CHANGE; handlePackage reuses it when retagging,
     * and it is a fresh DecorState until the first such broadcast arrives.
     */
    private ScreenMonitor.DecorState lastDecor = new ScreenMonitor.DecorState();

    private ForegroundMonitor foregroundMonitor;
    private NotificationController notificationController;

    private BroadcastReceiver screenReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent != null && intent.getAction() != null) {
                Log.i("ViewService", "onReceive() " + intent.getAction());

                switch (intent.getAction()) {
                    case Intent.ACTION_SCREEN_ON:
                        // Foreground watching runs only while the screen is on, and
                        // stopForeground(true) also removes the 707 notification.
                        foregroundMonitor.start();
                        stopForeground(true);
                        break;

                    case Intent.ACTION_SCREEN_OFF:
                        foregroundMonitor.stop();
                        // Reuses id 707, so the same notification is posted again rather than a
                        // second one.
                        startForeground(707, notificationController.buildNotification());
                        break;

                    case "com.cydera.cornerfly.ACTION_SCREEN_CHANGE": {
                        if (intent.hasExtra("com.cydera.cornerfly.EXTRA_DECOR")) {
                            // The assignment inside the call stores the new decor in lastDecor
                            // before applySettings receives it, so later package changes apply the
                            // same decor.
                            cornerManager.applySettings(getApplicationContext(),
                                    lastDecor = (ScreenMonitor.DecorState) intent.getSerializableExtra("com.cydera.cornerfly.EXTRA_DECOR"));

                        } else {
                            Log.w("ViewService", "onReceive() EXTRA_DECOR was missing.");
                        }
                        break;
                    }

                    case "com.cydera.cornerfly.ACTION_FOREGROUND":
                        if (intent.hasExtra("com.cydera.cornerfly.EXTRA_PACKAGE")) {
                            handlePackage(intent.getStringExtra("com.cydera.cornerfly.EXTRA_PACKAGE"));
                        } else {
                            Log.w("ViewService", "onReceive() EXTRA_PACKAGE was missing.");
                        }
                        break;

                }
            } else {
                Log.w("ViewService", "onReceive() intent or action was null.");
            }
        }
    };

    /**
     * ContextCompat uses startForegroundService where the platform requires it; both onCreate and
     * the START branch call startForeground, which that start mode expects.
     */
    public static void start(Context context) {
        ContextCompat.startForegroundService(context,
                new Intent(context, ViewService.class)
                        .setAction("com.cydera.cornerfly.START")
        );
    }

    /**
     * Delivers an action through plain startService; onStartCommand acts only on START, BACKGROUND
     * and ALARM and ignores any other action.
     */
    public static void sendAction(Context context, String action) {
        context.startService(new Intent(context, ViewService.class)
                .setAction(action)
        );
    }

    /**
     * Stopping leads to onDestroy, which unregisters the receiver and cancels the pending alarm.
     */
    public static void stop(Context context) {
        context.stopService(new Intent(context, ViewService.class));
    }

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        Log.i("ViewService", "onCreate()");

        screenMonitor = new ScreenMonitor(getApplicationContext());
        cornerManager = new CornerManager(getApplicationContext());

        foregroundMonitor = new ForegroundMonitor(getApplicationContext());
        notificationController = new NotificationController(getApplicationContext());

        IntentFilter screenFilter = new IntentFilter();

        screenFilter.addAction(Intent.ACTION_SCREEN_ON);
        screenFilter.addAction(Intent.ACTION_SCREEN_OFF);
        screenFilter.addAction("com.cydera.cornerfly.ACTION_SCREEN_CHANGE");
        screenFilter.addAction("com.cydera.cornerfly.ACTION_FOREGROUND");

        // From API 33 the export flag can be given. Not exported keeps the custom actions from
        // being delivered by other apps. Before that, a signature permission that only this app
        // holds does the same.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            registerReceiver(screenReceiver, screenFilter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(screenReceiver, screenFilter, getPackageName() + ".DYNAMIC_RECEIVER_NOT_EXPORTED_PERMISSION", null);
        }
        // The receiver only hears later screen changes, so watching starts here without waiting
        // for ACTION_SCREEN_ON.
        foregroundMonitor.start();

        startForeground(707, notificationController.buildNotification());
        AlarmScheduler.schedule(getApplicationContext(), alarmRequest);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Log.i("ViewService", "onStartCommand()");

        if (intent != null && intent.getAction() != null) {
            switch (intent.getAction()) {
                case "com.cydera.cornerfly.START":
                    Log.i("ViewService", "onStart()");
                    // Repeats the startForeground from onCreate with the same id, reposting the
                    // notification when the service already exists.
                    startForeground(707, notificationController.buildNotification());
                    break;

                case "com.cydera.cornerfly.BACKGROUND":
                    Log.i("ViewService", "onBackground()");
                    stopForeground(true);
                    break;

                case "com.cydera.cornerfly.ALARM": {
                    Log.i("ViewService", "onAlarm()");
                    AlarmScheduler.schedule(getApplicationContext(), alarmRequest);
                    break;
                }
            }
        }

        // The base Service result decides whether the system restarts the service after its
        // process is killed.
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        Log.i("ViewService", "onConfigurationChanged()");

        super.onConfigurationChanged(newConfig);
        // A configuration change such as rotation applies a fresh DecorState instead of lastDecor,
        // and lastDecor itself is left unchanged.
        cornerManager.applySettings(getApplicationContext(), new ScreenMonitor.DecorState());
    }

    public void handlePackage(String packageName) {
        Log.i("ViewService", "onPackage() " + packageName);

        try {
            // Analysis starts on every package broadcast, even when the name is null or empty and
            // nothing else happens.
            screenMonitor.startAnalysis();

            // Null or empty names are skipped, so the corner tag and the notification keep the
            // previous package.
            if (packageName != null && packageName.length() != 0) {
                cornerManager.setTag(packageName)
                        .applySettings(getApplicationContext(), lastDecor);

                notificationController.setForegroundPackage(packageName);
            }
        } catch (Exception e) {
            // Any exception from the helpers is reported to Crashlytics and swallowed, so one
            // failing package event does not end the receiver callback with a crash.
            Crashlytics.logException(e);
        }
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Log.i("ViewService", "onDestroy()");

        stopForeground(true);
        // Unregistering before the helpers are destroyed means no later broadcast reaches a
        // torn-down helper.
        unregisterReceiver(screenReceiver);

        screenMonitor.destroy();
        cornerManager.destroy();

        notificationController.release();
        foregroundMonitor.destroy();
        AlarmScheduler.cancel(getApplicationContext(), alarmRequest);
    }

    /**
     * Declares no members, so a bound client receives only the binder object and no reference to
     * the service.
     */
    public class LocalBinder extends Binder {
    }

}
