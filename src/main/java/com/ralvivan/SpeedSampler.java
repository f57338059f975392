/*
 * Timer task that samples the shared download total each tick and turns it into current, average
 * and maximum speeds plus an evaluation figure, all kept in SpeedTestThread's static fields. It
 * keeps a ring of the last sampleCount per-tick speeds. Once the ring is full, it raises the
 * evaluation to the ring mean or the overall average when either is higher. Each tick publishes a
 * BandwidthMeterKit through the notifier, and the task ends on timeout, an external stop, or all
 * workers completing.
 */
package com.ralvivan;

import com.ralvivan.support.openapi.BandwidthMeterKit;

import java.util.TimerTask;

public class SpeedSampler extends TimerTask {

    /**
     * Static and read when a sampler is constructed, so a change affects only samplers created
     * afterward. SpeedTestThread sets it before building its sampler.
     */
    protected static int sampleCount = 5;

    private long lastBytes = 0;
    /**
     * reset sets this to the test start time, so the first interval is measured from the start.
     */
    private long lastTime = -1;

    /**
     * Captured at construction and refreshed by reset. A setThreadConfig call made after reset is
     * not seen until the next reset.
     */
    private int threadLimit = SpeedTestThread.getThreadCount();

    private BandwidthMeterKit meter = new BandwidthMeterKit();

    private int sampleIndex = 0;

    // samples.
    private float[] samples = new float[sampleCount];

    public void reset() {
        lastBytes = 0;
        sampleIndex = 0;
        meter.reset();
        lastTime = SpeedTestThread.startTime;
        threadLimit = SpeedTestThread.getThreadCount();

        // -1 marks an unfilled slot; the evaluation check below requires the newest slot to be
        // above -0.5.
        for (int i = 0; i < sampleCount; ++i) {
            samples[i] = (float) -1;
        }
    }

    @Override
    public void run() {
        long length = SpeedTestThread.getTotalLength();

        long currentTime = System.currentTimeMillis();

        // Bytes per millisecond times 1000 gives bytes per second. Example: 50,000 bytes in 500 ms
        // gives 100 × 1000 = 100,000.
        SpeedTestThread.currentSpeed = ((length - lastBytes) / (float) (currentTime - lastTime)) * 1000;
        SpeedTestThread.averageSpeed = (length / (float) (currentTime - SpeedTestThread.startTime)) * 1000;

        if (SpeedTestThread.maxSpeed < SpeedTestThread.currentSpeed) {
            SpeedTestThread.maxSpeed = SpeedTestThread.currentSpeed;
        }

        if (SpeedTestThread.maxSpeed < SpeedTestThread.averageSpeed) {
            SpeedTestThread.maxSpeed = SpeedTestThread.averageSpeed;
        }

        samples[sampleIndex % sampleCount] = SpeedTestThread.currentSpeed;

        // evaluate it.
        if (sampleIndex > (sampleCount - 1) && samples[sampleIndex % sampleCount] > -0.5f) {
            float avgx = 0, avgSpeed = 0, dummySpeed = 0;
            int avgx2 = 0;

            // Notification 1/3 is sent once, on the first evaluated tick.
            if (sampleIndex == sampleCount) {
                // is leaping evaluation for the first time.
                SpeedTestThread.notifier.onNotify(170,
                        1, 3, null);
            }

            // The index (sampleIndex + i + 1) % sampleCount walks the ring from oldest to newest,
            // pairing x = 1..n with the samples. Example: with n = 5 and sampleIndex 7 it visits
            // slots 3, 4, 0, 1, 2, ending at the newest slot, 2.
            for (int i = 0; i < sampleCount; ++i) {
                avgx += i + 1;
                avgx2 += (i + 1) * (i + 1);

                avgSpeed += samples[(sampleIndex + i + 1) % sampleCount];
                dummySpeed += (i + 1) * samples[(sampleIndex + i + 1) % sampleCount];
            }

            avgx /= sampleCount;
            avgSpeed /= sampleCount;

            // Least-squares slope of speed against x over x = 1..n: (Σxy − n·x̄·ȳ) / (Σx² −
            // n·x̄²).
            float slope =
                    (dummySpeed - sampleCount * avgx * avgSpeed) / (avgx2 - sampleCount * avgx
                            * avgx);

            if (SpeedTestThread.evaluation < avgSpeed) {
                SpeedTestThread.evaluation = avgSpeed;
            }

            // avgx is reused here to hold the overall average speed.
            avgx = SpeedTestThread.averageSpeed;

            if (SpeedTestThread.evaluation < avgx) {
                SpeedTestThread.evaluation = avgx;
            }
        }

        // call back.
        meter.setCurrent(SpeedTestThread.currentSpeed);
        meter.setAverage(SpeedTestThread.averageSpeed);
        meter.setMaximum(SpeedTestThread.maxSpeed);
        meter.setEvaluation(SpeedTestThread.evaluation);

        SpeedTestThread.notifier.onNotify(170,
                1, 5, meter);

        // test whether done.
        if ((currentTime - SpeedTestThread.startTime) >= (SpeedTestThread.timeoutSeconds * 1000)) {
            meter.recheckEva();
            SpeedTestThread.finished = true;
            SpeedTestThread.notifier.onNotify(170,
                    3, 1, meter);

            // cancel stops future runs of this task only; SpeedTestThread cancels the Timer itself
            // on its next run.
            cancel();
        } else if (SpeedTestThread.finished) {
            meter.recheckEva();
            SpeedTestThread.notifier.onNotify(170,
                    3, 3, meter);

            cancel();
        } else if ((SpeedTestThread.completedWorkers >= threadLimit)) {
            // everything is ok.
            meter.recheckEva();
            SpeedTestThread.finished = true;
            SpeedTestThread.notifier.onNotify(170,
                    3, 2, meter);

            cancel();
        } else {
            lastBytes = length;
            lastTime = currentTime;
            ++sampleIndex;
        }
    }

}
