package com.oplus.scanner.ui.translate.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;

/** The photo translation's limiter: one task runs, one waits, a newer one replaces the waiting one. */
@RunWith(RobolectricTestRunner.class)
public class RateLimitManagerTest {

    private static Thread submit(RateLimitManager manager, String value, CountDownLatch gate,
                                 AtomicReference<Object> out, CountDownLatch done) {
        Thread t = new Thread(() -> {
            out.set(manager.execute(() -> {
                try {
                    gate.await(5, TimeUnit.SECONDS);
                } catch (InterruptedException ignored) {
                }
                return value;
            }));
            done.countDown();
        });
        t.start();
        return t;
    }

    @Test
    public void aNewerWaitingTaskReplacesTheOlderOneWhichGetsNull() throws Exception {
        RateLimitManager manager = new RateLimitManager();
        CountDownLatch gate = new CountDownLatch(1);
        CountDownLatch done = new CountDownLatch(3);
        AtomicReference<Object> first = new AtomicReference<>("unset");
        AtomicReference<Object> second = new AtomicReference<>("unset");
        AtomicReference<Object> third = new AtomicReference<>("unset");

        submit(manager, "first", gate, first, done);
        Thread.sleep(200);
        submit(manager, "second", gate, second, done);
        Thread.sleep(200);
        submit(manager, "third", gate, third, done);
        Thread.sleep(200);
        gate.countDown();

        done.await(10, TimeUnit.SECONDS);
        assertEquals("first", first.get());
        assertNull(second.get());
        assertEquals("third", third.get());
    }

    @Test
    public void aFailingTaskGivesNull() {
        RateLimitManager manager = new RateLimitManager();
        assertNull(manager.execute(() -> {
            throw new IllegalStateException("engine gone");
        }));
        assertEquals("ok", manager.execute(() -> "ok"));
    }
}
