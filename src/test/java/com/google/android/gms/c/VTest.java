/*
 * Robolectric tests for an anonymous subclass of v whose overridden a() records the thread it runs
 * on, counts its runs and opens a latch. They move the main looper's fake clock forward and check
 * whether that override has run, how many times, and on which thread.
 */
package com.google.android.gms.c;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

@RunWith(RobolectricTestRunner.class)
public class VTest {
    /**
     * The counter checks how many runs happened; the latch lets the test wait for a run made on
     * another thread.
     */
    private final AtomicInteger runs = new AtomicInteger();
    private final CountDownLatch ran = new CountDownLatch(1);
    /**
     * Volatile because the override writes it on another thread and the test reads it afterwards.
     */
    private volatile Thread runThread;

    private final v task = new v(new ap(RuntimeEnvironment.getApplication())) {
        @Override
        public void a() {
            runThread = Thread.currentThread();
            runs.incrementAndGet();
            ran.countDown();
        }
    };

    @Test
    public void runsOnceAfterTheDelayOffTheMainThread() throws Exception {
        // Asserts no run at 400 ms of fake time and a run once 600 ms have passed, which brackets
        // the 500 passed in.
        task.a(500);
        assertTrue(task.b());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
        assertEquals(0, runs.get());

        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        assertTrue(ran.await(5, TimeUnit.SECONDS));
        // The run is asserted to happen on a thread other than the main looper's.
        assertNotSame(Looper.getMainLooper().getThread(), runThread);
        assertFalse(task.b());
        // A further second of looper time must not bring a second run: the count stays at 1.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(1, runs.get());
    }

    @Test
    public void cancelledRunsDoNotHappen() throws Exception {
        // After c(), b() is asserted false and no run may follow.
        task.a(100);
        task.c();
        assertFalse(task.b());
        task.a(100);
        // a(-1) called after a(100) must also leave b() false and let no run happen in a second of
        // looper time plus 300 ms of real waiting.
        task.a(-1);
        assertFalse(task.b());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertFalse(ran.await(300, TimeUnit.MILLISECONDS));
    }
}
