/*
 * Reads raw bytes from a serial device and turns them into checksummed frames for a FrameListener.
 * open takes the device path from a DeviceController, opens the port and starts a polling read
 * thread, which pushes each chunk it reads into the static frameQueue. A single static FrameParser
 * thread drains that queue, joins chunks, and cuts out the bytes between a one-byte head marker
 * and a two-byte tail marker. Frames that pass ByteUtil.verifyChecksum go to the listener together
 * with their byte at offset 7. Both threads loop only while the shared ByteUtil.running flag is
 * true, which open sets before starting them and close clears, and the parsing flag pauses the
 * parser without stopping it.
 */
package com.ralvivan;

import com.ralvivan.support.util.SerialCommander.ByteUtils;
import java.util.Arrays;

import android.util.Log;

import com.ralvivan.support.util.LogUtil;
import com.ralvivan.support.util.SerialPort;

import java.io.FileDescriptor;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.concurrent.ArrayBlockingQueue;

public class SerialPortTransport implements Transport {

    public static final String TAG = "SerialPortServer";
    /**
     * Set by getInstance and cleared by close, so the next getInstance after close builds a fresh
     * object.
     */
    public static SerialPortTransport instance;
    /**
     * Hand-off from the read thread to FrameParser; add throws IllegalStateException once all 50
     * slots are taken.
     */
    public static ArrayBlockingQueue<byte[]> frameQueue = new ArrayBlockingQueue<byte[]>(50);
    /**
     * Static, so every instance and the static FrameParser share the listener from the most recent
     * constructor call.
     */
    private static FrameListener listener;
    /**
     * At most one parser is registered at a time: startFrameParser creates one only while this is
     * null, and stopFrameParser resets it.
     */
    private static FrameParser frameParserThread = null;
    private Thread readThread;

    private FileOutputStream outputStream;
    private FileDescriptor fileDescriptor;

    /**
     * While false the parser keeps running but empties frameQueue every 100 ms, so bytes received
     * during a pause are dropped, not parsed later.
     */
    public static boolean parsing = false;

    public SerialPortTransport(FrameListener frameListener) throws IOException {
        this.listener = frameListener;
    }

    /**
     * Lazy singleton; once an instance exists the frameListener argument is ignored, though
     * calling the public constructor directly still replaces the static listener.
     */
    public static synchronized SerialPortTransport getInstance(FrameListener frameListener) throws IOException {
        if (instance == null) {
            instance = new SerialPortTransport(frameListener);
        }
        return instance;
    }


    @Override
    public void open(final Object moduleManager) {
        Log.v(TAG, "serialPortInit");
        // The argument must be a DeviceController; any other type throws ClassCastException before
        // the port is touched.
        DeviceController moduleManager1 = (DeviceController) moduleManager;
        // Reopening interrupts the previous reader and closes its descriptor first, so only the
        // new thread reads the new port.
        if (readThread != null) {
            readThread.interrupt();
        }
        try {
            if (null != fileDescriptor) {
                SerialPort.close(fileDescriptor);
                fileDescriptor = null;
            }
            fileDescriptor =
                    SerialPort.open(moduleManager1.getSerialPortPath(), 115200, 258);
            outputStream = new FileOutputStream(fileDescriptor);
            // Chunks queued from an earlier session are dropped so they are not joined with bytes
            // from the new port.
            frameQueue.clear();
            readThread = new Thread() {
                @Override
                public void run() {
                    Log.v(TAG, "begain Thread run  id:" + readThread.getId());
                    FileInputStream inputStream = new FileInputStream(fileDescriptor);
                    // Polls instead of blocking: available() gives the byte count ready now, and
                    // at 0 the thread sleeps 50 ms and checks again, so the running flag and the
                    // interrupt check are seen between reads.
                    while (ByteUtil.running) {
                        if (Thread.currentThread().isInterrupted()) {
                            Log.e(TAG, "reading interrupted,over  id:" + readThread.getId());
                            return;
                        }
                        try {
                            int len = inputStream.available();
                            if (len < 0) {
                                Log.e(TAG, "available <0,over id:" + readThread.getId());
                                return;
                            } else if (len == 0) {
                                try {
                                    sleep(50);
                                } catch (InterruptedException e) {
                                    e.printStackTrace();
                                }
                                continue;
                            }
                            byte[] buffer = new byte[len];
                            // Each non-empty read becomes one queue entry, which may hold part of
                            // a frame or several frames; framing is left to FrameParser.
                            inputStream.read(buffer, 0, len);
                            frameQueue.add(buffer);
                        } catch (IOException e) {
                            Log.e(TAG, "IOException ,over id:" + readThread.getId());
                            return;
                        }
                        try {
                            sleep(50);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    }
                }
            };
            // Must be set before start, because the read loop and the parser both exit at once
            // while running is false.
            ByteUtil.running = true;
            readThread.start();
            // Does nothing while a parser from an earlier open is still registered, so that parser
            // keeps draining the queue.
            startFrameParser();
            Log.v(TAG, "init thread  id:" + readThread.getId());
        } catch (IllegalStateException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public void startFrameParser() {
        if (frameParserThread == null) {
            frameParserThread = new FrameParser();
            frameParserThread.start();
            parsing = true;
        }
    }

    public void pauseParsing() {
        parsing = false;
    }

    public void resumeParsing() {
        parsing = true;
    }

    /**
     * After the interrupt the reference is nulled so a later startFrameParser can create a new
     * parser; a no-op when none is registered.
     */
    public void stopFrameParser() {
        if (frameParserThread != null) {
            frameParserThread.interrupt();
        } else {
            return;
        }
        frameParserThread = null;
        parsing = false;
    }


    @Override
    public void close() {
        Log.v(TAG, "SerialPortClose");
        // Clearing running ends both loops at their next check, in addition to the interrupts
        // below.
        ByteUtil.running = false;
        SerialPort.close(fileDescriptor);
        fileDescriptor = null;
        if (readThread != null) {
            readThread.interrupt();
        }

        stopFrameParser();
        if (instance != null) {
            instance = null;
        }
    }

    @Override
    public boolean send(final byte[] param) {
        try {
            outputStream.write(param);
            LogUtil.verbose(TAG, "发送-->" + ByteUtils.toHexString(param));
            outputStream.flush();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return true;
    }


    /**
     * Open means the read thread exists, is alive and has no interrupt flag set; the descriptor
     * itself is not checked.
     */
    public synchronized boolean isOpen() {
        Thread t = readThread;
        if (t != null && t.isAlive() && !t.isInterrupted()) {
            return true;
        } else {
            return false;
        }
    }


    /**
     * Reassembles frames from queued chunks: lastRemainBytes carries an unfinished frame, starting
     * at its head marker, into the next chunk, and data with no head marker is dropped whole.
     */
    public static class FrameParser extends Thread {
        @Override
        public void run() {
            byte[] lastRemainBytes = new byte[]{};
            byte[] frame_head = new byte[]{-35};
            byte[] frame_tail = new byte[]{-18, -1};
            while (true) {
                if (ByteUtil.running) {
                    if (isInterrupted()) {
                        break;
                    }
                    if (parsing) {
                        byte[] bufferzhongzhuan = frameQueue.poll();
                        if (bufferzhongzhuan != null) {
                            byte[] needDealBytes = null;
                            // Concatenation happens only when the previous chunk ended inside a
                            // frame.
                            if (lastRemainBytes.length == 0) {
                                needDealBytes = bufferzhongzhuan;
                            } else {
                                needDealBytes = ByteUtil.concatBytes(lastRemainBytes, bufferzhongzhuan);
                            }
                            // Example with head H and tail T1 T2: for [x, H, a, b, T1, T2, y],
                            // head_index is 1 and tail_index is 4, so the frame is bytes 1 to 5
                            // with the tail included and [y] is left; on the next pass no head is
                            // found and [y] is discarded.
                            while (true) {
                                if (ByteUtil.running) {
                                    if (isInterrupted()) {
                                        break;
                                    }
                                    int head_index = ByteUtils.indexOf(needDealBytes,
                                            frame_head);
                                    if (head_index == -1) {
                                        lastRemainBytes = new byte[]{};
                                        break;
                                    }
                                    // Both searches start at index 0, so a tail left from a broken
                                    // frame can sit before the head; the tail_index < head_index
                                    // branch handles that.
                                    int tail_index = ByteUtils.indexOf(needDealBytes, frame_tail);
                                    if (tail_index == -1) {
                                        // No tail yet: keep everything from the head onward and
                                        // wait for the next chunk to complete it.
                                        lastRemainBytes = Arrays.copyOfRange(needDealBytes,
                                                head_index, needDealBytes.length);
                                        break;
                                    } else if (tail_index > head_index) {
                                        byte[] one_frame = Arrays.copyOfRange(needDealBytes,
                                                head_index, tail_index + frame_tail.length);
                                        if (ByteUtil.verifyChecksum(one_frame)) {
                                            // The listener gets the frame's byte at offset 7,
                                            // counting the head marker as offset 0, plus the full
                                            // frame length.
                                            listener.onNotify(one_frame[7], one_frame.length, 0, one_frame);
                                            LogUtil.info(TAG
                                                    , "得到一个有效数据-->" + ByteUtils.toHexString(one_frame));
                                        } else {
                                            LogUtil.warn(TAG,
                                                    "得到一个无效数据帧-->" + ByteUtils.toHexString(one_frame));
                                        }
                                        needDealBytes = Arrays.copyOfRange(needDealBytes,
                                                tail_index + frame_tail.length, needDealBytes.length);
                                        LogUtil.verbose(TAG
                                                , "解析完第一帧后的数据-->" + ByteUtils.toHexString(needDealBytes));
                                    } else if (tail_index < head_index) {
                                        // A tail before the head closes no usable frame, so
                                        // cutting at the head removes it: [T1, T2, H, a, T1, T2]
                                        // becomes [H, a, T1, T2], which the next pass extracts.
                                        needDealBytes = Arrays.copyOfRange(needDealBytes,
                                                head_index, needDealBytes.length);
                                        LogUtil.verbose(TAG
                                                , "扔掉上一帧结尾后的数据-->" + ByteUtils.toHexString(needDealBytes));
                                    } else if (tail_index == head_index) {
                                        // Reached only when both searches return the same index,
                                        // which stops the parser thread with an exception.
                                        throw new RuntimeException("帧头尾的标识不能相同");
                                    }
                                } else {
                                    break;
                                }
                            }
                        } else {
                            try {
                                sleep(100);
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                                // An interrupt during the idle sleep ends the parser.
                                break;
                            }
                        }
                    } else {
                        // Paused: the queue is cleared every 100 ms so the read thread does not
                        // fill all 50 slots while nothing consumes them.
                        try {
                            sleep(100);
                            frameQueue.clear();
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                            break;
                        }
                    }
                } else {
                    break;
                }
            }
        }

        @Override
        public void interrupt() {
            super.interrupt();
        }
    }

}
