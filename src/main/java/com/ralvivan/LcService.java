/*
 * Wraps byte payloads in delimited frames and carries them over named local-socket connections,
 * either as a server that talks to many clients by id or as a client with one channel. Outgoing
 * data is wrapped by normalFrame and serialized by Frame.toBytes. Incoming chunks are appended to
 * a byte buffer that persists between reads, and Frame.parseAll cuts complete frames off its front
 * and hands each payload to the user's callback. Bytes of an incomplete frame stay in the buffer
 * until later reads complete it, so every read for one connection must go through the same buffer.
 * Both ends derive the socket name through serviceName.
 */
package com.ralvivan;

import com.ralvivan.support.util.LogUtil;
import com.ralvivan.support.util.SerialCommander;
import com.ralvivan.support.util.SerialCommander.ByteUtils;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class LcService {
    /**
     * 数据拆包，拼接所用的类
     */
    private static class Frame {

        /**
         * Numeric frame kinds as carried in the 4-byte kind field; Unknown holds 0xffffffff, which
         * is -1 as an int.
         */
        public enum FrameKind {
            Normal(0x00),

            Unknown(0xffffffff);

            private final int value;

            private FrameKind(int kind) {
                value = kind;
            }

            public final int getValue() {
                return value;
            }

            /**
             * Linear search over all constants; any id without a match, for example 5, yields
             * Unknown rather than null.
             */
            public static FrameKind fromValue(int kindId) {
                for (FrameKind ks : FrameKind.values()) {
                    if (kindId == ks.getValue())
                        return ks;
                }

                return Unknown;
            }
        }

        FrameKind kind;
        byte[] data;

        /**
         * Stores a copy of the payload, so later changes to the caller's array do not reach the
         * frame.
         */
        private Frame(int type, byte[] data) {
            this.kind = FrameKind.fromValue(type);
            this.data = data.clone();
        }

        /**
         * 解析完所有的frame数据
         *
         * @param rawBytes 接收到的原始数据，已解析的部分会被移除
         * @param frame    将解析的所有frame全部放在这里
         */
        public static final void parseAll(List<Byte> rawBytes, List<Frame> frame) {
            // parseOne returns false both when more bytes are needed and after consuming a frame
            // whose kind is not Normal, so a non-Normal frame ends this loop and any later frames
            // wait in rawBytes for the next call.
            while (parseOne(rawBytes, frame)) {
            }
        }

        /**
         * 解析frame，解析成功一个Normal类型的Frame，返回true；
         * 数据不够解析一个完整的frame，或者解析出的frame不是Normal类型，返回false
         */
        static final boolean parseOne(List<Byte> rawBytes, List<Frame> frame) {

            // Each pass rebuilds a primitive copy of rawBytes; passes that drop a byte restart the
            // search for head from the new front.
            while (true) { // 在不成功的情况下持续解析

                byte[] rawArray2 = ByteUtils.toPrimitive(rawBytes);

                int begain = ByteUtils.indexOf(rawArray2, head);

                if (begain < 0) { // 找不到头部
                    return false;
                }

                // Discarding the bytes before the head puts the frame start at index 0, which all
                // the offsets below assume.
                if (begain != 0) { // 头部之前的数据需要丢弃
                    rawBytes.subList(0, begain).clear();
                    rawArray2 = ByteUtils.toPrimitive(rawBytes);
                }

                // 16 bytes are the minimum needed to read head, kind and length (8 + 4 + 4);
                // zeroPad.length supplies the size of the kind field here.
                if (rawArray2.length < head.length + zeroPad.length + 4) {// 不够开头的长度，退出
                    return false;
                }

                int cursor = head.length;//读取到了类型的指针
                // Fields are read little-endian through the post-incremented cursor: bytes 8 to 11
                // are the kind and 12 to 15 the length, e.g. 05 00 00 00 gives 5.
                int type = bytesToInt(rawArray2[cursor++], rawArray2[cursor++], rawArray2[cursor++], rawArray2[cursor++]);

                int len = bytesToInt(rawArray2[cursor++], rawArray2[cursor++], rawArray2[cursor++], rawArray2[cursor++]);
                int indexOfData = head.length + zeroPad.length + 4; //head 之后 type[4] +len[4]就是实际数据的起始索引

                // The upper bound, Integer.MAX_VALUE - 16 - 8 - 2, keeps the payload end plus
                // footer and checksum from overflowing int; a negative or oversized length is
                // treated as a false head, so one byte is dropped and the search resumes.
                if (len < 0 || len > Integer.MAX_VALUE - indexOfData - footer.length - 2) { // 长度字段非法，丢掉1个字节重新解析
                    rawBytes.remove(0);
                    continue;
                }

                int endIndexOfData = indexOfData + len;  //endIndexOfData表示实际数据的结束位置

                int indexOfFoot = endIndexOfData;//Foot的偏移位置

                int endIndexOfFoot = indexOfFoot + footer.length;//Foot的结束位置

                // Waits for more data when the payload and 8 footer-sized bytes have not all
                // arrived; nothing is removed, so the next call re-parses from this same head.
                if (rawArray2.length < endIndexOfFoot) { //判断接收的数据包是否完整
                    return false;
                }

                byte[] data = ByteUtils.toPrimitive(rawBytes.subList(indexOfData, endIndexOfData));
                byte[] foot1_8 = ByteUtils.copyOfRange(rawArray2, indexOfFoot, indexOfFoot + 8);
                // Looks for the first 6 footer bytes inside the 8 bytes after the payload: offset
                // 0 means a frame without checksum, offset 2 means a 2-byte checksum precedes the
                // footer as toBytes writes it, and any other result, including not found, drops
                // one byte and retries.
                int indexOfFooter = ByteUtils.indexOf(foot1_8, ByteUtils.copyOfRange(footer, 0, 6));
                switch (indexOfFooter) {
                    // Checksum-less form: the frame ends 8 bytes after the payload and no checksum
                    // test is made.
                    case 0:
                        break;
                    case 2:
                        // 数据后面有2个字节的校验码，校验不通过就丢掉1个字节进行下一轮
                        endIndexOfFoot += 2;
                        // The checksum form is 2 bytes longer, so the buffer must hold payload + 2
                        // + 8 bytes before the check can run.
                        if (rawArray2.length < endIndexOfFoot) {
                            return false;
                        }
                        // The checksum is recomputed from the payload and compared with the 2
                        // bytes directly after it.
                        byte[] check_a = checksum(data);
                        byte[] check_b = ByteUtils.subList(rawBytes, indexOfFoot, indexOfFoot + 2);
                        boolean checksumIsPass = ByteUtils.equals(check_a, check_b);
                        if (!checksumIsPass) { // 校验不通过，重新解析
                            rawBytes.remove(0);
                            continue;//继续下一轮解析数据
                        }
                        // Unlike the 6-byte probe above, the full 8-byte footer must follow the
                        // checksum here.
                        byte[] foot = ByteUtils.copyOfRange(rawArray2, indexOfFoot + 2, indexOfFoot + 2 + 8);
                        if (!ByteUtils.equals(foot, footer)) { // 校验码后面不是完整的footer
                            rawBytes.remove(0);
                            continue;
                        }

                        break;
                    default:
                        // 找不到footer，移除一个字节继续查找
                        rawBytes.remove(0);
                        continue;
                }

                // Removes the whole frame, head through footer, from the caller's buffer, whether
                // or not its kind is Normal.
                rawBytes.subList(0, endIndexOfFoot).clear();

                // Non-Normal frames are consumed but not delivered.
                if (type != FrameKind.Normal.getValue()) { // 非normal生成的
                    return false;
                } else {
                    frame.add(new Frame(type, data));

                }
                return true;
            }
        }
        private static final byte[] head = new byte[]{(byte) 0x01, (byte) 0x03, (byte) 0x07, (byte) 0x0F, (byte) 0x1F, (byte) 0x3F, (byte) 0x7F, (byte) 0xFF};
        private static final byte[] zeroPad = new byte[]{0x00, 0x00, 0x00, 0x00,};
        private static final byte[] footer = new byte[]{(byte) 0xFF, (byte) 0x7F, (byte) 0x3F, (byte) 0x1F, (byte) 0x0F, (byte) 0x07, (byte) 0x03, (byte) 0x01};


        /**
         * Assembles an int little-endian from the first four bytes; masking after each shift
         * discards the sign extension of Java bytes, e.g. FF 00 00 00 gives 255 rather than -1,
         * and any extra elements are ignored.
         */
        static final int bytesToInt(final byte... bytes) {
            int rlt = 0x00;
            rlt |= (bytes[0] & 0xff);
            rlt |= (bytes[1] << 8) & 0xffff;
            rlt |= (bytes[2] << 16) & 0xffffff;
            rlt |= (bytes[3] << 24) & 0xffffffff;

            return rlt;

        }

        /**
         * Inverse of bytesToInt, least significant byte first: 258 becomes 02 01 00 00.
         */
        static final byte[] intToBytes(int value) {
            byte[] ret = new byte[4];

            for (int i = 0; i < ret.length; i++) {

                ret[i] = (byte) (value >> i * 8);

            }
            return ret;
        }

        /**
         * Joins the arrays in argument order; the catch covers the checked exception declared by
         * OutputStream.write(byte[]), and on that path null is returned.
         */
        static byte[] concat(final byte[]... bytes) {
            ByteArrayOutputStream servicesArray = new ByteArrayOutputStream();
            try {
                for (int i = 0; i < bytes.length; i++) {
                    servicesArray.write(bytes[i]);
                }

                return servicesArray.toByteArray();

            } catch (IOException e) {
                e.printStackTrace();
            }
            return null;
        }

        /**
         * Always writes the checksum form, the case-2 branch of parseOne, so the encoded frame is
         * payload length + 26 bytes long.
         */
        public byte[] toBytes() {
            return concat(head, // 8bytes
                    intToBytes(kind.getValue()), // 4bytes
                    intToBytes(data.length), //4bytes
                    data,  //length bytes
                    checksum(data),  //2 bytes
                    footer   //8 bytes
            );
        }


        /**
         * Two bytes derived from ByteUtils.hashCode of the payload; sender and receiver both go
         * through this method, so frames built by toBytes pass the check in parseOne.
         */
        public static byte[] checksum(byte[] data) {
            int _checksum = ByteUtils.hashCode(data);
            return ByteUtils.longToBytes(_checksum, 2);
        }



    }

    /**
     * Server side: LocalSockets events reach transportCallback, which passes connect, disconnect
     * and error events straight through and reassembles data per client id before forwarding
     * payloads to the user callback.
     */
    public static final class LcServer extends LcService {
        private LocalSockets.LocalServer transport; //用于通信的tranport

        private LocalSockets.LocalServer.Callback callback; //真正的callback类


        private static final String TAG = "LcServerAbstract";
        /**
         * One reassembly buffer per client id, created on first data and kept between reads so
         * partial frames survive.
         */
        private final HashMap<Integer, ArrayList<Byte>> pendingBytes = new HashMap<>();

        /**
         * Synchronized so that two threads asking for the same new id get one shared list.
         */
        private synchronized List<Byte> bufferFor(int id) {
            ArrayList<Byte> ab = pendingBytes.get(id);
            if (ab == null) {
                ab = new ArrayList<Byte>();
                pendingBytes.put(id, ab);
            }
            return ab;
        }

        /**
         * Initialized before the constructor body runs; it reads the callback field only when an
         * event arrives, after the constructor has set it.
         */
        private LocalSockets.LocalServer.Callback transportCallback = new LocalSockets.LocalServer.Callback() {

            @Override
            public void onError(Exception e) {
                callback.onError(e);

            }

            @Override
            public void onConnected(int id) {
            	
                callback.onConnected(id);

            }

            @Override
            public void onDisconnected(int id) {
                callback.onDisconnected(id);

            }

            // 接收到数据后调用
            @Override
            public void onData(int id, byte[] data) {
                if (LogUtil.isDebugEnabled()) {
                    LogUtil.verbose(TAG, "读到一些数："+SerialCommander.ByteUtils.toHexString2(data));
                }
                List<Frame> frames = new ArrayList<>();
                // The buffer keeps any incomplete trailing frame for the next onData call with
                // this id.
                bufferFor(id).addAll(SerialCommander.ByteUtils.asList(data));
                Frame.parseAll(bufferFor(id), frames);

                // Payloads are delivered in the order their frames appeared in the stream.
                for (int i = 0; i < frames.size(); i++) {
                    callback.onData(id, frames.get(i).data);
                }
            }
        };



        /**
         * Both arguments are required; the socket name is the prefixed form from serviceName, and
         * LcClient builds its name the same way.
         */
        LcServer(String name, LocalSockets.LocalServer.Callback callback) {
            if (name == null)
                throw new IllegalArgumentException();

            if (callback == null)
                throw new IllegalArgumentException();
            this.callback = callback;
            // The transport is built after callback is assigned, so events routed through
            // transportCallback find a non-null callback.
            this.transport = new LocalSockets.LocalServer(serviceName(name), 10, this.transportCallback);

        }

        /**
         * Factory with the same null checks as the package-private constructor.
         */
        public static final LcServer create(String name, LocalSockets.LocalServer.Callback callback) {
            if (name == null)
                throw new IllegalArgumentException();

            if (callback == null)
                throw new IllegalArgumentException();

            return new LcServer(name, callback);
        }

        /**
         * Throws IllegalStateException when the transport has no output stream for id;
         * synchronization keeps frames from concurrent calls on this server from interleaving.
         */
        public final synchronized void sendData(int id, byte[] data) throws IOException {

            OutputStream stream = transport.clients.outputOf(id);
            if (stream == null)
                throw new IllegalStateException();
            stream.write(normalFrame(data).toBytes());
        }

        public final synchronized void start() throws IOException {
            this.transport.start();
        }

        public int[] getActiveIds() {
            return this.transport.getClientIds();
        }

        public synchronized boolean isRunning() {
            return !this.transport.isStopped();
        }

        /**
         * isReady用于判断是否可以开始接受连接
         */
        public final synchronized boolean isReady() {
            return this.transport.isAcceptAlive();
        }

        /**
         * 判断当前是否有客户端在连接
         */
        public final synchronized boolean isConnected() {
            return this.transport.isRunning();
        }

        /**
         * 停止服务，断开所有链接，同时停止接受新连接
         */
        public final synchronized void stop() {
            this.transport.stop();
        }

    }

    /**
     * Client side: one channel and one reassembly buffer held by its listener, so data is parsed
     * in the order the channel delivers it.
     */
    public static final class LcClient extends LcService {
        private final LocalSockets.LocalClient channel;

        public static final LcClient create(String name, LocalSockets.LocalClient.Listener statesCallBack) {
            if (name == null)
                throw new IllegalArgumentException();

            if (statesCallBack == null)
                throw new IllegalArgumentException();

            return new LcClient(name, statesCallBack);
        }

        /**
         * Wraps the user's listener: raw chunks are buffered and parsed here, so the user sees
         * only complete Normal payloads, while errors pass through unchanged.
         */
        LcClient(String name, LocalSockets.LocalClient.Listener statesCallBack) {
            if (name == null)
                throw new IllegalArgumentException();

            if (statesCallBack == null)
                throw new IllegalArgumentException();

            this.channel = new LocalSockets.LocalClient(serviceName(name), new LocalSockets.LocalClient.Listener() {

                // Holds the unparsed bytes between onData calls, including an incomplete frame.
                ArrayList<Byte> buffer = new ArrayList<>();

                @Override
                public void onData(byte[] data) {
                    buffer.addAll(SerialCommander.ByteUtils.asList(data));

                    List<Frame> frames = new ArrayList<>();
                    Frame.parseAll(buffer, frames);

                    for (int i = 0; i < frames.size(); i++) {
                        statesCallBack.onData(frames.get(i).data);
                    }
                }

                @Override
                public void onError(Exception e) {
                    statesCallBack.onError(e);
                }
            });
        }

        /**
         * 打开连接
         *
         * @throws IOException
         */
        public final synchronized void open() throws IOException {
            this.channel.connect();
        }

        public synchronized boolean isConnected() {
            return !channel.isStopped();
        }

        public boolean isReady() {
            return channel.isAvailable();
        }

        /**
         * Each call wraps data in exactly one Normal frame with checksum and footer.
         */
        public final synchronized void send(byte[] data) throws IOException {
            channel.send(normalFrame(data).toBytes());
        }

        /**
         * 关闭此LcClient
         */
        public final synchronized void close() {
            this.channel.disconnect();
        }

        protected final boolean isBusy() {
            return this.channel.isRunning();
        }

    }

    /**
     * Builds a kind-0 frame; the Frame constructor copies data.
     */
    private static final Frame normalFrame(byte[] data) {
        return new Frame(Frame.FrameKind.Normal.getValue(), data);
    }

    /**
     * For example, "demo" becomes com.ralvivan.lc.services.demo.
     */
    private static final String serviceName(String serviceName) {
        return "com.ralvivan.lc" + "." + "services" + "." + serviceName;
    }

    /**
     * Two payload encodings: TvPacket writes type, length and data, while TlvPacket writes type
     * then data, its length implied by the end of the array.
     */
    private static final class Packets {

        public static enum PacketType {
            Tlv,

            Tv;

        }

        public static final class TvPacket implements Encodable {
            private int type;
            private byte[] data;

            /**
             * Keeps the caller's array without copying; copyPayload returns a clone.
             */
            public TvPacket(int type, byte[] data) {
                this.type = type;
                this.data = data;
            }

            public int getType() {
                return this.type;
            }

            public int getPayloadLength() {
                return this.data.length;
            }

            public byte[] copyPayload() {
                return this.data.clone();
            }

            public static final TvPacket parse(byte[] data) {
                return null;
            }

            /**
             * The output is 8 + data.length bytes: type and length, both little-endian, then the
             * data.
             */
            @Override
            public byte[] encode() {
                return Frame.concat(
                        Frame.intToBytes(this.type),
                        Frame.intToBytes(this.data.length),
                        this.data);
            }

        }

        public static final class TlvPacket implements Encodable {
            private int type;
            private byte[] data;

            public TlvPacket(int type, byte[] data) {
                this.type = type;
                this.data = data;
            }

            public int getType() {
                return this.type;
            }

            public int getPayloadLength() {
                return this.data.length;
            }

            public byte[] copyPayload() {
                return this.data.clone();
            }

            /**
             * Reverses encode: input under 4 bytes yields null, otherwise the first four bytes
             * give the type and the rest the payload, e.g. 07 00 00 00 AA gives type 7 and payload
             * AA.
             */
            public static final Decoder<TlvPacket> decoder() {
                return new Decoder<TlvPacket>() {

                    @Override
                    public TlvPacket decode(byte[] packet) {
                        if (packet.length < 4)
                            return null;
                        return new TlvPacket(Frame.bytesToInt(packet), ByteUtils.copyOfRange(packet, 4,
                                packet.length));
                    }
                };
            }

            @Override
            public byte[] encode() {
                return Frame.concat(
                        Frame.intToBytes(this.type),
                        this.data);
            }
        }
    }

    /**
     * Implemented by both packet classes to produce their byte form.
     */
    interface Encodable {
        byte[] encode();
    }

    /**
     * Turns bytes back into a value; TlvPacket.decoder returns null for input too short.
     */
    interface Decoder<T> {
        T decode(byte[] data);
    }

}
