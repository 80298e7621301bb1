/*
 * Polls every second for the package in the foreground and broadcasts it to receivers inside this
 * app. The constructor picks a resolver by API level: running tasks before Lollipop, usage events
 * from Lollipop on. start creates a single-thread executor and schedules a poll task, which
 * reschedules a fresh copy of itself after each report. stop and destroy shut that executor down,
 * which ends the chain. A restart also shuts down the old executor before creating a new one.
 */
package com.cydera.cornerfly.manager;

import android.annotation.TargetApi;
import android.app.ActivityManager;
import android.app.AppOpsManager;
import android.app.usage.UsageEvents;
import android.app.usage.UsageStatsManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Process;
import android.provider.Settings;
import android.util.Log;

import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class ForegroundMonitor {

    private ForegroundResolver resolver;
    private Runnable pollTask;
    private Context context;
    private ScheduledExecutorService executor;
    private Long intervalMs = 1000L;

    public ForegroundMonitor(Context context) {
        this.context = context;
        this.resolver = Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP ? new TaskResolver() : new UsageStatsResolver();
    }

    public ForegroundMonitor start() {
        // Restarting shuts down the previous executor, so its chain of polls stops and only one
        // chain runs.
        if (executor != null) {
            executor.shutdownNow();
            executor = null;
        }
        executor = new ScheduledThreadPoolExecutor(1);
        pollTask = createPollTask(executor);
        // The first report comes one interval after start, not at once.
        executor.schedule(pollTask, intervalMs, TimeUnit.MILLISECONDS);
        return this;
    }

    public ForegroundMonitor stop() {
        if (executor != null) {
            executor.shutdownNow();
            executor = null;
        }
        pollTask = null;
        return this;
    }

    public void destroy() {
        stop();
        // After destroy, a poll already running sees a null context and neither reports nor
        // reschedules.
        executor = null;
        context = null;
    }

    // Reports the foreground package and reschedules itself on its own executor while a context is
    // set and that executor is not shut down, so a restart or stop during a poll ends this chain.
    private Runnable createPollTask(final ScheduledExecutorService executor) {
        return new Runnable() {
            @Override
            public void run() {
                if (context != null) {
                    reportForeground(context);
                    if (!executor.isShutdown())
                        executor.schedule(createPollTask(executor), intervalMs, TimeUnit.MILLISECONDS);
                }
            }
        };
    }

    private void reportForeground(Context context) {
        String packageName = resolver.resolveForeground(context);
        // A null package is still logged and broadcast, so receivers can get a null extra.
        if (packageName == null) Log.w("Activities", "foreground() package was null.");
        Log.i("Activities", "foreground() package was " + packageName);
        // setPackage limits delivery to receivers in this app.
        context.sendBroadcast(new Intent("com.cydera.cornerfly.ACTION_FOREGROUND")
                .setPackage(context.getPackageName())
                .putExtra("com.cydera.cornerfly.EXTRA_PACKAGE", packageName));
    }

    public static class TaskResolver implements ForegroundResolver {
        @Override
        public String resolveForeground(Context context) {
            String packageName = null;
            ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
            if (activityManager == null) {
                Log.w("PreLollipop", "getForeground() manager was null.");
            } else {
                String packageClass = activityManager.getRunningTasks(1).get(0).topActivity.getPackageName();
                PackageInfo packageInfo;
                try {
                    // The top activity's package is looked up to reach its application info. An
                    // unknown package logs the trace and returns null.
                    packageInfo = context.getPackageManager().getPackageInfo(packageClass, 0);
                } catch (PackageManager.NameNotFoundException e) {
                    e.printStackTrace();
                    return packageName;
                }
                packageName = packageInfo == null ? null : packageInfo.applicationInfo.packageName;
            }
            return packageName;
        }
    }

    public static class UsageStatsResolver implements ForegroundResolver {
        public static boolean hasUsageAccess(Context context) {
            AppOpsManager appOpsManager = (AppOpsManager) context.getSystemService(Context.APP_OPS_SERVICE);
            if (appOpsManager == null) {
                Log.w("PostLollipop", "permission() ops was null.");
                return false;
            }
            // Usage access is granted through app ops. Only MODE_ALLOWED counts as access here,
            // and every other mode returns false.
            int mode = appOpsManager.checkOpNoThrow(AppOpsManager.OPSTR_GET_USAGE_STATS, Process.myUid(), context.getPackageName());
            return mode == AppOpsManager.MODE_ALLOWED;
        }

        @TargetApi(Build.VERSION_CODES.LOLLIPOP)
        public static void openUsageAccessSettings(Context context) {
            // Opens the system settings screen where the user grants usage access.
            context.startActivity(new Intent(Settings.ACTION_USAGE_ACCESS_SETTINGS));
        }

        @TargetApi(Build.VERSION_CODES.LOLLIPOP)
        @Override
        public String resolveForeground(Context context) {
            String packageName = null;
            if (!hasUsageAccess(context)) {
                Log.w("PostLollipop", "getForeground() permission is missing.");
                return packageName;
            }
            long now = System.currentTimeMillis();
            UsageStatsManager usageStatsManager = (UsageStatsManager) context.getSystemService(Context.USAGE_STATS_SERVICE);
            if (usageStatsManager == null) {
                Log.w("PostLollipop", "getForeground() manager was null.");
            } else {
                // Reads the last hour of events, since 1000 * 60 * 60 = 3,600,000 ms.
                UsageEvents events = usageStatsManager.queryEvents(now - 1000 * 60 * 60, now);
                // One Event object is reused and refilled for every event read.
                UsageEvents.Event event = new UsageEvents.Event();
                // Each MOVE_TO_FOREGROUND overwrites the result, so the last one in the window
                // wins. If the hour holds none, the result stays null.
                while (events.hasNextEvent()) {
                    events.getNextEvent(event);
                    if (event.getEventType() != UsageEvents.Event.MOVE_TO_FOREGROUND) continue;
                    packageName = event.getPackageName();
                }
            }
            return packageName;
        }
    }

    /**
     * Implemented by both resolvers. Either may return null when no package can be found.
     */
    public interface ForegroundResolver {
        String resolveForeground(Context context);
    }
}
