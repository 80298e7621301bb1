/*
 * Runs ScreenMonitor's analysis under Robolectric and records what it broadcasts. A receiver on
 * the application catches each screen-change broadcast and keeps the text of its decor extra. The
 * first analysis is expected to report the status bar hidden and the navigation bar shown. A
 * second analysis of the same screen is expected to broadcast nothing, since only changes are
 * sent.
 */
package com.cydera.cornerfly.manager;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class ScreenMonitorTest {

    @Test
    public void aTopCornerViewAtTheScreenEdgeReadsAsAHiddenStatusBarAndOnlyChangesAreSent() {
        Application app = RuntimeEnvironment.getApplication();
        final List<String> sent = new ArrayList<>();
        app.registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // Prefixing "" turns the extra into its toString text, or "null" if it is missing,
                // so the list compares as one string.
                sent.add("" + intent.getSerializableExtra("com.cydera.cornerfly.EXTRA_DECOR"));
            }
        }, new IntentFilter("com.cydera.cornerfly.ACTION_SCREEN_CHANGE"));

        // The emulated windows all sit at the screen's top left.
        ScreenMonitor monitor = new ScreenMonitor(app);
        monitor.startAnalysis();
        // Runs the main-looper tasks due in the next 300 ms; the broadcast is expected to have
        // arrived within that time.
        ShadowLooper.idleMainLooper(300, TimeUnit.MILLISECONDS);
        assertEquals("[Decor{statusbar=false, navbar=true}]", sent.toString());

        monitor.startAnalysis();
        ShadowLooper.idleMainLooper(300, TimeUnit.MILLISECONDS);
        // Still one entry: the same decor found twice gives no second broadcast.
        assertEquals(1, sent.size());
        monitor.destroy();
    }
}
