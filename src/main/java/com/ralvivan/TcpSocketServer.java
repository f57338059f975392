/*
 * Runs a TCP server on one port that serves one client at a time and turns the received byte
 * stream into checked frames. An accept thread takes a client, opens its streams, starts a read
 * thread and then the frame parser. The read thread copies each chunk into a shared queue holding
 * 50 chunks. The parser drains that queue, cuts frames from a 0xDD head to an 0xEE 0xFF tail and
 * gives each valid frame to the listener. When a client drops without an interrupt, the streams
 * close and a new accept thread waits again. An interrupt or close stops the whole server. The
 * flags, queue, parser and listener are static, so all instances share them.
 */
package com.ralvivan;

import com.ralvivan.support.util.SerialCommander.ByteUtils;
import java.util.Arrays;

import android.util.Log;

import com.ralvivan.support.util.LogUtil;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.concurrent.ArrayBlockingQueue;

/**
 * TCP服务端：等待客户端连接，接收数据并解析成帧后交给FrameListener处理
 */
public class TcpSocketServer implements Transport
{

    /**
     * Set to null by stopServer; send checks it to refuse writes once the server is stopped.
     */
    private ServerSocket serverSocket;

    private OutputStream outputStream;

    private InputStream inputStream;

    private ReadThread readThread;

    //等待客户端连接的线程
    private AcceptThread acceptThread;

    /**
     * Does nothing, because the constructor already binds the port and starts accepting.
     */
    @Override
    public void open(Object arg) {

    }

    public static final int MODE_CLIENT = 1;
    public static final int MODE_SERVER = 2;

    public static final int MSG_CONNECTED = 0x101;
    public static final int MSG_DISCONNECTED = 0x102;
    public static final int MSG_DATA = 0x103;
    public static final int MSG_ERROR = 0x104;
    public static final int MSG_TIMEOUT = 0x110;

    /**
     * Allocated at 256 bytes for each accepted client, so one read yields at most 256 bytes.
     */
    private byte[] readBuffer;
    private static final String TAG = "TcpSocketServer";
    /**
     * Static, so the listener of the most recently constructed server receives the frames from
     * every instance.
     */
    private static FrameListener notifier;

    /**
     * 帧解析线程开启标志
     */
    public static boolean parsing = false;
    /**
     * 帧解析线程
     */
    private static FrameParser parser = null;
    /**
     * 分包数据队列
     */
    public static ArrayBlockingQueue<byte[]> receiveQueue = new ArrayBlockingQueue<>(50);
    /**
     * 连接标志
     */
    public static boolean connected = false;

    private Socket clientSocket;
    boolean active = true;



    /**
     * 创建服务端并开启等待客户端连接的线程
     * @param notify 处理数据
     * @param port 监听的端口
     * @throws IOException
     */
    public TcpSocketServer(FrameListener notify,int port) throws IOException
    {
        //监听数据
        notifier = notify;
        //创建一个新的svSocket并绑定到特定端口
        serverSocket = new ServerSocket(port);
        //开启等待客户端连接的线程
        acceptThread = new AcceptThread();
        // The constructor returns at once; the streams stay null until a client connects, so send
        // fails before then.
        acceptThread.start();
    }


    /**
     * 释放所有资源
     * @throws IOException
     */
    @Override
    public void close() throws IOException
    {
        stopServer();
    }


    /**
     * 关闭输入输出流和client
     * @throws IOException
     */
    public void closeStreams() throws IOException
    {
        // Each resource is nulled after closing, so a repeated call does nothing, and send
        // afterwards sees a null stream and refuses.
        if (inputStream != null)
        {
            inputStream.close();
            inputStream = null;
        }
        if (outputStream != null)
        {
            outputStream.close();
            outputStream = null;
        }
        if(clientSocket!=null){
            clientSocket.close();
            clientSocket = null;
        }
    }

    /**
     * 停止服务器
     * 中断接收信息的线程
     * flag变成false
     * 关闭输入输出流和client
     * @throws IOException
     */
    public void stopServer() throws IOException
    {
        //中断接收信息的线程
        if (readThread != null && readThread.isAlive())
        {
            // An interrupt alone does not unblock a socket read; closing the streams below makes
            // the blocked read throw, which ends the read thread.
            readThread.interrupt();
        }
        // Clearing this flag makes the parser's loops stop at their next check.
        connected =false;
        closeStreams();
        // Closing the server socket makes a pending accept throw, which ends any waiting accept
        // thread.
        if(serverSocket!=null){
            serverSocket.close();
            serverSocket=null;
        }
        //停止帧解析线程
        stopParser();
    }



    /**
     * 发送数据
     * @param data 要发送的数据
     * @return 是否发送成功
     */
    @Override
    public boolean send(final byte[] data) {
        // A true result means the write was handed to a new thread, not that it finished; a write
        // failure is only logged.
        boolean success = true;
        if (outputStream == null || serverSocket == null || data.length<=0)
        {
            LogUtil.error(TAG,"通道未建立，数据未发送：");
            success = false;
        }else {
            new Thread(){
                @Override
                public void run() {
                    try
                    {
                        // Checked again because the streams may be closed between scheduling the
                        // write and running it.
                        if (outputStream == null || serverSocket == null || data.length<=0)
                        {
                        }else{
                            outputStream.write(data);
                            LogUtil.debug(TAG, "已发送数据：" + ByteUtils.toHexString(data));
                        }
                    } catch (IOException e) {
                        e.printStackTrace();
                        LogUtil.debug(TAG, "数据发送失败" + e);
                    }
                }
            }.start();
        }
        return success;
    }

    /**
     * 开启帧解析线程
     */
    public void startParser() {
        // Only one parser exists at a time; further calls do nothing until stopParser or a client
        // drop clears the field.
        if (parser == null) {
            parser = new FrameParser();
            //允许帧解析全体工作
            parsing = true;
            parser.start();
        }
    }

    /**
     * 暂停解析
     */
    public void pauseParsing() {
        // While paused, the parser clears the queue every 100 ms, so data received during the
        // pause is lost.
        parsing = false;
    }

    /**
     * 继续解析
     */
    public void resumeParsing() {
        parsing = true;
    }

    /**
     * 停止帧解析线程
     */
    public void stopParser() {
        // Clearing the field lets the next startParser create a fresh thread.
        if (parser != null) {
            parser.interrupt();
            parser = null;
            parsing = false;
        }
    }

    /**
     * @描述 帧解析线程,分包处理接收到的数据帧
     */
    public static class FrameParser extends Thread {
        @Override
        public void run() {
            byte[] buffer;
            //剩余的没有解析的
            byte[] lastRemainBytes = {};
            byte[] frame_head = new byte[]{(byte) 0xDD};
            byte[] frame_tail = new byte[]{(byte) 0xEE, (byte) 0xFF};
            LogUtil.debug(TAG,"run flag-->"+connected);
            // The parser exits as soon as the connection flag is false, which is why the accept
            // thread sets the flag before starting it.
            while (connected && !isInterrupted()) {
                if (parsing) {
                    LogUtil.debug(TAG,"run flag-->"+connected);
                    // A non-blocking poll; with an empty queue the thread sleeps 100 ms and checks
                    // again. Unfinished bytes from the last pass are placed in front of the new
                    // chunk.
                    byte[] bufferzhongzhuan = receiveQueue.poll();
                    if (bufferzhongzhuan != null) {
                        LogUtil.debug(TAG,"收到数据-->"+ByteUtils.toHexString(bufferzhongzhuan));
                        // 把接收到的数据拼接到遗留的字节数组后面
                        if (lastRemainBytes.length != 0)
                            buffer = ByteUtil.concatBytes(lastRemainBytes, bufferzhongzhuan);
                        else
                            buffer = bufferzhongzhuan;
                    } else {
                        try {
                            sleep(100);
                            continue;
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                            break;
                        }
                    }

                    // Cuts as many frames as the buffer holds. It leaves only by break, which also
                    // happens when the buffer runs empty because no head is found.
                    while (connected && !isInterrupted()) {
                        // 查找帧头在数组中的位置
                        int headrIndex = ByteUtils.indexOf(buffer, frame_head);
                        // Without a head the whole buffer, including any earlier remainder, is
                        // dropped.
                        if (headrIndex == -1) {
                            // 没有帧头，接收到的数据错误，将数据丢弃
                            lastRemainBytes = new byte[]{};
                            break;
                        }
                        // 查找帧尾在数组中的位置
                        int tailIndex = ByteUtils.indexOf(buffer, frame_tail);
                        // A head without a tail keeps the bytes from the head onward. For example,
                        // [01 DD 05] keeps [DD 05], and a following chunk [EE FF] joins it into
                        // [DD 05 EE FF].
                        if (tailIndex == -1) {
                            // 没有帧尾，剩下的数据帧不完整，等待后续数据
                            lastRemainBytes = Arrays.copyOfRange(buffer, headrIndex, buffer.length);
                            break;
                        }
                        //如果出现了完整的帧头和尾
                        if (tailIndex > headrIndex) {
                            // 得到一帧的数据
                            // 将一帧交给监听者，以帧中第8个字节作为消息类型
                            byte[] curFrame = Arrays.copyOfRange(buffer, headrIndex, tailIndex + frame_tail.length);
                            // The frame runs from the head through both tail bytes. For [DD 01 02
                            // EE FF], the head is at 0 and the tail at 3, so indices 0 to 4 are
                            // copied.
                            if (ByteUtil.verifyChecksum(curFrame)) {
                                // The byte at index 7 widens to int with its sign, so types 0x80
                                // to 0xFF arrive as negative numbers. The second argument is the
                                // frame length.
                                notifier.onNotify(curFrame[7], curFrame.length, 0, curFrame);
                                LogUtil.info(TAG, "得到一个有效数据-->" + ByteUtils.toHexString(curFrame));
                            } else {
                                LogUtil.warn(TAG, "得到一个无效数据帧-->" + ByteUtils.toHexString(curFrame));
                            }
                            // 解析的数据帧之后还有数据
                            buffer = Arrays.copyOfRange(buffer, tailIndex + frame_tail.length, buffer.length);
                            // Whatever follows the tail is parsed next. For example, [DD 01 EE FF
                            // DD 07] leaves [DD 07], which has no tail and so is kept for the next
                            // chunk.
                            LogUtil.verbose(TAG, "解析完第一帧后的数据-->" + ByteUtils.toHexString(buffer));
                            continue;
                        } else if ((tailIndex < headrIndex)) {
                            // 上一帧的结尾已被解析，在buffer中找到下一帧的开头
                            buffer = Arrays.copyOfRange(buffer, headrIndex, buffer.length);
                            // A tail that comes before the head is a leftover end of a frame. For
                            // example, [EE FF DD 09 EE FF] gives head 2 and tail 0, so it is
                            // trimmed to [DD 09 EE FF] and the next pass cuts that frame.
                            LogUtil.verbose(TAG, "扔掉上一帧结尾后的数据-->" + ByteUtils.toHexString(buffer));
                            continue;
                        } else if (tailIndex == headrIndex) {
                            // This cannot happen with these distinct marker bytes. If it did, the
                            // exception would end the parser thread.
                            throw new RuntimeException("帧头尾的标识不能相同");
                        }
                    } // end while
                } else {
                    // 不允许解析时返回的处理
                    try {
                        sleep(100);
                        // Paused mode drops whatever the read thread queued.
                        receiveQueue.clear();
                        continue;
                    } catch (InterruptedException ignore) {
                        ignore.printStackTrace();
                        break;
                    }
                } // end else
            } // end while
        }

        /**
         * 中断解析线程
         */
        @Override
        public void interrupt() {
            super.interrupt();
        }
    }

    /**
     * 接收线程
     */
    private class ReadThread extends Thread
    {
        @Override
        public void run()
        {
            try {
                //再开启接受线程前，先清空以前的值
                receiveQueue.clear();
                byte[] bufferzhongzhuan;
                Log.v(TAG, "进入收消息线程 ");
                while (true)
                {
                    // Blocks until bytes arrive; -1 means the client closed the stream.
                    int perLength = inputStream.read(readBuffer);
                    // The queue add throws when all 50 slots are full. The catch below then treats
                    // this like a lost connection and starts accepting again.
                    if (perLength!=-1 && !isInterrupted()){
                        connected = true;
                        //复制出本次读到的数据
                        bufferzhongzhuan= Arrays.copyOfRange(readBuffer,0, perLength);
                        //向消息队列传入数据
                        receiveQueue.add(bufferzhongzhuan);
                        LogUtil.debug(TAG,"收到的原始数据："+ByteUtils.toHexString(bufferzhongzhuan));
                        if (!isInterrupted()) {
                            continue;
                        }
                    }
                    // End of stream or interrupt: mark disconnected so the parser stops, then
                    // leave the loop.
                    connected=false;
                    break;
                }
            } catch (Exception e1) {
                Log.e(TAG,"read e1");
                e1.printStackTrace();
                connected=false;
            }
            //跳出循环后，进行是否中断的判断，若中断调用stopServer方法
            if(isInterrupted()){
                try
                {
                    // An interrupted reader shuts down the whole server, including the server
                    // socket and the parser.
                    stopServer();
                } catch (Exception e2)
                {
                }
            }else{
                //不是中断但是跳出，说明是网络原因
                try
                {
                    // A dropped client only closes its own streams; the server socket stays open
                    // for the next client.
                    closeStreams();
                } catch (Exception e1)
                {
                }
                //等待客户端连接的线程
                acceptThread = null;
                //清除帧解析进程
                parser=null;
                //因为服务端的serverSocket还在，所以不用理他
                //只要将等待连接的线程重新开始就可以了
                acceptThread = new AcceptThread();
                // The parser reference was dropped above, so startParser on the next accept
                // creates a new parser.
                acceptThread.start();
                LogUtil.error(TAG,"客户端重连了——");
            }

        }
    }

    /**
     * 等待客户端连接的线程
     */
    public class AcceptThread extends Thread{

        @Override
        public void run() {
            try {
                // Blocks until a client connects. If the server socket is closed, this throws, the
                // error is logged and the thread ends.
                clientSocket = serverSocket.accept();
                Log.e(TAG,"客户端——"+clientSocket.getRemoteSocketAddress()+clientSocket.isConnected());
                inputStream = clientSocket.getInputStream();
                outputStream = clientSocket.getOutputStream();
                readBuffer = new byte[256];
                // Any reader left from an earlier client is interrupted before the new one starts
                // on the fresh streams.
                if(readThread!=null){
                    readThread.interrupt();
                }
                readThread = null;
                readThread= new ReadThread();
                readThread.start();
                // The flag is set before startParser, because the parser loop exits at once while
                // it is false.
                connected =true;
                startParser();
            }catch (Exception e){
                Log.e(TAG,"失败了"+e.getMessage());
            }
        }
    }

}
