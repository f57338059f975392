/*
 * Counts nested holds of a LocalSocketLock. The first acquire retries tryLock with random sleeps
 * under 100 ms, and later acquires from any thread only increment. Release unbinds the socket once
 * the count drops to zero.
 */
package com.ralvivan;

final class CountedLock {
    private LocalSocketLock lock;
    private int count = 0;

    CountedLock(String absolutePath) {
        lock = new LocalSocketLock(absolutePath);
    }

    synchronized void acquire() {
        if (count > 0) {
            count++;
        } else {
            while (!lock.tryLock()) {
                android.os.SystemClock.sleep((int) (Math.random() * 100));
            }
            count++;
        }
    }

    public synchronized void release() {
        if (!lock.isSocketOpen()) {
            return;
        }
        if (count != 0) {
            if (count > 0) {
                count--;
            }
            if (count <= 0) {
                lock.release();
            }
        }
    }
}
