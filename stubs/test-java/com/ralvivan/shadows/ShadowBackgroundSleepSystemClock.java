/*
 * Stand-in (Robolectric shadow) for the device clock's SystemClock.sleep() on background threads.
 * Robolectric's paused clock makes sleep() only move the fake clock forward, so a worker that
 * retries "every minute" or "every second" (FunctionReporter's sender, the barcode power-down
 * attach loop, CountedLock's back-off) spins and races the clock of every other test. Here a
 * background thread really sleeps, then moves the clock by the same amount; the test's main
 * thread keeps Robolectric's behaviour (the clock moves, nothing waits).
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

    @Implementation
    protected static void sleep(long millis) {
        Looper main = Looper.getMainLooper();
        if (main != null && main.getThread() != Thread.currentThread() && millis > 0) {
            long end = System.nanoTime() + millis * 1_000_000L;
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
        }
        ShadowPausedSystemClock.sleep(millis);
    }

    @Resetter
    public static synchronized void reset() {
        ShadowPausedSystemClock.reset();
    }
}
