/*
 * Stand-in (Robolectric shadow) for the device clock's SystemClock.sleep() on background threads.
 * Robolectric's paused clock makes sleep() only move the fake clock forward, so a worker that
 * retries "every minute" or "every second" (FunctionReporter's sender, the barcode power-down
 * attach loop, CountedLock's back-off) spins and races the clock of every other test. Here a
 * background thread really sleeps (at most MAX_REAL_MS a call, so a minute's back-off doesn't
 * stall the tests that follow), then moves the clock by as much as it waited; the test's main thread
 * keeps Robolectric's behaviour (the clock moves, nothing waits).
 */
package com.ralvivan.shadows;

import android.os.Looper;
import android.os.SystemClock;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.Resetter;
import org.robolectric.shadows.ShadowPausedSystemClock;

@Implements(value = SystemClock.class, isInAndroidSdk = false)
public class ShadowBackgroundSleepSystemClock extends ShadowPausedSystemClock {
    static final long MAX_REAL_MS = 1000;

    @Implementation
    protected static void sleep(long millis) {
        Looper main = Looper.getMainLooper();
        if (main != null && main.getThread() != Thread.currentThread() && millis > 0) {
            long end = System.nanoTime() + Math.min(millis, MAX_REAL_MS) * 1_000_000L;
            boolean interrupted = false;
            long left;
            while ((left = end - System.nanoTime()) > 0) { // like SystemClock.sleep: not interruptible
                try {
                    Thread.sleep(left / 1_000_000L, (int) (left % 1_000_000L));
                } catch (InterruptedException e) {
                    interrupted = true;
                }
            }
            if (interrupted) {
                Thread.currentThread().interrupt();
            }
            // the clock moves by the time really waited: a capped minute's back-off must not jump the clock
            // of the test running meanwhile (e.g. past PppoeFlow's 40 s dial limit)
            millis = Math.min(millis, MAX_REAL_MS);
        }
        ShadowPausedSystemClock.sleep(millis);
    }

    @Resetter
    public static synchronized void reset() {
        ShadowPausedSystemClock.reset();
    }
}
