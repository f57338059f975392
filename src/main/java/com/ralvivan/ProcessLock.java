/*
 * Provides a reentrant lock shared across processes, relying on the rule that only one
 * LocalServerSocket can be bound to a given name at a time. SocketProcessLock takes the lock by
 * binding a socket named from the caller's path and keeps it bound until the last unlock closes
 * it. A second guard socket is bound around each acquire, release and probe of the lock socket, so
 * those steps do not interleave with another process doing the same. SocketProcessLock's methods
 * are synchronized on the instance and count re-entries in holdCount. ThreadSafeProcessLock wraps
 * one SocketProcessLock with a fair ReentrantLock so that one thread at a time owns it, and
 * touches the socket only on that thread's first lock and last unlock.
 */
package com.ralvivan;

import android.net.LocalServerSocket;
import android.os.SystemClock;

import com.ralvivan.support.util.LogUtil;

import java.io.IOException;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;
import java.util.concurrent.locks.ReentrantLock;

/**
 * 进程锁
 *
 */
public abstract class ProcessLock {

    /**
     * 创建本地进程锁实现，基于Socket
     *
     * @param onlyPathInDemain Socket名称
     */
    public static final SocketProcessLock createSocketLock(String onlyPathInDemain) {
        // Each call creates a new lock object with its own count. Exclusion comes from the socket
        // name, so two instances built from the same path also exclude each other within one
        // process.
        return new SocketProcessLock(onlyPathInDemain);
    }

    /**
     * 创建基于Socket实现的进程锁，其基于线程加锁，有线程安全
     *
     * @param onlyPathInDemain Socket名称
     */
    public static final ThreadSafeProcessLock createThreadSafeLock(String onlyPathInDemain) {
        // The returned wrapper tracks which thread holds it, so only the owning thread can unlock
        // it.
        return new ThreadSafeProcessLock(onlyPathInDemain);
    }

    /**
     * 进程锁上锁，有等待，直到上锁成功
     */
    public abstract void lock();

    /**
     * 进程锁上锁（当前线程没有挂起）
     *
     * @param timeoutByMs 上锁的超时时间
     * @return true, 上锁成功 flase,上锁失败
     */
    public abstract boolean tryLock(long timeoutByMs);

    /**
     * 进程锁上锁（当前线程应被设置中断标志，此方法会立刻返还，效果请参照<code>ReentrantLock</code>
     * <code>lockInterruptibly</code>）<br>
     * 此方法应等价于<br>
     * <code>tryLockOnce(Long.MAX_VALUE(9223372036854775807L))</code>
     *
     * @throws InterruptedException 当前线程被设置中断标志后会抛出
     */
    public abstract void lockInterruptibly() throws InterruptedException;

    /**
     * 进程锁上锁，最多等待<code>timeoutByMs</code>毫秒<br>
     * 当前线程设置中断标志时上锁会立即失败
     *
     * @param timeoutByMs 上锁的超时时间
     * @return true, 上锁成功<br>flase,上锁失败
     * @throws InterruptedException 当前线程设置中断标志时会抛出
     */
    public abstract boolean tryLockOnce(long timeoutByMs) throws InterruptedException;

    /**
     * 解锁
     */
    public abstract void unlock();

    /**
     * 判断锁是否上锁
     *
     * @return true, 已上锁<br>flase,未上锁
     */
    public abstract boolean isLocked();

    /**
     * 判断本进程锁是否被当前进程（不包括当前进程的子进程）持有
     *
     * @return true, 当前进程持有 <br>flase, 当前进程没持有
     */
    public abstract boolean isLockedHere();

    /**
     * 判断本进程锁是否被其它进程持有
     *
     * @return true, 被其它进程持有 <br> flase, 未被其它进程持有
     */
    public abstract boolean isLockedByOthers();


    /**
     * Re-entry is counted per object, not per thread: while this instance holds the socket, a lock
     * call from any thread of the process succeeds at once and only raises holdCount.
     */
    private static class SocketProcessLock extends ProcessLock {

        /**
         * Zero exactly when lockSocket is empty. tryLockOnce, isLockedHere and unlock throw
         * IllegalStateException if that pairing is found broken.
         */
        private int holdCount = 0;//加锁数。解锁一定要等所有的加锁都解锁完成后，才会真正释放套接字锁。

        private static final String TAG = "ReentrantProcessLock";
        private final String lockPathName;
        private final String guardPathName;
        private final String path;
        /**
         * Bound only for the span of one acquire, release or probe, and empty between calls.
         */
        private final AtomicReference<LocalServerSocket> guardSocket = new AtomicReference<>();//保护区
        /**
         * Non-null exactly while this instance holds the lock; the bound socket is what other
         * holders fail to bind.
         */
        private final AtomicReference<LocalServerSocket> lockSocket = new AtomicReference<>();

        private SocketProcessLock(String onlyPathInDemain) {
            // The lock and guard names differ only by prefix, so one caller path yields two
            // distinct socket names.
            this.lockPathName = "MockMutexByLsc." + onlyPathInDemain;
            this.guardPathName = "MockMutexByLscG." + onlyPathInDemain;
            this.path = onlyPathInDemain;
        }

        @Override
        public synchronized void lock() {
            // With Long.MAX_VALUE the remaining time stays positive, so in practice this returns
            // only once the socket is bound; the boolean result is dropped.
            tryLock(Long.MAX_VALUE);
            if (LogUtil.isDebugEnabled())
                LogUtil.verbose(TAG, path + " lock");
        }

        @Override
        public synchronized boolean tryLock(long timeoutByMs) {
            final long begain = SystemClock.elapsedRealtime();
            // The pending interrupt is cleared first so that tryLockOnce's interrupt check does
            // not fail at once. The finally block re-asserts it so the caller still sees the
            // interrupt.
            boolean isCurrentThreadInterrupted = Thread.interrupted();//返回当前线程的中断状态，并设置中断状态为false，也就是清除中断状态
            long timeoutLeftByMs = timeoutByMs;
            try {
                while (true) {
                    try {
                        return tryLockOnce(timeoutLeftByMs);
                    } catch (InterruptedException e) {
                        if (LogUtil.isDebugEnabled())
                            e.printStackTrace();
                        isCurrentThreadInterrupted = true;
                        Thread.interrupted();//清除中断状态，以便重试
                        // An interrupt during the wait is retried with the time left. For example,
                        // a 1000 ms timeout interrupted after 300 ms retries with 700 ms; once
                        // nothing is left, the result is false.
                        timeoutLeftByMs = timeoutByMs - (SystemClock.elapsedRealtime() - begain);
                        if (timeoutLeftByMs <= 0)
                            return false;
                    }
                }
            } finally {
                if (isCurrentThreadInterrupted)
                    Thread.currentThread().interrupt();
            }
        }

        @Override
        public synchronized void lockInterruptibly() throws InterruptedException {
            // Unlike lock, an interrupt here propagates to the caller instead of being cleared and
            // retried.
            tryLockOnce(Long.MAX_VALUE);
        }

        @Override
        public synchronized boolean tryLockOnce(long timeoutByMs) throws InterruptedException {
            boolean ret = true;
            final long begain = SystemClock.elapsedRealtime();
            long timeoutLeftByMs = timeoutByMs;
            if (Thread.currentThread().isInterrupted())//只检测当前的中断标志，不修改中断标志
                throw new InterruptedException();

            // Re-entry does no socket work and only counts. A bound socket with a count of zero or
            // less breaks the invariant and throws.
            if (lockSocket.get() != null) {
                //已持有
                if (holdCount <= 0)
                    throw new IllegalStateException();
                holdCount += 1;
            } else {
                //尝试加锁
                //先尝试捕获guard，才能进行对lock的获取和释放。
                boolean guardLocked;
                try {
                    // The guard is bound first and held while the lock socket is bound, so the
                    // same sequence in another process, or the probe in isLockedByOthers, cannot
                    // interleave with this step.
                    guardLocked = tryBindSocket(guardSocket, timeoutLeftByMs, guardPathName);
                } catch (InterruptedException e) {
                    if (LogUtil.isDebugEnabled())
                        e.printStackTrace();
                    throw e;
                }
                if (!guardLocked)
                    ret = false;
                else {
                    //处理超时
                    if (timeoutByMs > 0) {
                        timeoutLeftByMs = timeoutByMs - (SystemClock.elapsedRealtime() - begain);
                        if (timeoutLeftByMs <= 0) {
                            releaseSocket(guardSocket, guardPathName);
                            return false;
                        }
                    }
                    try {
                        // Every failing path releases the guard before returning or rethrowing, so
                        // the guard is never left bound when this method ends.
                        if (!tryBindSocket(lockSocket, timeoutLeftByMs, lockPathName)) {
                            //处理失败，释放之前捕获的guard
                            releaseSocket(guardSocket, guardPathName);
                            return false;
                        }
                    } catch (InterruptedException e) {
                        if (LogUtil.isDebugEnabled())
                            e.printStackTrace();
                        releaseSocket(guardSocket, guardPathName);
                        throw e;
                    }
                    //释放guard
                    releaseSocket(guardSocket, guardPathName);
                    // A fresh acquisition must start from a zero count; anything else means the
                    // count and socket have fallen out of step.
                    if (holdCount != 0)
                        throw new IllegalStateException();
                    holdCount += 1;
                    //lock成功，不必释放locker本身。
                }
            }

            return ret;
        }

        @Override
        public synchronized boolean isLocked() {
            // The instance's own state is checked first, and the socket name is probed only when
            // this instance does not hold the lock itself.
            if (isLockedHere()) {
                if (LogUtil.isDebugEnabled())
                    LogUtil.verbose(TAG, path + " isLocked:true");
                return true;
            } else {
                if (isLockedByOthers()) {
                    if (LogUtil.isDebugEnabled())
                        LogUtil.verbose(TAG, path + " isLocked:true");
                    return true;
                } else {
                    if (LogUtil.isDebugEnabled())
                        LogUtil.verbose(TAG, path + " isLocked:false");
                    return false;
                }
            }
        }

        @Override
        public synchronized boolean isLockedHere() {
            // Only this instance's socket is considered, so a lock held by another process or
            // another instance reads as false here.
            if (lockSocket.get() != null) {
                if (holdCount <= 0)
                    throw new IllegalStateException();
                if (LogUtil.isDebugEnabled())
                    LogUtil.verbose(TAG, path + " isLockedHere:true");
                return true;
            } else {
                if (holdCount != 0)
                    throw new IllegalStateException();
                if (LogUtil.isDebugEnabled())
                    LogUtil.verbose(TAG, path + " isLockedHere:false");
                return false;
            }
        }

        @Override
        public synchronized boolean isLockedByOthers() {
            boolean ret;
            if (isLockedHere()) {
                if (LogUtil.isDebugEnabled())
                    LogUtil.verbose(TAG, path + " isLockedByOthers:false");
                return false;
            } else {
                boolean canLock;
                // Probes by briefly binding the lock socket with no wait. A successful bind means
                // nobody else holds it, and the socket is closed again at once. The guard is taken
                // first with no deadline, so another process's guarded acquire or release cannot
                // run between that bind and close.
                acquireSocket(guardSocket, Long.MAX_VALUE, guardPathName);//保护该处不会被其他进程抢占
                canLock = acquireSocket(lockSocket, 0, lockPathName);
                if (canLock)
                    releaseSocket(lockSocket, lockPathName);
                releaseSocket(guardSocket, guardPathName);
                // The result is only a snapshot: the lock can change owner as soon as the guard is
                // released.
                ret = !canLock;
                if (LogUtil.isDebugEnabled())
                    LogUtil.verbose(TAG, path + " isLockedByOthers:" + ret);
                return ret;
            }
        }

        @Override
        public synchronized void unlock() {
            // Unlocking an instance that holds nothing throws IllegalStateException.
            if (lockSocket.get() == null)
                throw new IllegalStateException();
            else {
                if (holdCount <= 0)
                    throw new IllegalStateException();
                holdCount -= 1;
                // Only the unlock matching the first lock closes the socket. For example, after
                // lock, lock, unlock the count is 1 and the socket stays bound. The close runs
                // under the guard so it cannot interleave with another process's guarded acquire
                // or probe.
                if (holdCount == 0) {
                    acquireSocket(guardSocket, Long.MAX_VALUE, guardPathName);//捕获guard
                    releaseSocket(lockSocket, lockPathName);
                    releaseSocket(guardSocket, guardPathName);//释放guard
                }
            }
            if (LogUtil.isDebugEnabled())
                LogUtil.verbose(TAG, path + " unlock");
        }


        /**
         * Unlike tryBindSocket, interrupts do not end the wait here: they are cleared, remembered
         * and re-asserted in finally, and the bind is retried until the deadline. It throws
         * IllegalArgumentException if the reference already holds a socket.
         */
        private static final boolean acquireSocket(AtomicReference<LocalServerSocket> reference, final long timeoutByMs, String _path) {
            if (reference == null)
                throw new IllegalArgumentException();
            if (reference.get() != null)
                throw new IllegalArgumentException();
            if (_path == null)
                throw new IllegalArgumentException();

            final long begain = SystemClock.elapsedRealtime();
            boolean isCurrentThreadInterrupted = Thread.interrupted();//返回当前线程的中断状态，并设置中断状态为false，也就是清除中断状态

            try {
                while (true) {
                    try {
                        return tryBindSocket(reference, timeoutByMs, _path);
                    } catch (InterruptedException e) {
                        if (LogUtil.isDebugEnabled())
                            e.printStackTrace();
                        if (LogUtil.isDebugEnabled())
                            LogUtil.verbose(TAG, "ReentrantProcessLock:lsCreate:" + e.getMessage());

                        isCurrentThreadInterrupted = true;
                        Thread.interrupted();//清除中断状态，以便重试
                    }
                    // This check is reached only after an interrupted attempt; it stops further
                    // retries once the deadline has passed.
                    if (timeoutByMs - (SystemClock.elapsedRealtime() - begain) <= 0) {
                        return false;
                    }
                }
            } finally {
                if (isCurrentThreadInterrupted)
                    Thread.currentThread().interrupt();
            }

        }


        /**
         * Spins on binding a LocalServerSocket to the name until a bind succeeds or the deadline
         * passes; a failed bind shows up as IOException, treated here as the name being taken. A
         * failed attempt made while the thread's interrupt flag is set throws InterruptedException
         * and leaves the flag set. With a timeout of 0 or less, exactly one bind is tried.
         */
        private static final boolean tryBindSocket(AtomicReference<LocalServerSocket> reference, final long timeoutByMs, final String _path) throws InterruptedException {
            boolean ret;
            if (reference == null)
                throw new IllegalArgumentException();
            if (reference.get() != null)
                throw new IllegalArgumentException();
            if (_path == null)
                throw new IllegalArgumentException();

            final long begain = SystemClock.elapsedRealtime();
            final Thread currentThread = Thread.currentThread();

            do {
                try {
                    LocalServerSocket ls = new LocalServerSocket(_path);
                    //到这里说名加锁成功了
                    if (LogUtil.isDebugEnabled())
                        LogUtil.verbose(TAG, "!!!!!!!!!!!!!!!!!!!!!!!!  lock:" + _path + " ok");
                    reference.set(ls);

                    if (LogUtil.isDebugEnabled())
                        LogUtil.verbose(TAG, "!!!!!!!!!!!!!!!!!!!!!!!!  lock:" + _path + " ok     return");
                    ret = true;
                    break;
                } catch (IOException e) {
                    if (LogUtil.isDebugEnabled())
                        e.printStackTrace();
                    if (LogUtil.isDebugEnabled())
                        LogUtil.debug(TAG, "!!!!!!!!!!!!!!!!!!!!!!!!  lock:" + _path + " " + e.getMessage());
                    //到这里说明ls bind 失败 有异常

                    if (currentThread.isInterrupted())
                        throw new InterruptedException();

                    //到这里线程未被中断


                    if ((timeoutByMs - (SystemClock.elapsedRealtime() - begain)) > 0) {
                        //到这里说明了睡眠后局可以重试,如果超时则直接返回
                        SystemClock.sleep(0);
                        continue;
                    } else {
                        if (LogUtil.isDebugEnabled())
                            LogUtil.verbose(TAG, "!!!!!!!!!!!!!!!!!!!!!!!!  lock:" + _path + "  failed:" + e.getMessage());
                        ret = false;
                        break;
                    }
                }
            } while (true);

            return ret;
        }

        /**
         * Closes the bound socket and clears the reference, retrying on IOException until the
         * close succeeds; the reference is cleared only after a successful close. Calling it with
         * no socket held throws IllegalStateException.
         */
        private static final void releaseSocket(AtomicReference<LocalServerSocket> reference, String _path) {
            //解锁一定要成功,如果失败一定重试
            if (reference.get() == null)
                throw new IllegalStateException();
            else
                while (true) {
                    LocalServerSocket ls;
                    try {
                        ls = reference.get();
                        ls.close();
                        reference.set(null);
                        if (LogUtil.isDebugEnabled())
                            LogUtil.verbose(TAG, _path + " close: ok");
                        break;
                    } catch (IOException e) {
                        if (LogUtil.isDebugEnabled())
                            e.printStackTrace();
                        if (LogUtil.isDebugEnabled())
                            LogUtil.error(TAG, _path + " close: " + e.getMessage());
                        SystemClock.sleep(0);
                    }
                }
        }

    }

    private static class ThreadSafeProcessLock extends ProcessLock {


        private final SocketProcessLock socketLock;
        /**
         * Being fair, it hands the lock to waiting timed callers roughly in arrival order. Its
         * per-thread hold count decides when the inner socket lock is touched.
         */
        private final ReentrantLock threadLock = new ReentrantLock(true);//本线程锁补充原子性，保证线程安全

        private ThreadSafeProcessLock(String onlyPathInDemain) {
            // The inner socket lock is reached only through this wrapper, so its count moves only
            // on a thread's first lock and last unlock.
            this.socketLock = new SocketProcessLock(onlyPathInDemain);
        }

        @Override
        public void lock() {
            tryLock(Long.MAX_VALUE);
        }

        @Override
        public boolean tryLock(long timeoutByMs) {
            final long begain = SystemClock.elapsedRealtime();
            boolean isCurrentThreadInterrupted = Thread.interrupted();//返回当前线程的中断状态，并设置中断状态为false，也就是清除中断状态
            long timeoutLeftByMs = timeoutByMs;
            try {
                while (true) {
                    try {
                        return tryLockOnce(timeoutLeftByMs);
                    } catch (InterruptedException e) {
                        if (LogUtil.isDebugEnabled())
                            e.printStackTrace();
                        isCurrentThreadInterrupted = true;
                        Thread.interrupted();//清除中断状态，以便重试
                        timeoutLeftByMs = timeoutByMs - (SystemClock.elapsedRealtime() - begain);
                        if (timeoutLeftByMs <= 0)
                            return false;
                    }
                }
            } finally {
                if (isCurrentThreadInterrupted)
                    Thread.currentThread().interrupt();
            }
        }

        @Override
        public void lockInterruptibly() throws InterruptedException {
            tryLockOnce(Long.MAX_VALUE);
        }


        @Override
        public boolean tryLockOnce(long timeoutByMs) throws InterruptedException {
            boolean ret = false;

            final long begain = SystemClock.elapsedRealtime();

            if (Thread.currentThread().isInterrupted())//只检测当前的中断标志，不修改中断标志
                throw new InterruptedException();

            // The untimed tryLock is tried first because it takes a free lock at once, ignoring
            // fairness. The timed form honours fairness and can throw InterruptedException.
            if (threadLock.tryLock() || threadLock.tryLock(timeoutByMs, TimeUnit.MILLISECONDS)) {
                /*
                 * 拿到了本线程锁：
                 * 1、本线程锁已经加锁过N次（N>0）：socket锁应仍由本进程持有，直接返回true；
                 * 2、本线程锁首次加锁：
                 * 1）超时则释放本线程锁，返回false；
                 * 2）否则进行socket加锁，失败或中断时释放本线程锁。
                 */
                if (threadLock.getHoldCount() > 1) {
                    if (!socketLock.isLockedHere()) {
                        threadLock.unlock();
                        throw new IllegalStateException("线程拥有了本地锁，锁定数大于1，但并没有获取到系统本地套接字锁");
                    }
                    ret = true;
                } else {
                    //处理超时
                    if (timeoutByMs > 0) {
                        // Time spent waiting for threadLock is deducted only for this check; the
                        // call below passes the original timeoutByMs.
                        if ((timeoutByMs - (SystemClock.elapsedRealtime() - begain)) <= 0) {
                            threadLock.unlock();//超时还原本地锁
                            return false;
                        }
                    }

                    try {
                        // Each failing path undoes threadLock, so a false result or an exception
                        // leaves this thread holding neither lock.
                        ret = socketLock.tryLockOnce(timeoutByMs);
                    } catch (InterruptedException e) {
                        threadLock.unlock();
                        throw e;
                    }
                    if (!ret)
                        threadLock.unlock();//socket加锁失败，还原本地锁
                }
            }
            return ret;
        }

        @Override
        public synchronized boolean isLocked() {
            return isLockedHere() || isLockedByOthers();
        }

        @Override
        public synchronized boolean isLockedHere() {
            // This reports whether the process holds the socket through this wrapper, not whether
            // the calling thread owns threadLock.
            return socketLock.isLockedHere();
        }

        @Override
        public synchronized boolean isLockedByOthers() {
            return socketLock.isLockedByOthers();
        }

        @Override
        public void unlock() {
            //			as many unlocks as locks
            if (!threadLock.isHeldByCurrentThread()) {
                throw new IllegalStateException("本线程并不拥有此锁");
            } else if (threadLock.getHoldCount() == 1) {
                //最后一次解锁时进行套接字的释放
                socketLock.unlock();
            }
            //本地锁的释放
            threadLock.unlock();
        }
    }

}
