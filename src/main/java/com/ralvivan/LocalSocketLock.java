/*
 * Uses an Android local server socket as a cross-process mutex. Binding a LocalServerSocket under
 * a name built from TAG and the path succeeds for only one holder at a time, and closing it frees
 * the name. All methods synchronize on the instance, and whether the socket is held is the lock
 * state.
 */
package com.ralvivan;

import android.net.LocalServerSocket;

import com.ralvivan.support.util.LogUtil;

import java.io.IOException;

final class LocalSocketLock {
    private static final String TAG = "MockMutexByLsc";
    private final String lockName;
    /**
     * This is non-null exactly while this instance holds the lock.
     */
    private LocalServerSocket serverSocket;

    LocalSocketLock(String absolutePath) {
        lockName = absolutePath;
    }
    /**
     * Returns false, without rebinding, when this instance already holds the lock, so repeated
     * calls are not counted. CountedLock adds that counting.
     */
    synchronized boolean tryLock() {
        boolean bRet = false;
        if (serverSocket != null) {
            if (LogUtil.isDebugEnabled())
                LogUtil.verbose(TAG, "mutex relock:" + lockName + " relock false,because locked already ");
        } else {
            try {
                // For the path "/a/b" the socket name is "MockMutexByLsc./a/b".
                serverSocket = new LocalServerSocket(TAG + "." + lockName);
                bRet = true;
                if (LogUtil.isDebugEnabled())
                    LogUtil.verbose(TAG, "mutex relock:" + lockName + " relock success ");
            } catch (IOException e) {
                if (LogUtil.isDebugEnabled())
                    e.printStackTrace();
                if (LogUtil.isDebugEnabled())
                    LogUtil.error(TAG, "mutex relock:" + lockName + " relock failed ");
                if (LogUtil.isDebugEnabled())
                    LogUtil.verbose(TAG, "mutex relock:" + lockName + " relock failed ");
            }
        }
        return bRet;
    }

    synchronized boolean isLocked(){
        return isSocketOpen()||isLockedByOther();
    }

    synchronized boolean isSocketOpen() {
        return serverSocket != null;
    }

    /**
     * Probes the lock by binding and releasing it; true if another holder has it.
     */
    synchronized boolean isLockedByOther() {
        if (isSocketOpen())
            return false;
        else {
            // The probe really binds and then closes the socket, so for that instant another
            // process's tryLock fails.
            if (tryLock()) {
                release();
                return false;
            } else
                return true;
        }
    }


    synchronized void release() {
        if (LogUtil.isDebugEnabled())
            LogUtil.verbose(TAG, "mutex unLock:" + lockName);

        if (serverSocket != null) {
            try {
                serverSocket.close();
                // If close throws, the field stays set and the lock still counts as held here.
                serverSocket = null;
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }
}
