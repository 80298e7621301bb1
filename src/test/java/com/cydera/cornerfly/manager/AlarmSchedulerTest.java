/*
 * Checks that AlarmScheduler.schedule turns an AlarmTask into an alarm whose PendingIntent matches
 * the task's type, broadcast or service, and uses the action's hashCode as its request code. The
 * broadcast alarm's intent also names ViewService explicitly. Each schedule is read back right
 * away through the shadow AlarmManager.
 */
package com.cydera.cornerfly.manager;

import android.app.AlarmManager;
import android.app.Application;
import android.content.Context;

import com.cydera.cornerfly.service.ViewService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowPendingIntent;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class AlarmSchedulerTest {

    @Test
    public void theAlarmTargetsItsClassWithARequestCodeFromTheAction() {
        Application app = RuntimeEnvironment.getApplication();
        ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));

        AlarmScheduler.schedule(app, new AlarmScheduler.AlarmTask().setAction("PING").setDelayMs(5000L)
                .setType(AlarmScheduler.AlarmTask.AlarmType.BROADCAST).setTarget(ViewService.class));
        // getNextScheduledAlarm removes the alarm it returns, so the second read below gets the
        // WAKE alarm rather than PING again.
        ShadowPendingIntent broadcast = shadowOf(alarms.getNextScheduledAlarm().operation);
        assertTrue(broadcast.isBroadcast());
        // For "PING", hashCode works out as ((80·31+73)·31+78)·31+71 = 2455922; two tasks with the
        // same action get the same request code.
        assertEquals("PING".hashCode(), broadcast.getRequestCode());
        assertEquals(ViewService.class.getName(), broadcast.getSavedIntent().getComponent().getClassName());

        AlarmScheduler.schedule(app, new AlarmScheduler.AlarmTask().setAction("WAKE").setDelayMs(5000L)
                .setType(AlarmScheduler.AlarmTask.AlarmType.SERVICE).setTarget(ViewService.class));
        ShadowPendingIntent service = shadowOf(alarms.getNextScheduledAlarm().operation);
        assertTrue(service.isService());
        assertEquals("WAKE".hashCode(), service.getRequestCode());
    }
}
