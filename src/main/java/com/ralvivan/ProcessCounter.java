/*
 * Counts how many holders across processes have currently acquired a named counter, using one
 * exclusively locked temp file per acquisition in a counter directory. Each directory operation
 * first takes a reentrant file lock on an "operation_locker" file through FileLockCounter, then
 * releases it and checks that nesting stayed balanced. Counting lists the directory, deletes each
 * file whose lock nobody holds, and counts the rest, so files left by dead processes drop out.
 * open hands out one shared instance per directory path, and each acquire should be matched by a
 * release on that instance.
 */
package com.ralvivan;

import android.os.SystemClock;

import com.ralvivan.support.util.LogUtil;
import com.ralvivan.support.util.ShellExecutor;

import java.io.File;
import java.io.FileFilter;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.channels.FileChannel;
import java.nio.channels.FileLock;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;

public class ProcessCounter {
    private final File counterDir;
    //计数器的锁,用来加锁计数器相关的操作,但是不保证进程间关于其他文件的操作
    private final FileLockCounter lockerCounter;
    /**
     * Keyed by the full counter path built from the trimmed name, so repeated open calls for one
     * zone and name share one instance, its lock depth and its acquisitions; only the static
     * synchronized open touches it.
     */
    private final static HashMap<String, ProcessCounter> instances = new HashMap<String, ProcessCounter>();
    /**
     * Acquisitions held by this instance, oldest first; release takes from the end.
     */
    private final ArrayList<ProcessLockFile> processLocks = new ArrayList<ProcessLockFile>();
    private final static String lockerFileName = "operation_locker";
    private static final String logTag = "ProcessCounter";

    private ProcessCounter(String counterBasePath) throws IOException {
        this.counterDir = new File(counterBasePath);
        // 初始化，创建一个文件锁,因为操作计数文件夹就必定要加锁
        this.lockerCounter = FileLockCounter.create(counterBasePath + "/" + lockerFileName);
    }

    public synchronized int getCount() {
        // Counts only this instance's acquisitions, unlike countFiles; verifyLocks throws
        // IllegalStateException first if any held file has lost its lock.
        verifyLocks();
        return processLocks.size();
    }

    private synchronized void verifyLocks() {
        for (int i = processLocks.size() - 1; i >= 0; i--) {
            ProcessLockFile ce = processLocks.get(i);
            if (ce == null) {
                throw new IllegalStateException();
            }
            if (!ce.isLocked()) {
                throw new IllegalStateException();
            }
        }
    }

    /**
     * 获取一个锁，有一个计算器，资源计数
     */
    public synchronized void acquire() throws InterruptedException {
        // lockCounter and unlockCounter return the depth after the change: from depth 0 they
        // return 1 and then 0, so lockedTimes must equal the unlock result plus one, otherwise
        // IllegalStateException is thrown. The finally also releases the lock when
        // ProcessLockFile.create throws.
        int lockedTimes = lockerCounter.lockCounter();
        try {
            processLocks.add(ProcessLockFile.create(counterDir));
        } finally {
            if (lockedTimes != lockerCounter.unlockCounter() + 1) {
                throw new IllegalStateException();
            }
        }
    }

    /**
     * 获取计数器相关的操作锁
     *
     * @return 当前锁的层次数，如果操作失败会抛出异常
     */
    public synchronized int lockOperation() throws InterruptedException {
        // Lets callers hold the operation lock across several calls; the synchronized methods then
        // nest inside it and raise the depth instead of taking the file lock again, so each call
        // needs a matching unlockOperation.
        return lockerCounter.lockCounter();
    }

    /**
     * 释放计数器相关的操作锁
     *
     * @return 当前锁的层次数，如果操作失败会抛出异常
     */
    public synchronized int unlockOperation() {
        return lockerCounter.unlockCounter();
    }

    /**
     * 释放一个锁，计算器资源释放
     */
    public synchronized void release() throws InterruptedException {
        verifyLocks();
        if (this.processLocks.size() <= 0) {
            throw new IllegalStateException();
        }
        int lockedTimes = lockerCounter.lockCounter();
        try {
            // The newest acquisition is unlocked, closed and deleted while the operation lock is
            // held, so a count running under the same lock sees either the whole file or none.
            int lastest = processLocks.size() - 1;
            ProcessLockFile ce = processLocks.remove(lastest);
            ce.release();
        } finally {
            if (lockedTimes != lockerCounter.unlockCounter() + 1) {
                throw new IllegalStateException();
            }
        }
    }

    /**
     * 计算文件夹的文件数目
     */
    public synchronized int countFiles() throws InterruptedException {
        int lockedTimes = lockerCounter.lockCounter();
        try {
            // The total covers this instance's files plus files still locked by other holders;
            // unlocked leftovers are already deleted.
            File[] fs = listAndPruneFiles();
            return fs.length;
        } finally {
            if (lockedTimes != lockerCounter.unlockCounter() + 1) {
                throw new IllegalStateException();
            }
        }
    }

    /**
     * 计算文件夹内非本类管理的文件数目
     */
    public synchronized int countForeignFiles() throws InterruptedException {
        int lockedTimes = lockerCounter.lockCounter();
        try {
            File[] fs = listAndPruneFiles();
            // Example: 5 files survive pruning and this instance holds 2, so 3 belong to other
            // holders.
            return fs.length - this.processLocks.size();
        } finally {
            if (lockedTimes != lockerCounter.unlockCounter() + 1) {
                throw new IllegalStateException();
            }
        }
    }

    /**
     * 打开计数器，没有先前的实例会创建新实例
     *
     * @param counterZone 计数器所在的分区
     * @param name        计数器的名字
     * @return 计数器，创建计数器所需的文件时发生错误则返回null
     */
    public synchronized static ProcessCounter open(CounterZone counterZone, String name) {
        if (counterZone == null) {
            throw new IllegalArgumentException();
        }
        if (name == null) {
            throw new IllegalArgumentException();
        }
        /**
         * TODO 应当检查name的合法性
         * 1.非空
         * 2.只有数字和英文
         * 3.只有a~z和数字
         */
        name = name.trim();
        String targetPath = counterZone.getCounterPath() + "/" + name;
        try {
        	// The locker file is created before construction because FileLockCounter opens it with
        	// FileOutputStream; an IOException here makes open return null.
        	FileHelper.ensureFile(new File(targetPath + "/" + lockerFileName));
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
        ProcessCounter pc = instances.get(targetPath);
        if (pc == null) {
            try {
                // A FileNotFoundException while opening the locker file surfaces from
                // FileLockCounter as IllegalStateException, which this catch does not cover.
                pc = new ProcessCounter(targetPath);
                instances.put(targetPath, pc);
            } catch (IOException e) {
                e.printStackTrace();
                pc = null;
            }
        }
        return pc;
    }

    private boolean ownsFile(File f) {
        for (int i = 0; i < this.processLocks.size(); i++) {
            if (this.processLocks.get(i).isSameFile(f)) {
                return true;
            }
        }
        return false;
    }

    private final File[] listAndPruneFiles() {
        // The locker file is never counted or pruned.
        File[] files = counterDir.listFiles(new FileFilter() {
            @Override
            public boolean accept(File pathname) {
                return !pathname.getName().equals(lockerFileName);
            }
        });
        ArrayList<File> retRaw = new ArrayList<File>(Arrays.asList(files));

        // Walks backwards so removing index i does not shift entries still to be visited.
        for (int i = retRaw.size() - 1; i >= 0; i--) {
            File f = retRaw.get(i);
            if (!ownsFile(f)) {
                // Files made by other processes may lack permissions for this one; chmod 777
                // through the shell opens them before the lock probe, which needs write access.
                if (!f.canExecute() || !f.canRead() || !f.canWrite()) {
                    String command = "chmod 777 " + shellQuote(f.getAbsolutePath());
                    ShellExecutor.execute(command);
                }
                // A file whose exclusive lock can be taken has no live holder, so it is deleted
                // and dropped from the result; files still locked stay counted.
                if (isFileUnlocked(f)) {
                    f.delete();
                    retRaw.remove(i);
                }
            }
        }
        return retRaw.toArray(new File[0]);
    }

    private static String shellQuote(String arg) {
        // Wraps the argument in single quotes and turns each embedded quote into '\'' so the shell
        // reads one literal word; example: a'b becomes 'a'\''b'.
        return "'" + arg.replace("'", "'\\''") + "'";
    }

    /**
     * @return 如果获取到锁返回true ,否则返回false
     */
    private boolean isFileUnlocked(File f) {
        // Opening with FileOutputStream truncates the file, which leaves empty counter files
        // unchanged; a directory or unopenable file becomes IllegalStateException. tryLock returns
        // null when another process holds a lock, and an IOException from it is treated the same
        // way.
        boolean ret = true;
        FileOutputStream fos;
        try {
            fos = new FileOutputStream(f);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            throw new IllegalStateException();
        }
        FileChannel fc = fos.getChannel();
        FileLock fl = null;
        try {
            fl = fc.tryLock();
        } catch (IOException e) {
        }
        if (fl != null) {
            ret = true;
            try {
                fl.release();
            } catch (IOException e) {
                e.printStackTrace();
            }
            try {
                fc.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
            try {
                fos.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        } else {
            ret = false;
            try {
                fc.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
            try {
                fos.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return ret;
    }

    /**
     * 计数器分区
     */
    public static enum CounterZone {
        Data("/data"), Data2("/data2");
        private final static String counterSubpath = "/senter/private/sdk/platform/counter";
        private final String basePath;
        private final String counterPath;

        private CounterZone(String base) {
            this.basePath = com.ralvivan.stub.DeviceRoot.path(base);
            this.counterPath = this.basePath + counterSubpath;
        }

        String getBasePath() {
            return basePath;
        }

        String getCounterPath() {
            return counterPath;
        }
    }

    /**
     * Reentrant wrapper over one file lock that tracks nesting in lockDepth: only the outermost
     * lockCounter takes the lock and only the outermost unlockCounter releases it. It has no
     * synchronization of its own and relies on the synchronized ProcessCounter methods.
     */
    final static class FileLockCounter {
        private final File lockFile;

        // 只措施了基本的检查,但是不能避免通过进程间磁盘上的文件相关操作而共同破坏锁
        FileChannel channel;
        FileLock lock;
        FileOutputStream stream;
        // 此Counter的计数深度
        int lockDepth = 0;

        FileLockCounter(String lockersPath) {
            this.lockFile = new File(lockersPath);
            try {
                stream = new FileOutputStream(this.lockFile);
            } catch (FileNotFoundException e) {
                e.printStackTrace();
                throw new IllegalStateException();
            }
            channel = stream.getChannel();
        }

        public int lockCounter() throws InterruptedException {
            if (this.lockDepth < 0) {
                throw new IllegalStateException();
            }
            // Only depth 0 calls tryLock; a second tryLock on this channel from the same JVM would
            // throw OverlappingFileLockException while the first lock is held.
            if (this.lockDepth == 0) {
                Thread currentThread = Thread.currentThread();
                // Spins until tryLock returns a lock, checking interruption each round;
                // IOExceptions are logged and retried, and SystemClock.sleep(0) just lets other
                // threads run.
                while (true) {
                    if (currentThread.isInterrupted()) {
                        throw new InterruptedException();
                    }
                    try {
                        lock = channel.tryLock();
                    } catch (IOException e) {
                        if (LogUtil.isDebugEnabled()) {
                            e.printStackTrace();
                        }
                    }
                    if (lock != null) {
                        break;
                    }
                    SystemClock.sleep(0);

                }
            }
            ++this.lockDepth;
            return this.lockDepth;
        }

        public int unlockCounter() {
            if (this.lockDepth < 0) {
                throw new IllegalStateException();
            }
            if (this.lockDepth == 0) {
                throw new IllegalStateException();
            }
            // At depth 1 the file lock is released; if that fails, IllegalStateException is thrown
            // before the decrement, so the depth stays 1.
            if (this.lockDepth == 1) {
                try {
                    lock.release();
                } catch (IOException e) {
                    if (LogUtil.isDebugEnabled()) {
                        e.printStackTrace();
                    }
                    throw new IllegalStateException();
                }
            }
            --this.lockDepth;
            return this.lockDepth;
        }

        public final static FileLockCounter create(String lockersPath) {
            return new FileLockCounter(lockersPath);
        }
    }

    /**
     * One acquisition: a uniquely named temp file in the counter directory, held open under an
     * exclusive lock for as long as the acquisition lasts.
     */
    final static class ProcessLockFile {
        private final FileLock fileLock;
        private final File tempFile;
        private final FileChannel channel;
        private final FileOutputStream stream;

        boolean isLocked() {
            return (fileLock != null) && (fileLock.isValid());
        }

        public final static ProcessLockFile create(File counterPathFile) {
            return new ProcessLockFile(counterPathFile);
        }

        private ProcessLockFile(File counterPathFile) {
            try {
                // The suffix is "<pid>_<uid>"; createTempFile puts a unique part between prefix
                // and suffix.
                this.tempFile = File.createTempFile("counter_", "" + android.os.Process.myPid() + "_"
                        + android.os.Process.myUid(), counterPathFile);
            } catch (IOException e) {
                if (LogUtil.isDebugEnabled())
                    LogUtil.error(logTag, "在" + counterPathFile + "创建临时文件失败，详情如下");
                e.printStackTrace();
                throw new IllegalStateException();
            }
            // deleteOnExit removes the file on normal JVM exit; after a crash the file stays, but
            // its lock is gone, so pruning deletes it.
            tempFile.deleteOnExit();
            // Opened to all users so counters in any process can probe and delete the file; the
            // shell chmod runs when a Java permission setter fails.
            if (!tempFile.setExecutable(true, false) || !tempFile.setReadable(true, false)
                    || !tempFile.setWritable(true, false)) {
                String temp = " chmod 777 " + shellQuote(tempFile.getAbsolutePath());
                ShellExecutor.execute(temp);
            }

            try {
                stream = new FileOutputStream(tempFile);
            } catch (FileNotFoundException e) {
                e.printStackTrace();
                throw new IllegalStateException();
            }
            channel = stream.getChannel();

            try {
                // Exclusive lock over the whole range; a null result means another program holds
                // an overlapping lock and is treated as failure.
                fileLock = channel.tryLock(0, Long.MAX_VALUE, false);
            } catch (IOException e) {
                e.printStackTrace();
                throw new IllegalStateException();
            }
            if (fileLock == null) {
                throw new IllegalStateException();
            }
        }

        /**
         * Each step is tried even if an earlier one failed; only a failed delete throws, after the
         * lock is already gone.
         */
        public void release() {
            try {
                fileLock.release();
            } catch (Exception ex) {
                ex.printStackTrace();
            }
            try {
                channel.close();
            } catch (Exception ex) {
                ex.printStackTrace();
            }
            try {
                stream.close();
            } catch (Exception ex) {
                ex.printStackTrace();
            }
            final boolean deleted = tempFile.delete();
            if (!deleted) {
                throw new IllegalStateException();
            }
        }

        private boolean isSameFile(File f) {
            // File.compareTo compares abstract pathnames, so this matches only when the listed
            // path equals the temp file's path.
            return tempFile.compareTo(f) == 0;
        }

    }
}
