/*
 * Connects to a TCP server and parses its byte stream into the same head/tail-delimited,
 * checksummed frames used on the serial side, passing valid ones to a FrameListener. The
 * constructor calls connect, which runs ConnectThread in the background and handles its result on
 * a Handler. On success that Handler starts ReceiveThread, which reads chunks of up to 64 bytes
 * into the static receiveQueue, and the static FrameReader thread, which reassembles frames from
 * that queue. On failure it reconnects until maxRetries attempts have failed, then notifies the
 * listener. The static connected flag is shared by all these threads: FrameReader runs only while
 * it is true, and disconnect clears it along with the streams and threads.
 */
package com.ralvivan;

import com.ralvivan.support.util.SerialCommander.ByteUtils;
import java.util.Arrays;

import android.os.Handler;
import android.os.Message;
import android.util.Log;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.SocketException;
import java.util.concurrent.ArrayBlockingQueue;

public class SocketTransport implements Transport {

    public static final int CODE_0101 = 0x0101;
    public static final int CODE_0102 = 0x0102;
    public static final int CODE_0103 = 0x0103;
    public static final int CODE_0104 = 0x0104;
    public static final int CODE_0110 = 0x0110;

    /**
     * Message codes ConnectThread sends to the Handler created in connect.
     */
    public static final int MSG_CONNECTED = 1;
    public static final int MSG_CONNECT_FAILED = 2;

    private static final String TAG = "TcpSocketClient";
    /**
     * Static, so every instance and FrameReader use the listener from the most recent constructor
     * call.
     */
    private static FrameListener listener;

    /**
     * While false, FrameReader stays alive but empties receiveQueue every 100 ms, so bytes
     * received during a pause are lost.
     */
    public static boolean receiving = false;
    private static FrameReader frameReaderThread = null;
    public static ArrayBlockingQueue<byte[]> receiveQueue = new ArrayBlockingQueue<byte[]>(50);

    private ConnectThread connectThread;
    private ReceiveThread receiveThread;

    /**
     * Taken from a system property when it is set, otherwise from the built-in default; port is
     * replaced by the constructor argument.
     */
    public String host = System.getProperty("speedtest.apbox.host", "203.0.113.1");
    public int port = 15566;
    private Socket socket;
    private InputStream inputStream;
    private OutputStream outputStream;
    boolean enabled = true;
    /**
     * Reused for every read, which is why ReceiveThread copies the bytes out before queuing them.
     */
    private byte[] readBuffer;
    int retryCount = 0;  //已重试次数
    int maxRetries = 3;   //最大重试次数
    boolean ready = false; // 该连接是否准备好 用于更新连接状态

    /**
     * Set true on connection and on each received chunk, false by disconnect and when reading
     * ends; FrameReader checks it on every loop.
     */
    public static boolean connected = false;


    public SocketTransport(FrameListener frameListener, int port) throws IOException {
        this.listener = frameListener;
        this.port = port;
        readBuffer = new byte[64];
        // Connecting starts at construction, which leaves open with nothing to do for this
        // transport.
        this.connect();
    }

    public void connect() {
        // Tears down any earlier connection first, so each attempt starts with closed streams and
        // no running threads.
        disconnect();
        // The no-argument Handler binds to the calling thread's Looper, so connect needs a thread
        // that has one, and the result handling below runs on that thread.
        Handler handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                // retryCount rises on every message and is reset on success; with maxRetries 3,
                // the first two failures each start a new connect and the third gives up, so three
                // attempts are made counting the constructor's.
                retryCount += 1;
                if (msg.what == MSG_CONNECTED) {    //连接成功
                    retryCount = 0;
                    // ready must be true before ReceiveThread starts, since that thread stops as
                    // soon as it sees ready false.
                    receiveThread = new ReceiveThread();
                    ready = true;
                    receiveThread.start();
                    // connected is set before startFrameReader because FrameReader exits at once
                    // when it finds connected false.
                    connected = true;
                    startFrameReader();
                } else {     //连接失败
                    if (retryCount < maxRetries) {
                        disconnect();
                        connect();
                    } else {
                        disconnect();
                        // Reports that every attempt failed through the listener with code 115 and
                        // no frame; retryCount is reset so a later connect gets the full count
                        // again.
                        listener.onNotify(115, 0, 0, null);
                        retryCount = 0;
                    }
                }


            }
        };
        // disconnect above always leaves connectThread null, so a new ConnectThread is created on
        // each call.
        if (connectThread == null) {
            connectThread = new ConnectThread(handler);
            connectThread.start();
        }
    }


    @Override
    public void open(final Object moduleManager) {
    }

    @Override
    public void close() throws IOException {
        disconnect();
    }

    // 关闭socket流
    public void closeStreams() throws IOException {
        // Each reference is nulled after closing, so repeated calls skip what is already closed;
        // if one close throws, the later ones are skipped for that call.
        if (inputStream != null) {
            inputStream.close();
            inputStream = null;
        }
        if (outputStream != null) {
            outputStream.close();
            outputStream = null;

        }
        if (socket != null) {
            socket.close();
            socket = null;
        }
    }

    // 关闭TCP连接
    public void disconnect() {
        // The connect thread is interrupted only if still running; the field is cleared either way
        // so connect can create a new one.
        if (connectThread != null) {
            if (connectThread.isAlive()) {
                connectThread.interrupt();
            }
            connectThread = null;
        }
        stopReceiveThread();
        connected = false;
        ready = false;
        try {
            // Closing the socket also makes a read blocked in ReceiveThread throw, which ends that
            // thread through its catch.
            closeStreams();
        } catch (IOException e) {
            e.printStackTrace();
        }
        // connected is already false here, so the reader would also leave at its next check
        // without the interrupt.
        stopFrameReader();
    }

    @Override
    public boolean send(final byte[] param) {
        boolean result;
        // Returns false without writing when the stream or socket is missing or param is empty; a
        // null param throws NullPointerException here.
        if (outputStream != null && socket != null && param.length > 0) {
            // Each send writes on its own new thread so the caller never waits on the network;
            // true means the write was started, not that it finished, and failures are only
            // logged.
            new Thread() {
                @Override
                public void run() {
                    try {
                        // Checked again inside the thread because disconnect may null the stream
                        // between the outer check and the write.
                        if (outputStream != null && socket != null && param.length > 0) {
                            outputStream.write(param);
                            Log.d(TAG, "已发送数据：" + ByteUtils.toHexString(param));
                        }
                    } catch (IOException e) {
                        e.printStackTrace();
                        Log.d(TAG, "数据发送失败" + e);
                    }
                }
            }.start();
            result = true;
        } else {
            Log.e(TAG, "通道未建立，数据未发送：");
            result = false;
        }
        return result;
    }

    public void startFrameReader() {
        if (frameReaderThread == null) {
            frameReaderThread = new FrameReader();
            receiving = true;
            frameReaderThread.start();
        }
    }

    public void pauseReceiving() {
        receiving = false;
    }

    public void resumeReceiving() {
        receiving = true;
    }

    /**
     * No-op when no reader is registered; otherwise the reference is cleared so startFrameReader
     * can create a new one.
     */
    public void stopFrameReader() {
        if (frameReaderThread != null) {
            frameReaderThread.interrupt();
        } else {
            return;
        }
        frameReaderThread = null;
        receiving = false;
    }

    /**
     * A finished receive thread is left in place; only a live one is interrupted, dropped and
     * marks the connection not ready.
     */
    public void stopReceiveThread() {
        if (receiveThread != null) {
            if (receiveThread.isAlive()) {
                receiveThread.interrupt();
                receiveThread = null;
                ready = false;
            }
        }
    }

    /**
     * Same reassembly as the serial FrameParser, gated on connected instead of ByteUtil.running:
     * for [x, H, a, b, T1, T2, y] with head H and tail T1 T2, the frame is bytes 1 to 5 and the
     * trailing [y] is discarded once no head follows.
     */
    public static class FrameReader extends Thread {
        @Override
        public void run() {
            byte[] lastRemainBytes = new byte[]{};
            byte[] frame_head = new byte[]{-35};
            byte[] frame_tail = new byte[]{-18, -1};
            Log.d(TAG, "run flag-->" + connected);
            while (true) {
                if (connected) {
                    if (isInterrupted()) {    //检查线程中断标志位
                        break;
                    }
                    if (receiving) {
                        byte[] bufferzhongzhuan = receiveQueue.poll();
                        if (bufferzhongzhuan != null) {
                            byte[] needDealBytes = null;
                            if (lastRemainBytes.length == 0) {
                                needDealBytes = bufferzhongzhuan;
                            } else {
                                // Joins an unfinished frame kept from the previous chunk, which
                                // happens often since each read delivers at most 64 bytes.
                                needDealBytes = ByteUtil.concatBytes(lastRemainBytes, bufferzhongzhuan);
                            }
                            while (true) {
                                if (connected) {
                                    if (isInterrupted()) {
                                        break;
                                    }
                                    int head_index = ByteUtils.indexOf(needDealBytes,
                                            frame_head);
                                    if (head_index == -1) {
                                        lastRemainBytes = new byte[]{};
                                        break;
                                    }
                                    int tail_index = ByteUtils.indexOf(needDealBytes, frame_tail);
                                    // Keeps the bytes from the head onward until a later chunk
                                    // brings the tail.
                                    if (tail_index == -1) {
                                        lastRemainBytes = Arrays.copyOfRange(needDealBytes,
                                                head_index, needDealBytes.length);
                                        break;
                                    } else if (tail_index > head_index) {
                                        byte[] one_frame = Arrays.copyOfRange(needDealBytes,
                                                head_index, tail_index + frame_tail.length);
                                        if (ByteUtil.verifyChecksum(one_frame)) {
                                            Log.i(TAG
                                                    , "得到一个有效数据-->" + ByteUtils.toHexString(one_frame));
                                            Log.i(TAG ,"curFrame[7] ==== " +(int)one_frame[7]);
                                            // The listener gets the frame's byte at offset 7,
                                            // counting the head marker as offset 0, and the frame
                                            // length.
                                            listener.onNotify(one_frame[7], one_frame.length, 0, one_frame);
                                        } else {
                                            Log.w(TAG,
                                                    "得到一个无效数据帧-->" + ByteUtils.toHexString(one_frame));
                                        }
                                        needDealBytes = Arrays.copyOfRange(needDealBytes,
                                                tail_index + frame_tail.length, needDealBytes.length);
                                        Log.v(TAG
                                                , "解析完第一帧后的数据-->" + ByteUtils.toHexString(needDealBytes));
                                    } else if (tail_index < head_index) {
                                        // Drops a tail that comes before the head, left from an
                                        // incomplete frame.
                                        needDealBytes = Arrays.copyOfRange(needDealBytes,
                                                head_index, needDealBytes.length);
                                        Log.v(TAG
                                                , "扔掉上一帧结尾后的数据-->" + ByteUtils.toHexString(needDealBytes));
                                    } else if (tail_index == head_index) {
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
                                break;
                            }
                        }
                    } else {
                        try {
                            sleep(100);
                            // Emptied while paused so chunks do not pile up to the 50-slot limit,
                            // where add would throw.
                            receiveQueue.clear();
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

    /**
     * Runs the blocking connect off the caller's thread and reports only through the handler; the
     * streams are stored before MSG_CONNECTED is sent so ReceiveThread and send find them set.
     */
    public class ConnectThread extends Thread {
        android.os.Handler handler;

        public ConnectThread(android.os.Handler handler) {
            this.handler = handler;
        }

        @Override
        public void run() {
            try {
                socket = new Socket();
                try {
                    // Waits at most 10000 ms for the connection; a timeout arrives as an exception
                    // and is reported as MSG_CONNECT_FAILED by the outer catch.
                    socket.connect(new InetSocketAddress(host, port), 10000);//限时10s操作
                    Log.e(TAG, "客户器端—" + socket.getRemoteSocketAddress() + socket.isConnected());
                    inputStream = socket.getInputStream();
                    outputStream = socket.getOutputStream();
                    Message msg = handler.obtainMessage();
                    msg.what = MSG_CONNECTED;
                    handler.sendMessage(msg);
                } catch (SocketException e) {
                    // Only SocketException is caught here; any other exception, such as a timeout,
                    // reaches the outer catch, which does the same.
                    Log.e(TAG, "失败了" + e.getMessage().toString());
                    // Also clears connectThread from this thread, before the handler's own
                    // disconnect runs.
                    disconnect();
                    Message msg = handler.obtainMessage();
                    msg.what = MSG_CONNECT_FAILED;
                    handler.sendMessage(msg);
                }
            } catch (Exception e) {
                disconnect();
                Message msg = handler.obtainMessage();
                msg.what = MSG_CONNECT_FAILED;
                handler.sendMessage(msg);
            }
        }
    }

    private class ReceiveThread extends Thread {
        public void run() {
            try {
                int size;
                receiveQueue.clear();
                Log.v(TAG, "进入收消息线程 ");
                // read blocks until data arrives, the stream ends with -1, or the socket is closed
                // and it throws; each chunk holds at most 64 bytes.
                while ((size = inputStream.read(readBuffer)) != -1) {
                    // Checked after read returns, so a chunk read after an interrupt or after
                    // ready turns false is discarded.
                    if (isInterrupted()||!ready) {
                        break;
                    }
                    connected = true;
                    // Copy only the bytes read, since readBuffer is overwritten by the next read.
                    byte[] bufferzhongzhuan = Arrays.copyOfRange(readBuffer, 0, size);
                    receiveQueue.add(bufferzhongzhuan);
                    Log.d(TAG, "收到的原始数据：" + ByteUtils.toHexString(bufferzhongzhuan));
                    if (isInterrupted()) {
                        break;
                    }
                }
                // End of stream marks the link down, which also ends FrameReader at its next
                // check.
                connected = false;
            } catch (Exception e) {
                Log.e(TAG, "read e1");
                e.printStackTrace();
                connected = false;
                ready = false;
            }
        }
    }

}
