/*
 * Tests that calling start again on a running ForegroundMonitor, while its first poll is still
 * inside sendBroadcast, leaves one polling chain and not two. The wrapped context's sendBroadcast
 * counts every broadcast and holds the first one until the main thread has called start again, so
 * the restart always lands in the middle of a poll. After a fixed wait the count tells how many
 * chains ran.
 */
package com.cydera.cornerfly.manager;

import android.content.ContextWrapper;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.atomic.AtomicInteger;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class ForegroundMonitorTest {

    @Test
    public void startingAgainDuringAPollLeavesOnePollChain() throws Exception {
        // Released by the first broadcast, so the main thread calls start again only once a poll
        // is under way.
        final CountDownLatch polling = new CountDownLatch(1);
        // Held until the second start has returned; only the first broadcast really waits on it,
        // because later ones find it already at zero.
        final CountDownLatch restarted = new CountDownLatch(1);
        final AtomicInteger polls = new AtomicInteger();
        // The first poll's broadcast waits until the monitor has been started again.
        ForegroundMonitor monitor = new ForegroundMonitor(new ContextWrapper(RuntimeEnvironment.getApplication()) {
            @Override
            public void sendBroadcast(Intent intent) {
                // Each broadcast counts as one poll here.
                polls.incrementAndGet();
                polling.countDown();
                try {
                    restarted.await();
                } catch (InterruptedException ignored) {
                }
            }
        }).start();
        // Blocks until the first poll is inside sendBroadcast.
        polling.await();
        monitor.start();
        restarted.countDown();

        // One chain polls once in the next 1500 ms; a second chain would poll once more.
        Thread.sleep(1500);
        monitor.destroy();
        // 1 for the held first poll plus 1 from the single chain in the wait; a count of 3 would
        // mean the restart added a chain.
        assertEquals(2, polls.get());
    }
}
