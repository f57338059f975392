/*
 * Coordinates an HTTP download speed test through static state shared with DownloadWorker and
 * SpeedSampler. run probes the URL once, then creates threadCount workers, resets the counters,
 * schedules the sampler every 500 ms and starts the workers. Workers add bytes and completions
 * through the synchronized methods, and the sampler reads them to compute speeds. The volatile
 * finished flag is the common stop signal, and results and errors go out through the notifier as
 * code 170 with a category and detail pair. Because all of this state is static, two tests running
 * at once would overwrite each other.
 */
package com.ralvivan;

import com.ralvivan.support.openapi.IHandlerLikeNotify;
import com.ralvivan.support.openapi.StBandwidthMeter;

import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Timer;

public class SpeedTestThread extends Thread {

    /**
     * Set by the constructor. checkStopped and countConnectRetry dereference it, so an instance
     * must be constructed before they are used.
     */
    protected static IHandlerLikeNotify notifier;

    public static String url;

    /**
     * Volatile so that workers and the timer thread see a stop without locking.
     */
    public static volatile boolean finished = false;

    protected static long startTime;

    /**
     * SpeedSampler compares this with its thread limit to detect that every worker reached end of
     * stream.
     */
    protected static int completedWorkers;
    protected static int speedSamples;

    protected static float currentSpeed;
    protected static float maxSpeed;
    protected static float averageSpeed;
    protected static float evaluation;

    private static long totalLength;
    /**
     * Static, so setThreadConfig on any instance changes the count for all of them.
     */
    private static int threadCount = 20;

    protected static int timeoutSeconds = 10;
    // after how much, we consider a connection failed
    protected static int connectRetryLimit = 10;
    protected static int httpTimeout = 10000;
    protected static int socketTimeout = 10000;

    private DownloadWorker[] workers;
    private Timer timer;
    /**
     * Per-worker read buffer size in bytes: 5 × 1111 = 5555.
     */
    private int threadBuffer = 5 * 1111;
    private SpeedSampler sampler;

    public SpeedTestThread(IHandlerLikeNotify notifyHandler, String destination) {
        notifier = notifyHandler;
        url = destination;

        // Only values above 5 replace the ring size; otherwise the sampler keeps its current size.
        if (StBandwidthMeter.EVA_LEAP > 5) {
            SpeedSampler.sampleCount = StBandwidthMeter.EVA_LEAP;
        }
        finished = false;
        sampler = new SpeedSampler();
    }

    public void setThreadConfig(int newCount, int bufferSize) {
        threadCount = newCount;
        threadBuffer = bufferSize;
    }

    public void setTimeouts(int finish, int connect, int http, int socket) {
        timeoutSeconds = finish;
        connectRetryLimit = connect;
        httpTimeout = http;
        socketTimeout = socket;
    }

    public void requestStop() {
        finished = true;
    }

    public void reportRunningWorkers() {
        if (null == workers) {
            return;
        }

        for (int i = 0; i < workers.length; ++i) {
            if (workers[i].isAlive()) {
                System.out.println("[" + workers[i].getId() + "] still working");
            }
        }
    }

    public static int getThreadCount() {
        return threadCount;
    }

    /**
     * Sends a 2/0 notification on every call made while finished. Each worker that notices the
     * stop therefore reports it separately.
     */
    public static boolean checkStopped(String message) {
        if (finished) {
            notifier.onNotify(170, 2, 0, message);
        }
        return finished;
    }

    /**
     * Counts down by 1 each time it is called. Once the limit is passed, it
     * reports the cancellation and sets {@link #finished} to true, which stops
     * all worker threads.
     */
    public static void countConnectRetry() {
        // Post-decrement tests the value before decrementing. With a limit of 10, calls see 10
        // down to 0 with no effect; the 12th call sees -1 and stops the test, and every later call
        // reports again.
        if (connectRetryLimit-- < 0) {
            notifier
                    .onNotify(170,
                            4, 7,
                            null);
            finished = true;
        }
    }

    protected static long getTotalLength() {
        return totalLength;
    }

    /**
     * Synchronized because many workers add at once, and += on a long is not atomic.
     */
    protected static synchronized void addDownloaded(int perLength) {
        totalLength += perLength;
    }

    protected static synchronized void onWorkerFinished() {
        ++completedWorkers;
    }

    @Override
    public void run() {
        // test connection first.
        reportRunningWorkers();
        // Cleared so that a stop left from an earlier run does not end this one.
        finished = false;

        // try connecting once, to see if it is possible to establish
        // the connection.
        try {
            HttpURLConnection tmpConnection =
                    (HttpURLConnection) new URL(url).openConnection();
            tmpConnection.setUseCaches(false);
            tmpConnection.setConnectTimeout(httpTimeout);
            tmpConnection.setReadTimeout(socketTimeout);

            int responseCode = tmpConnection.getResponseCode();
            // Any status other than 200 or 206 ends the test with 4/3, passing the status code as
            // text. The probe's body is never read.
            if ((200 != responseCode) && (206 != responseCode)) {
                finished = true;
                notifier.onNotify(170, 4,
                        3, "" + responseCode);
                return;
            }
            // This value is overwritten with -1 below before the workers start, so it never feeds
            // the speed figures.
            totalLength = tmpConnection.getContentLength();

        } catch (Exception ex) {
            finished = true;
            notifier.onNotify(170, 4,
                    4, null);
            return;
        }

        // start threads.
        try {
            workers = new DownloadWorker[threadCount];
            for (int i = 0; i < threadCount; ++i) {
                workers[i] = new DownloadWorker(threadBuffer);
                workers[i].setPriority(Thread.MAX_PRIORITY);
            }

            // Reset before the timer and workers start, so the sampler's first tick sees fresh
            // values. totalLength starts at -1, not 0.
            totalLength = -1;
            currentSpeed = -1;
            maxSpeed = -1;
            averageSpeed = -1;
            evaluation = -1;

            completedWorkers = 0;
            startTime = System.currentTimeMillis();

            // Any timer left from an earlier run is cancelled before a new one is created.
            if (null != timer) {
                timer.cancel();
                timer = null;
            }

            // reports starting.
            notifier.onNotify(170, 1, 2, null);
            timer = new Timer();
            // Reset before scheduling so that the first tick measures from startTime.
            sampler.reset();

            // report every 500 ms.
            timer.schedule(sampler, 500, 500);

            // let them run, as fire-and-forget.
            for (int i = 0; i < threadCount; ++i) {
                // Workers start after the timer is scheduled, and run returns without joining
                // them.
                workers[i].start();
            }

        } catch (Exception ex) {
            // Any failure while setting up stops the test and reports 4/5.
            finished = true;
            notifier.onNotify(170, 4,
                    5, null);
        }
    }

}
