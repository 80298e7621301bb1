/*
 * Schedules and cancels one-shot wall-clock alarms that either send a broadcast or start a
 * service. Callers build an AlarmTask with a delay, action, type and target, then pass it to
 * schedule or cancel. The request code is the hash of the action string, so the action identifies
 * the alarm. Scheduling again with the same action, type and target updates the existing pending
 * intent and replaces its alarm. cancel finds that alarm from the same three values.
 */
package com.cydera.cornerfly.manager;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import java.io.Serializable;
import java.util.HashMap;

public class AlarmScheduler {

    public static void schedule(Context context, AlarmTask task) {
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        if (alarmManager == null) {
            Log.w("Alarms", "set() manager was null.");
            return;
        }
        PendingIntent pendingIntent = null;

        // task.type must be set: a switch on a null enum throws a NullPointerException here.
        switch (task.type) {
            case BROADCAST:
                Intent broadcastIntent = new Intent(context, task.target);
                broadcastIntent.setAction(task.action);
                // Extras are copied one by one as Serializable values into the intent.
                for (String key : task.extras.keySet()) {
                    broadcastIntent.putExtra(key, task.extras.get(key));
                }
                pendingIntent = PendingIntent.getBroadcast(context, task.requestCode(), broadcastIntent, PendingIntent.FLAG_UPDATE_CURRENT);
                break;
            case SERVICE:
                Intent serviceIntent = new Intent(context, task.target);
                serviceIntent.setAction(task.action);
                for (String key : task.extras.keySet()) {
                    serviceIntent.putExtra(key, task.extras.get(key));
                }
                pendingIntent = PendingIntent.getService(context, task.requestCode(), serviceIntent, PendingIntent.FLAG_UPDATE_CURRENT);
                break;
        }

        if (pendingIntent == null) {
            Log.w("Alarms", "set() pending was null.");
            return;
        }

        // RTC counts wall-clock time and does not wake a sleeping device. delayMs must be set, or
        // unboxing it throws. Example: a delayMs of 5000 fires about five seconds after this call.
        alarmManager.set(AlarmManager.RTC, System.currentTimeMillis() + task.delayMs, pendingIntent);
    }

    /**
     * Cancels the alarm that schedule set for the same action, type and target.
     */
    public static void cancel(Context context, AlarmTask task) {
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        if (alarmManager == null) {
            Log.w("Alarms", "cancel() manager was null.");
            return;
        }
        // No extras are added here, because PendingIntent matching ignores extras. This intent
        // still matches the one schedule built from the same action, target and request code.
        Intent intent = new Intent(context, task.target).setAction(task.action);
        alarmManager.cancel(task.type == AlarmTask.AlarmType.SERVICE
                ? PendingIntent.getService(context, task.requestCode(), intent, PendingIntent.FLAG_UPDATE_CURRENT)
                : PendingIntent.getBroadcast(context, task.requestCode(), intent, PendingIntent.FLAG_UPDATE_CURRENT));
    }

    public static class AlarmTask {

        private HashMap<String, Serializable> extras = new HashMap<>();
        private Long delayMs;
        private AlarmType type;
        private String action;
        private Class target;

        public AlarmTask setDelayMs(Long delayMs) {
            this.delayMs = delayMs;
            return this;
        }

        public AlarmTask setAction(String action) {
            this.action = action;
            return this;
        }

        public AlarmTask setType(AlarmType type) {
            this.type = type;
            return this;
        }

        public AlarmTask setTarget(Class target) {
            this.target = target;
            return this;
        }

        /**
         * Tasks with equal action strings share a code and so share one alarm. action must be
         * non-null, or hashCode throws.
         */
        public Integer requestCode() {
            return this.action.hashCode();
        }

        public enum AlarmType {
            SERVICE,
            BROADCAST
        }
    }
}
