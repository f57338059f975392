/*
 * Runs an action on the calling thread, retrying whenever it throws InterruptedException, until a
 * deadline on SystemClock.elapsedRealtime passes. runWithTimeout holds the loop; the two UntilDone
 * helpers pass Long.MAX_VALUE and turn its checked exceptions into AssertionError. Interrupts seen
 * before or during the run are remembered and put back on the thread when the action finishes.
 */
package com.ralvivan.support.util;

import android.os.SystemClock;

import java.util.concurrent.TimeoutException;

public final class TimeoutRunner {

    /**
     * 运行，直至运行完成
     */
    public static <T> T runUntilDone(Action<T> action) {
        try {
            // With Long.MAX_VALUE the deadline sum overflows, but t_dst minus now wraps back to
            // Long.MAX_VALUE minus the elapsed time, which stays positive, so neither exception is
            // thrown.
            return runWithTimeout(action, Long.MAX_VALUE);
        } catch (InterruptedException e) {
            throw new AssertionError("should not run to here");
        } catch (TimeoutException e) {
            throw new AssertionError("should not run to here");
        }
    }

    /**
     * 运行，直至运行完成
     */
    public static void runVoidUntilDone(final VoidAction action) {
        try {
            runWithTimeout(new Action<Object>() {

                @Override
                public Object call() throws InterruptedException {
                    action.run();
                    return null;
                }
            }, Long.MAX_VALUE);
        } catch (InterruptedException e) {
            throw new AssertionError("should not run to here");
        } catch (TimeoutException e) {
            throw new AssertionError("should not run to here");
        }
    }

    /**
     * 
     * @param action
     *            要执行的动作
     * @param waitTimeByMs
     *            等待时间,单位毫秒
     * @throws InterruptedException
     *             线程被打断
     * @throws TimeoutException
     *             在限定时间内未执行完成
     * @throws RuntimeException
     *             在执行过程中抛出
     */
    public static <T> T runWithTimeout(Action<T> action, long waitTimeByMs)
            throws InterruptedException, TimeoutException {

        /**
         * 或许被打断过
         */
        boolean isCurrentThreadInterrupted = Thread.interrupted();

        // The Thread.interrupted() call above clears and records any pending interrupt so the
        // first attempt starts without it.
        final long t_src = nowMillis();

        final long t_dst = t_src + waitTimeByMs;
        while (true) {

            long gap = t_dst - nowMillis();
            // The gap exceeds the wait only if the clock reads earlier than t_src, and it is
            // capped at waitTimeByMs.
            if (gap > waitTimeByMs) {
                if (LogUtil.isDebugEnabled()) {
                    LogUtil.error("excuteInner", "waitTimeByMs error,gap:"
                            + gap + " waitTimeByMs" + waitTimeByMs);
                }
                gap = waitTimeByMs;
            }

            // The deadline is checked only before each attempt; a running call is not stopped, so
            // a slow action can return after it. A waitTimeByMs of 0 or less throws without
            // calling the action.
            if (gap > 0) {
                if (Thread.interrupted()) {
                    isCurrentThreadInterrupted = true;
                }
                try {
                    return action.call();
                } catch (InterruptedException e) {
                    if (LogUtil.isDebugEnabled()) {
                        e.printStackTrace();
                    }
                    isCurrentThreadInterrupted = true;
                    // An interrupted attempt is retried; the finally block re-sets the interrupt
                    // and the next pass clears it again before calling.
                    continue;
                }
                finally {
                    if (isCurrentThreadInterrupted) {
                        Thread.currentThread().interrupt();
                    }

                }
            } else {
                // Once time is up, InterruptedException is thrown instead of TimeoutException if
                // any interrupt was seen.
                if (isCurrentThreadInterrupted) {
                    throw new InterruptedException();
                } else {
                    throw new TimeoutException();
                }
            }
        }
    }

    public static interface Action<T> {
        public T call() throws InterruptedException;
    }

    public static interface VoidAction {
        public void run() throws InterruptedException;
    }

    private static long nowMillis() {
        return SystemClock.elapsedRealtime();
    }
}
