/*
 * Carries request and response traffic over a serial port. A Transceiver owns the port through a
 * DataConnector, and its reader thread posts each received chunk to a HandlerThread. There the
 * Dispatcher appends the chunk to a byte buffer, lets the ResponsePicker cut responses out of it,
 * and routes each response by its createHandler type. A response goes to the CommandExecutor bound
 * to that type on one worker thread, or else to the ResponseProcessor. Executors send frames
 * through the same Transceiver. Register executors and set the picker, call start(), then have
 * executors call register(), because start() clears the dispatcher's type table.
 */
package com.ralvivan.support.util;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.SystemClock;

import com.ralvivan.support.util.SerialPortImpl.TermiosHelper.CSize;
import com.ralvivan.support.util.SerialPortImpl.TermiosHelper.Parity;
import com.ralvivan.support.util.SerialPortImpl.TermiosHelper.StopBits;

import java.io.FileDescriptor;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * 封装一个串口的基本流操作，提供一种执行模式
 *
 * @param <CommandTypeL> 代表向串口发出的报文类型
 * @param <ResponseTypeL>   代表从串口接收的报文的种类
 * @param <BaseResponseL>   代表从串口返回的数据结构
 */
public final class SerialCommander<CommandTypeL extends Enum<CommandTypeL>, ResponseTypeL extends Enum<ResponseTypeL>, BaseResponseL extends SerialCommander.Response<ResponseTypeL>> {
    /**
     * Maps each command type to the executor that sends it; registerExecutor refuses a second
     * executor for a type already present, so a key keeps its first executor.
     */
    private final HashMap<CommandTypeL, CommandExecutor<ResponseTypeL, BaseResponseL, ?, ?>> executors = new HashMap<CommandTypeL, CommandExecutor<ResponseTypeL, BaseResponseL, ?, ?>>();
    /**
     * Shared by every registered executor for sending, and used by start() and stop() to open and
     * close the port.
     */
    private final Transceiver transceiver;
    /**
     * Null until start() succeeds, then TRUE; stop() leaves it TRUE, so start() can succeed only
     * once per instance.
     */
    private Boolean started = null;
    private final Dispatcher dispatcher = new Dispatcher();
    /**
     * Fallback for responses whose type has no bound executor, or that arrive after the
     * dispatcher's worker is shut down; it is read on the handler thread that delivers chunks.
     */
    private ResponseProcessor<BaseResponseL> processor;
    /**
     * Read by Dispatcher.onBytes for each incoming chunk; while it is null, received bytes pile up
     * in the dispatcher buffer and nothing is dispatched.
     */
    private ResponsePicker<BaseResponseL> picker;


    /**
     * @param transceiver 当前串口对象的接收器，数据通讯服务
     */

    public static final <MyCommandTypeI extends Enum<MyCommandTypeI>, MyResponseTypeI extends Enum<MyResponseTypeI>, MyResponseI extends Response<MyResponseTypeI>> SerialCommander<MyCommandTypeI, MyResponseTypeI, MyResponseI> create(Transceiver transceiver) {
        // Rejecting null here keeps the private constructor from holding a null transceiver, which
        // start() and every executor's send would dereference.
        if (null == transceiver) {
            throw new NullPointerException();
        }
        return new SerialCommander<MyCommandTypeI, MyResponseTypeI, MyResponseI>(transceiver);
    }

    /**
     * @param fileName  串口设备id
     * @param bandrate 串口频率，一般是115200或38400
     */
    public static final <MyCommandTypeI extends Enum<MyCommandTypeI>, MyResponseTypeI extends Enum<MyResponseTypeI>, MyResponseI extends Response<MyResponseTypeI>> SerialCommander<MyCommandTypeI, MyResponseTypeI, MyResponseI> create(String fileName, int bandrate) {
        // Only the name is checked; the baud rate goes unchecked to Transceiver.create, which
        // builds a polling SimpleSerialDataConnection with its default flags.
        if (null == fileName) {
            throw new NullPointerException();
        }
        return new SerialCommander<MyCommandTypeI, MyResponseTypeI, MyResponseI>(Transceiver.create(fileName, bandrate));
    }

    /**
     * @param fileName  串口设备id
     * @param bandrate 串口频率，一般是115200或38400
     * @param flag     打开串口时提供的其它信息
     */
    public static final <MyCommandTypeI extends Enum<MyCommandTypeI>, MyResponseTypeI extends Enum<MyResponseTypeI>, MyResponseI extends Response<MyResponseTypeI>> SerialCommander<MyCommandTypeI, MyResponseTypeI, MyResponseI> create(String fileName, int bandrate, int flag) {
        // Same path as the two-argument form, but the caller's flags reach SerialPort.open in
        // place of the default.
        if (null == fileName) {
            throw new NullPointerException();
        }
        return new SerialCommander<MyCommandTypeI, MyResponseTypeI, MyResponseI>(Transceiver.create(fileName, bandrate, flag));
    }

    /**
     * The attribution supplies path, baud rate, flags, character size, parity and stop bits, all
     * handed to a polling transceiver.
     */
    public static final <MyCommandTypeI extends Enum<MyCommandTypeI>, MyResponseTypeI extends Enum<MyResponseTypeI>, MyResponseI extends Response<MyResponseTypeI>> SerialCommander<MyCommandTypeI, MyResponseTypeI, MyResponseI> create(SerialPort.Attribution attribution) {
        if (null == attribution) {
            throw new NullPointerException();
        }
        return new SerialCommander<MyCommandTypeI, MyResponseTypeI, MyResponseI>(Transceiver.create(attribution));
    }

    /**
     * Explicit character size, parity and stop bits; the shorter factories pass null for these
     * three.
     */
    public static final <MyCommandTypeI extends Enum<MyCommandTypeI>, MyResponseTypeI extends Enum<MyResponseTypeI>, MyResponseI extends Response<MyResponseTypeI>> SerialCommander<MyCommandTypeI, MyResponseTypeI, MyResponseI> create(String fileName, int bandrate, int flags, final CSize csize, final Parity parity, final StopBits stopBits) {
        if (null == fileName) {
            throw new NullPointerException();
        }

        return new SerialCommander<MyCommandTypeI, MyResponseTypeI, MyResponseI>(Transceiver.create(fileName, bandrate, flags, csize, parity, stopBits));
    }

    /**
     * @param transceiver 当前串口对象的接收器，数据通讯服务
     */
    private SerialCommander(Transceiver transceiver) {
        super();
        this.transceiver = transceiver;
    }


    /**
     * 增加一个发送任务处理器，各类型的发送任务将交由对应的处理器进行安排提交
     *
     * @param commandType     发送任务的类型，每个处理器对应多个任务类型（多对一的关系）
     * @param commandExecutor 任务处理器，每个处理器具有提交多种类型的报文的能力
     * @return 当前SerialCommander
     */
    public synchronized final SerialCommander<CommandTypeL, ResponseTypeL, BaseResponseL> registerExecutor(CommandTypeL commandType, CommandExecutor<ResponseTypeL, BaseResponseL, ?, ?> commandExecutor) {
        // On a repeated command type it throws before changing anything, not even the new
        // executor's dispatcher or transceiver. Registration here does not bind response types:
        // the executor must still call register() or beginListening(), and only after start(),
        // because Dispatcher.start() clears that table.
        if (executors.containsKey(commandType)) {
            throw new IllegalArgumentException("this executor's type has been registred");
        }

        commandExecutor.setDispatcher(this.dispatcher);
        commandExecutor.setTransceiver(this.transceiver);
        executors.put(commandType, commandExecutor);
        return this;
    }

    /**
     * @param commandType 任务类型
     * @return 指定类型的执行器
     */
    public synchronized final CommandExecutor<ResponseTypeL, BaseResponseL, ?, ?> getExecutor(CommandTypeL commandType) {
        {
            // Throws instead of returning null, so callers never get a null executor; both lookups
            // run under the same lock and see the same entry.
            if (executors.get(commandType) == null) {
                throw new IllegalStateException("no specified executor added");
            }
            return executors.get(commandType);
        }
    }

    /**
     * @param pickerManager 报文分拣器，负责接收串口返回的报文流，并根据报文格式、类型、协议等提取出完整的解析成组的报文数据
     */
    public synchronized final SerialCommander<CommandTypeL, ResponseTypeL, BaseResponseL> setPicker(ResponsePicker<BaseResponseL> pickerManager) {
        // The dispatcher reads this field for each chunk, so a new picker takes effect on the next
        // chunk and sees the whole buffered byte list, including bytes an earlier picker left in
        // it.
        picker = pickerManager;
        return this;
    }


    /**
     * True only before the first successful start(); stop() does not bring it back.
     */
    boolean isNotStarted() {
        return started == null;
    }

    /**
     * 开始任务调度
     *
     * @throws IOException
     */
    public synchronized final SerialCommander<CommandTypeL, ResponseTypeL, BaseResponseL> start() throws IOException {
        // Because stop() leaves started TRUE, this check rejects a restart after stop() as well as
        // a second start().
        if (null != started) {
            throw new IllegalStateException();
        }

        // The listener is installed before the port opens, so the first posted chunk already has a
        // receiver; it runs on the transceiver's handler thread, one chunk per message.
        transceiver.setDataListener((new Transceiver.DataListener() {
            @Override
            public void onData(byte[] data) {
                // started 为 null（初始状态）或为 TRUE 时才交给分发器处理
                if (started == null || started) {
                    // All buffering, picking and processor calls of the dispatcher happen on this
                    // handler thread, so they never overlap each other.
                    dispatcher.onBytes(data);
                }
            }
        }));
        // Started before opening so the worker exists and the buffer, response list and type table
        // are empty before the first byte arrives.
        dispatcher.start();
        try {
            // An already open transceiver is reused as it is; calling open() again would throw
            // while its handler thread is alive.
            if (!transceiver.isOpen()) {
                transceiver.open();
            }
        } catch (IOException | RuntimeException e) {
            // On failure the worker is shut down again and started stays null, so start() may be
            // retried.
            dispatcher.stop();
            throw e;
        }
        // Set only after the port is open, so a failed open leaves the commander unstarted.
        started = true;
        return this;
    }


    /**
     * 停止调度，并关闭串口
     */
    public synchronized final void stop() {
        // The dispatcher stops first, and already queued executor callbacks still finish.
        // Responses picked after that go to the processor. close() then interrupts and joins the
        // reader thread and quits the handler thread.
        dispatcher.stop();
        transceiver.close();
    }

    /**
     * 提供一些全局处理报文数据的方法，如果注册的{@link CommandExecutor#onResponse(Response)} 不能处理该类型时，将传递给该方法
     * 设置的处理器。建议在{@link #start()}之前调用
     *
     * @param processor 交由外部处理
     */
    public synchronized final SerialCommander<CommandTypeL, ResponseTypeL, BaseResponseL> setProcessor(ResponseProcessor<BaseResponseL> processor) {
        // Setting it before start() gives every response a destination from the first chunk on;
        // there is no other place that reads it besides Dispatcher.dispatch.
        this.processor = processor;
        return this;
    }


    /**
     * Has no constants, so instance is always null.
     */
    public static enum Placeholder {
        ;
        public static final Placeholder instance = null;
    }

    /**
     * Null checks that return their argument, so they can wrap an expression inline; checkState
     * and checkArgument test only for null and take no boolean condition.
     */
    public static final class Preconditions {
        /**
         * 一个能够链式书写的map创建类
         */
        public static final <K, V> MapBuilder<K, V> newMap() {

            return new MapBuilder<K, V>();
        }

        /**
         * build() hands out the builder's own HashMap, so a put() on the builder after build()
         * also changes the map already returned.
         */
        public static final class MapBuilder<K, V> {
            private final HashMap<K, V> map = new HashMap<K, V>();

            private MapBuilder() {
            }

            public MapBuilder<K, V> put(K key, V value) {
                map.put(key, value);
                return this;
            }

            public HashMap<K, V> build() {
                return map;
            }
        }


        /**
         * Throws the caller's Throwable object as it is; its stack trace was filled in where the
         * caller constructed it, not at this check.
         */
        public static final <T, TOfThrow extends Throwable> T checkNotNull(T reference, TOfThrow errorMessage) throws TOfThrow {
            if (reference == null) {
                throw errorMessage;
            }
            return reference;
        }

        /**
         * Any non-null value passes, including Boolean.FALSE.
         */
        public static final <T> T checkState(T expression) {
            if (expression == null) {
                throw new IllegalStateException();
            }
            return expression;
        }

        public static final <T> T checkArgument(T reference) {
            if (reference == null) {
                throw new IllegalArgumentException();
            }
            return reference;
        }

        public static final <T> T checkArgumentWithMessage(T reference, String errorMessage) {
            if (reference == null) {
                throw new IllegalArgumentException(errorMessage);
            }
            return reference;
        }


    }


    public static final class ByteUtils {

        /**
         * Same formula as java.util.Arrays.hashCode(byte[]): start at 1, then multiply by 31 and
         * add each signed byte. {1,2} gives (31*1+1)*31+2 = 994; null gives 0 and an empty array
         * gives 1.
         */
        public static int hashCode(byte[] array) {
            if (array == null)
                return 0;

            int hashCode = 1;
            for (byte element : array)
                hashCode = 31 * hashCode + element;

            return hashCode;
        }

        /**
         * Returns a new array in reverse order and leaves the input unchanged: {1,2,3} gives
         * {3,2,1}.
         */
        public static final byte[] reverse(byte... bs) {
            byte[] ret = new byte[bs.length];
            for (int i = 0; i < bs.length; i++) {
                ret[i] = bs[ret.length - 1 - i];

            }
            return ret;
        }

        /**
         * Big-endian decode of up to 8 bytes. The input is right-aligned into an 8-byte array, so
         * missing high bytes count as zero, and each byte is masked to 0..255 before shifting.
         * {0x01,0x02} becomes 00 00 00 00 00 00 01 02, which is 258. Eight 0xFF bytes give -1, and
         * null gives null.
         */
        public static final Long bytesToLongObject2(byte... hi2low) {
            if (null == hi2low) {
                return null;
            }
            if (hi2low.length > 8) {
                throw new IllegalArgumentException();
            }
            byte[] bs = new byte[8];
            int gap = bs.length - hi2low.length;
            for (int i = 0; i < hi2low.length; i++) {
                bs[i + gap] = hi2low[i];

            }
            long part0 = bs[0] & 0x00FF;
            long part1 = bs[1] & 0x00FF;
            long part2 = bs[2] & 0x00FF;
            long part3 = bs[3] & 0x00FF;
            long part4 = bs[4] & 0x00FF;
            long part5 = bs[5] & 0x00FF;
            long part6 = bs[6] & 0x00FF;
            long part7 = bs[7] & 0x00FF;
            part0 = part0 << 56;
            part1 = part1 << 48;
            part2 = part2 << 40;
            part3 = part3 << 32;
            part4 = part4 << 24;
            part5 = part5 << 16;
            part6 = part6 << 8;
            return part0 | part1 | part2 | part3 | part4 | part5 | part6 | part7;

        }

        /**
         * Null throws IllegalArgumentException here, since returning the boxed null as a primitive
         * long would otherwise throw NullPointerException.
         */
        public static final long bytesToLong2(byte... hi2low) {
            if (null == hi2low) {
                throw new IllegalArgumentException();
            }
            return bytesToLongObject2(hi2low);
        }

        /**
         * Little-endian: the bytes are reversed and then decoded big-endian, so {0x02,0x01} gives
         * 258.
         */
        public static final long bytesToLong(byte... low2hi) {
            if (null == low2hi) {
                throw new IllegalArgumentException();
            }
            return bytesToLongObject(low2hi);
        }

        public static final Long bytesToLongObject(byte... low2hi) {
            return bytesToLongObject2(reverse(low2hi));
        }

        /**
         * 4-byte counterpart of bytesToLongObject2: right-aligned and big-endian, so a full 4-byte
         * input with its top bit set comes out negative; {0xFF,0xFF,0xFF,0xFE} gives -2.
         */
        private static final Integer bytesToIntegerObject(byte... hi2low) {
            if (null == hi2low) {
                return null;
            }
            if (hi2low.length > 4) {
                throw new IllegalArgumentException();
            }
            byte[] bs = new byte[4];
            int gap = bs.length - hi2low.length;
            for (int i = 0; i < hi2low.length; i++) {
                bs[i + gap] = hi2low[i];

            }
            int part0 = bs[0] & 0x000000FF;
            int part1 = bs[1] & 0x000000FF;
            int part2 = bs[2] & 0x000000FF;
            int part3 = bs[3] & 0x000000FF;
            part0 = part0 << 24;
            part1 = part1 << 16;
            part2 = part2 << 8;
            return part0 | part1 | part2 | part3;

        }

        /**
         * Big-endian int from up to 4 bytes. A single byte is read unsigned, so (byte)0xFF gives
         * 255. Longer input is copied and decoded by bytesToIntegerObject, so {0x01,0x00} gives
         * 256, and an empty array gives 0.
         */
        public static final int bytesToInt(byte... hi2low) {
            if (null == hi2low) {
                throw new IllegalArgumentException();
            }
            if (hi2low.length > 4) {
                throw new IllegalArgumentException();
            }
            if (hi2low.length == 1) {
                int ret = (int) hi2low[0];
                return ((int) (0x000000FF)) & ((int) ret);
            }
            byte[] bs = new byte[hi2low.length];
            for (int index = 0; index < bs.length; index++) {
                byte eleByte = hi2low[index];
                bs[index] = eleByte;

            }

            return bytesToIntegerObject(bs);
        }

        /**
         * Masks off sign extension: (byte)-56 becomes 200.
         */
        public static final int toUnsignedInt(byte b1) {
            int retVal = (int) b1;
            return ((int) (0x000000FF)) & ((int) retVal);
        }

        /**
         * Reverses before decoding, so the low byte comes first: {0x00,0x01} gives 256.
         */
        public static final int bytesToIntLittleEndian(byte... low2hi) {
            if (null == low2hi) {
                throw new IllegalArgumentException();
            }
            if (low2hi.length > 4) {
                throw new IllegalArgumentException();
            }
            return bytesToIntegerObject(reverse(low2hi));
        }


        /**
         * Writes the least significant byte first: index i holds bits 8i..8i+7. v=0x0102 with
         * length 2 gives {0x02,0x01}. A shorter length drops the high bytes, and length 0 gives an
         * empty array.
         */
        public static final byte[] longToBytes(long v, int bytesLength) {
            if (bytesLength < 0) {
                throw new IllegalArgumentException();
            }
            byte[] ret;
            if (bytesLength == 0) {
                ret = new byte[0];

            } else {
                ret = new byte[bytesLength];
                for (int i = 0; i < ret.length; i++) {
                    byte b = (byte) (v >> (8 * i));
                    ret[i] = b;

                }

            }
            return ret;
        }

        /**
         * Reverses the output of longToBytes, so the most significant kept byte comes first:
         * 0x0102 with length 2 gives {0x01,0x02}.
         */
        public static final byte[] longToBytesLittleEndian(long v, int bytesLength) {
            byte[] bb = longToBytes(v, bytesLength);
            return reverse(bb);
        }


        /**
         * Uppercase hex with a 0x prefix; negative values print in two's complement, so -1 gives
         * 0xFFFFFFFF.
         */
        public static String toHexString(int value) {

            return String.format(Locale.ENGLISH, "0x%X", value);
        }

        /**
         * Long form; -1 prints as 0x followed by sixteen F digits.
         */
        public static String toHexString(long value) {

            return String.format(Locale.ENGLISH, "0x%X", value);
        }

        /**
         * Unlike toHexString2, a null array throws NullPointerException instead of printing
         * "NULL".
         */
        public static final String toHexString(byte... bs) {
            if (null == bs) {
                throw new NullPointerException();
            }
            return toHexString2(bs);
        }

        /**
         * Pairs bytes high then low through combineBytes: {0x12,0x34,0x56,0x78} gives
         * {0x1234,0x5678}. An odd length throws, and null returns null.
         */
        public static final short[] bytesToShorts(byte... bs) {
            short[] ret;
            if (null == bs) {
                ret = null;

            } else {
                if (bs.length % 2 != 0) {
                    throw new IllegalArgumentException();
                }
                ret = new short[bs.length / 2];
                for (int i = 0; i < ret.length; i++) {
                    ret[i] = BitUtils.combineBytes(bs[i * 2], bs[i * 2 + 1]);

                }

            }
            return ret;
        }

        /**
         * Each char prints as four hex digits, highest nibble first, separated by single spaces.
         * The buffer starts with a space and trim() removes it again, so {'A'} gives "0041".
         */
        public static final String toHexString(char... bs) {
            if (null == bs) {
                throw new NullPointerException();
            }


            char[] cs = new char[]{"0".charAt(0), "1".charAt(0), "2".charAt(0), "3".charAt(0), "4".charAt(0), "5".charAt(0), "6".charAt(0), "7".charAt(0), "8".charAt(0), "9".charAt(0), "A".charAt(0), "B".charAt(0), "C".charAt(0), "D".charAt(0), "E".charAt(0), "F".charAt(0),};
            char space = " ".charAt(0);
            StringBuffer sb = new StringBuffer(bs.length * 4);
            sb.append(space);
            for (int i = 0; bs != null && i < bs.length; i++) {
                char c = bs[i];
                int c4 = (c >> (4 * 3)) & 0xF;
                int c3 = (c >> (4 * 2)) & 0xF;
                int c2 = (c >> (4 * 1)) & 0xF;
                int c1 = c & 0xF;

                sb.append(cs[c4]);
                sb.append(cs[c3]);
                sb.append(cs[c2]);
                sb.append(cs[c1]);
                sb.append(space);
            }
            return sb.toString().trim();

        }


        /**
         * Two uppercase digits per byte, space separated and trimmed: {0x0A,(byte)0xFF} gives "0A
         * FF". A negative byte shifts in ones, but the 0xF mask keeps the high nibble in 0..15, so
         * the digit table index stays in range.
         */
        public static final String toHexString2(byte... bs) {

            if (bs == null)
                return "NULL";

            char[] cs = new char[]{"0".charAt(0), "1".charAt(0), "2".charAt(0), "3".charAt(0), "4".charAt(0), "5".charAt(0), "6".charAt(0), "7".charAt(0), "8".charAt(0), "9".charAt(0), "A".charAt(0), "B".charAt(0), "C".charAt(0), "D".charAt(0), "E".charAt(0), "F".charAt(0),};
            char space = " ".charAt(0);
            StringBuffer sb = new StringBuffer(bs.length * 4);
            sb.append(space);
            for (int i = 0; bs != null && i < bs.length; i++) {
                byte b = bs[i];
                int bh = (b >> 4) & 0xF;
                int bl = b & 0xF;
                sb.append(cs[bh]);
                sb.append(cs[bl]);
                sb.append(space);
            }
            return sb.toString().trim();

        }

        /**
         * Same digits as toHexString2, but the result is not trimmed: {0x0A} gives " 0A " with a
         * leading and a trailing space.
         */
        public static final String toHexString(List<Byte> bs) {
            if (null == bs) {
                return "NULL";
            }

            char[] cs = new char[]{"0".charAt(0), "1".charAt(0), "2".charAt(0), "3".charAt(0), "4".charAt(0), "5".charAt(0), "6".charAt(0), "7".charAt(0), "8".charAt(0), "9".charAt(0), "A".charAt(0), "B".charAt(0), "C".charAt(0), "D".charAt(0), "E".charAt(0), "F".charAt(0),};
            char space = " ".charAt(0);
            StringBuffer sb = new StringBuffer(bs.size() * 4);
            sb.append(space);
            for (int i = 0; bs != null && i < bs.size(); i++) {
                byte b = bs.get(i);
                int bh = (b >> 4) & 0xF;
                int bl = b & 0xF;
                sb.append(cs[bh]);
                sb.append(cs[bl]);
                sb.append(space);
            }
            return sb.toString();

        }

        /**
         * Appends prefix f, then each byte run through String.format with format4byte, then suffix
         * t; a null f or t is appended as the text "null" by StringBuffer.
         */
        public static final String format(String f, String format4byte, String t, byte[] bs) {
            if (null == format4byte || bs == null) {
                throw new NullPointerException();
            }
            StringBuffer sb = new StringBuffer();
            sb.append(f);
            for (int i = 0; bs != null && i < bs.length; i++) {
                sb.append(String.format(format4byte, bs[i]));
            }
            sb.append(t);
            return sb.toString();
        }

        /**
         * Boxes in order into a new array; a null array throws NullPointerException when its
         * length is read.
         */
        public static final Byte[] box(byte... org) {
            Byte[] ret = new Byte[org.length];
            for (int i = 0; i < ret.length; i++) {
                ret[i] = org[i];

            }
            return ret;
        }

        /**
         * A null element throws NullPointerException, while a null array returns null.
         */
        public static final byte[] toPrimitive(Byte... org) {
            byte[] ret;
            if (null == org) {
                ret = null;

            } else {
                ret = new byte[org.length];
                for (int i = 0; i < ret.length; i++) {
                    if (null == org[i]) {
                        throw new NullPointerException();
                    }
                    ret[i] = org[i];

                }

            }
            return ret;
        }

        /**
         * List form of the same unboxing; a null element throws NullPointerException.
         */
        public static final byte[] toPrimitive(List<Byte> org) {
            byte[] ret = new byte[org.size()];
            for (int i = 0; i < ret.length; i++) {
                if (null == org.get(i)) {
                    throw new NullPointerException();
                }
                ret[i] = org.get(i);

            }
            return ret;
        }

        /**
         * Every array and element is checked before any copying starts, so a null anywhere throws
         * IllegalArgumentException and nothing is built. The result joins the arrays in argument
         * order.
         */
        public static final byte[] concat(Byte[]... org) {
            byte[] ret;
            if (null == org) {
                ret = null;

            } else {
                for (int i = 0; i < org.length; i++) {
                    if (null == org[i]) {
                        throw new IllegalArgumentException();
                    }
                    for (int j = 0; j < org[i].length; j++) {
                        if (null == org[i][j]) {
                            throw new IllegalArgumentException();
                        }
                    }
                }
                ByteArrayBuilder bb = ByteUtils.newBuilder();
                for (int i = 0; i < org.length; i++) {
                    bb.append(toPrimitive(org[i]));
                }
                return bb.toByteArray();
            }
            return ret;
        }

        /**
         * Joins the arrays in argument order: {1,2} and {3} give {1,2,3}. A null array throws
         * before anything is appended, and no arrays give an empty result.
         */
        public static final byte[] concat(byte[]... org) {
            byte[] ret;
            if (null == org) {
                ret = null;

            } else {
                for (int i = 0; i < org.length; i++) {
                    if (null == org[i]) {
                        throw new IllegalArgumentException();
                    }
                }
                ByteArrayBuilder bb = ByteUtils.newBuilder();
                for (int i = 0; i < org.length; i++) {
                    bb.append(org[i]);
                }
                return bb.toByteArray();
            }
            return ret;
        }

        /**
         * Two passes: the first sums the lengths to size the result, and the second unboxes each
         * element in order.
         */
        public static final int[] concat(Integer[]... org) {
            int[] ret;
            if (null == org) {
                ret = null;

            } else {
                int total = 0;
                for (int i = 0; i < org.length; i++) {
                    total += org[i].length;
                }
                ret = new int[total];
                int index = 0;
                for (int i = 0; i < org.length; i++) {
                    for (int j : org[i]) {
                        ret[index++] = j;

                    }

                }
            }
            return ret;
        }

        /**
         * Same two-pass join for Boolean arrays.
         */
        public static final boolean[] concat(Boolean[]... org) {
            boolean[] ret;
            if (null == org) {
                ret = null;

            } else {
                int total = 0;
                for (int i = 0; i < org.length; i++) {
                    total += org[i].length;
                }
                ret = new boolean[total];
                int index = 0;
                for (int i = 0; i < org.length; i++) {
                    for (boolean j : org[i]) {
                        ret[index++] = j;

                    }

                }
            }
            return ret;
        }

        /**
         * Copies the half-open range [from, to) into a new array after the bounds checks. from ==
         * to gives an empty array, and a null element throws NullPointerException.
         */
        public static final byte[] subList(List<Byte> org, int fromIndexInclude, int toIndexExclude) {
            if (toIndexExclude < fromIndexInclude) {
                throw new IllegalArgumentException();
            }
            if (fromIndexInclude < 0) {
                throw new IllegalArgumentException();
            }
            if (toIndexExclude > org.size()) {
                throw new IllegalArgumentException();

            }

            byte[] ret = new byte[toIndexExclude - fromIndexInclude];
            for (int i = 0; i < ret.length; i++) {
                Byte ele = org.get(fromIndexInclude + i);
                {
                    if (null == ele) {
                        throw new NullPointerException();
                    }
                }
                ret[i] = ele;

            }
            return ret;
        }

        /**
         * Same bounds rules for an array: copyOfRange({1,2,3,4}, 1, 3) gives {2,3}.
         */
        public static final byte[] copyOfRange(byte[] org, int fromIndexInclude, int toIndexExclude) {
            if (toIndexExclude < fromIndexInclude) {
                throw new IllegalArgumentException();
            }
            if (fromIndexInclude < 0) {
                throw new IllegalArgumentException();
            }
            if (toIndexExclude > org.length) {
                throw new IllegalArgumentException();

            }

            byte[] ret = new byte[toIndexExclude - fromIndexInclude];
            for (int i = 0; i < ret.length; i++) {
                Byte ele = org[fromIndexInclude + i];

                ret[i] = ele;

            }
            return ret;
        }

        /**
         * Has no checks of its own: to < from ends in NegativeArraySizeException, and an index
         * outside the array ends in ArrayIndexOutOfBoundsException.
         */
        public static final byte[] copyOfRange2(byte[] org, int fromIndexInclude, int toIndexExclude) {
            byte[] ret = new byte[toIndexExclude - fromIndexInclude];
            for (int i = fromIndexInclude; i < toIndexExclude; i++) {
                ret[i - fromIndexInclude] = org[i];
            }
            return ret;

        }

        /**
         * Returns the first index where pattern starts in sample, or -1. The outer loop stops once
         * fewer than pattern.length bytes remain, so the inner comparison never reads past the
         * end. {1,2,3,2,3} with {2,3} gives 1, and a pattern longer than the sample gives -1.
         */
        public static final int indexOf(byte[] sample, byte[] pattern) {
            if (null == sample || null == pattern) {
                throw new NullPointerException();
            }
            if (pattern.length == 0) {
                throw new IllegalArgumentException();
            }
            int ret = -1;

            for (int indexInSample = 0, leavedInSample = sample.length; leavedInSample >= pattern.length; indexInSample++, leavedInSample--) {
                if (sample[indexInSample] != pattern[0]) {
                    continue;

                }
                for (int i = 0; i < pattern.length; i++) {
                    if (sample[indexInSample + i] != pattern[i]) {
                        break;
                    }
                    // A match counts only once the last pattern byte has also matched.
                    if (i == pattern.length - 1) {
                        ret = indexInSample;
                        break;

                    }

                }
                if (ret != -1) {
                    break;
                }

            }
            return ret;
        }

        /**
         * Boxes into a new mutable ArrayList, keeping the order.
         */
        public static final List<Byte> asList(byte... org) {
            ArrayList<Byte> ret = new ArrayList<Byte>();
            for (int i = 0; i < org.length; i++) {
                ret.add(org[i]);
            }
            return ret;
        }

        /**
         * Two nulls count as equal and one null as unequal; otherwise the lengths are compared,
         * then the bytes in order.
         */
        public static final boolean equals(byte[] bs1, byte[] bs2) {
            if (bs1 == null && bs2 == null) {
                return true;
            }
            if (bs1 == null || bs2 == null) {
                return false;
            } else if (bs1.length != bs2.length) {
                return false;
            } else {
                for (int i = 0; i < (bs2.length); i++) {
                    if (bs1[i] != bs2[i]) {
                        return false;
                    }

                }
                return true;
            }

        }


        public static final ByteArrayBuilder newBuilder() {
            return new ByteArrayBuilder();
        }

        /**
         * @param capacity 初始容量
         */
        public static final ByteArrayBuilder newBuilder(int capacity) {

            return new ByteArrayBuilder(capacity);
        }

        /**
         * Growable byte sink over ByteArrayOutputStream; toByteArray returns a copy, so later
         * appends do not change arrays already returned.
         */
        public static final class ByteArrayBuilder {
            private java.io.ByteArrayOutputStream buffer;


            private ByteArrayBuilder(int capacity) {
                super();
                buffer = new java.io.ByteArrayOutputStream(capacity);
            }

            private ByteArrayBuilder() {
                super();
                buffer = new java.io.ByteArrayOutputStream();
            }


            /**
             * The in-memory stream has nothing that can fail, but the inherited write(byte[])
             * signature declares IOException, so it is caught and printed.
             */
            public ByteArrayBuilder append(byte... val) {
                try {
                    buffer.write(val);
                } catch (IOException e) {
                    e.printStackTrace();
                }
                return this;
            }


            public byte[] toByteArray() {
                return buffer.toByteArray();
            }
        }

    }


    public static final class BitUtils {

        /**
         * Renders each byte as exactly eight binary digits: Integer.toBinaryString drops leading
         * zeros, and the inner loop pads them back. partSeparator goes only between bytes, and a
         * null start, separator or end is skipped. {5,(byte)0x80} with separator " " gives
         * "00000101 10000000".
         */
        public static final String toBinaryString(byte[] bytes, String start, String partSeparator, String end) {
            StringBuilder sb = new StringBuilder();
            if (start != null) {
                sb.append(start);
            }
            for (int i = 0; i < bytes.length; i++) {
                String bString = Integer.toBinaryString(bytes[i] & 0xff);
                for (int n = 0; n < (8 - bString.length()); n++) {
                    sb.append("0");
                }
                sb.append(bString);
                if (i != bytes.length - 1) {
                    if (partSeparator != null) {
                        sb.append(partSeparator);
                    }
                }
            }
            if (end != null) {
                sb.append(end);
            }
            return sb.toString();
        }

        /**
         * Shifts the wanted bit down to bit 0 and tests it; bit 0 is the least significant, so
         * getBit(0b100L, 2) is true.
         */
        public static final boolean getBit(long p, int bitIndexFrom0) {
            if (bitIndexFrom0 < 0 || bitIndexFrom0 > 64) {
                throw new IllegalArgumentException();
            }

            return ((p >> bitIndexFrom0) & 0x1) == 0x1;

        }

        /**
         * Int form; getBit(-1, 31) is true because the arithmetic shift keeps the sign bit.
         */
        public static final boolean getBit(int p, int bitIndexFrom0) {
            if (bitIndexFrom0 < 0 || bitIndexFrom0 > 32) {
                throw new IllegalArgumentException();
            }
            return ((p >> bitIndexFrom0) & 0x1) == 0x1;

        }


        /**
         * Returns bits startFrom0 up to but not including latestFrom1, moved down to bit 0. For
         * org 0xB4 (10110100), start 2 and latest 5: bitMask(0,3) = 0b111 keeps 101 of the shifted
         * value, so the result is 5.
         */
        public static final byte extractBits(byte org, int startFrom0, int latestFrom1) {
            if (startFrom0 < 0 || startFrom0 > Byte.SIZE - 1) {
                throw new IllegalArgumentException();
            }
            if (latestFrom1 < 0 || latestFrom1 > Byte.SIZE) {
                throw new IllegalArgumentException();
            }
            if (startFrom0 > latestFrom1) {
                throw new IllegalArgumentException();
            }
            return (byte) ((org >> startFrom0) & bitMask(0, latestFrom1 - startFrom0));
        }

        /**
         * Int form of the same extraction, using bitMask2: extractBits(0x1234, 4, 12) gives 0x123
         * & 0xFF = 0x23.
         */
        public static final int extractBits(int org, int startFrom0, int latestFrom1) {
            if (startFrom0 < 0 || startFrom0 > Integer.SIZE - 1) {
                throw new IllegalArgumentException();
            }
            if (latestFrom1 < 0 || latestFrom1 > Integer.SIZE) {
                throw new IllegalArgumentException();
            }
            if (startFrom0 > latestFrom1) {
                throw new IllegalArgumentException();
            }
            return (int) ((org >> startFrom0) & bitMask2(0, latestFrom1 - startFrom0));
        }

        /**
         * Sets the half-open bit range when val1Of0 is true and clears it otherwise: setBits(0x00,
         * 1, 3, true) gives 0x06, and setBits((byte)0xFF, 1, 3, false) gives 0xF9.
         */
        public static final byte setBits(byte org, int startFrom0, int latestFrom1, boolean val1Of0) {
            if (startFrom0 < 0 || startFrom0 > Byte.SIZE - 1) {
                throw new IllegalArgumentException();
            }
            if (latestFrom1 < 0 || latestFrom1 > Byte.SIZE) {
                throw new IllegalArgumentException();
            }
            if (startFrom0 > latestFrom1) {
                throw new IllegalArgumentException();
            }
            byte mask = BitUtils.bitMask(startFrom0, latestFrom1);
            if (val1Of0) {
                return (byte) (org | (mask));
            } else {
                return (byte) (org & (~mask));
            }
        }

        /**
         * Mask with bits [start, latest) set: bitMask(2,5) is 0x1C, and equal bounds give 0.
         * bitMask(0,8) ends as (byte)0xFF because the compound |= narrows to byte.
         */
        public static final byte bitMask(int bitsStartFrom0, int bitsLatestFrom1) {
            if (bitsStartFrom0 < 0 || bitsStartFrom0 > Byte.SIZE - 1) {
                throw new IllegalArgumentException();
            }
            if (bitsLatestFrom1 < 0 || bitsLatestFrom1 > Byte.SIZE) {
                throw new IllegalArgumentException();
            }
            if (bitsStartFrom0 > bitsLatestFrom1) {
                throw new IllegalArgumentException();
            }
            byte ret = 0;
            for (int i = bitsStartFrom0; i < bitsLatestFrom1; i++) {
                ret |= (1 << i);
            }
            return ret;
        }

        /**
         * Int form of the same mask: bitMask2(4,8) is 0xF0.
         */
        public static final int bitMask2(int bitsStartFrom0, int bitsLatestFrom1) {
            if (bitsStartFrom0 < 0 || bitsStartFrom0 > Integer.SIZE - 1) {
                throw new IllegalArgumentException();
            }
            if (bitsLatestFrom1 < 0 || bitsLatestFrom1 > Integer.SIZE) {
                throw new IllegalArgumentException();
            }
            if (bitsStartFrom0 > bitsLatestFrom1) {
                throw new IllegalArgumentException();
            }
            int ret = 0;
            for (int i = bitsStartFrom0; i < bitsLatestFrom1; i++) {
                ret |= (1 << i);
            }
            return ret;
        }

        /**
         * Accepts every byte value, negatives included, unlike the wider overloads.
         */
        public static final boolean fitsInByte(byte p) {
            return true;
        }

        /**
         * A value fits only if no bit above bit 7 is set after widening, so negatives fail: 200
         * fits, -1 does not.
         */
        public static final boolean fitsInByte(short p) {
            final long mask = ~0xFF;
            return (p & mask) == 0;
        }

        public static final boolean fitsInByte(char p) {
            final long mask = ~0xFF;
            return (p & mask) == 0;
        }

        public static final boolean fitsInByte(int p) {
            final long mask = ~0xFF;
            return (p & mask) == 0;
        }

        public static final boolean fitsInByte(long p) {
            final long mask = ~0xFF;
            return (p & mask) == 0;
        }

        public static final byte toByte(byte p) {
            return p;
        }

        public static final byte toByte(char p) {
            if (!fitsInByte(p)) {
                throw new IllegalArgumentException();
            }
            return (byte) p;
        }

        public static final byte toByte(short p) {
            if (!fitsInByte(p)) {
                throw new IllegalArgumentException();
            }
            return (byte) p;
        }

        /**
         * Accepts 0..255 and casts, so toByte(200) returns the byte -56, while toByte(-1) throws.
         */
        public static final byte toByte(int p) {
            if (!fitsInByte(p)) {
                throw new IllegalArgumentException();
            }
            return (byte) p;
        }

        public static final byte toByte(long p) {
            if (!fitsInByte(p)) {
                throw new IllegalArgumentException();
            }
            return (byte) p;
        }

        public static final boolean fitsInShort(byte p) {
            return true;
        }

        public static final boolean fitsInShort(short p) {
            return true;
        }

        public static final boolean fitsInShort(char p) {
            return true;
        }

        /**
         * Fits only for 0..65535; 65535 passes, and toShort(65535) then returns (short)-1.
         */
        public static final boolean fitsInShort(int p) {
            final long mask = ~0xFFFF;
            return (p & mask) == 0;
        }

        public static final boolean fitsInShort(long p) {
            final long mask = ~0xFFFF;
            return (p & mask) == 0;
        }

        /**
         * Reads the byte unsigned: (byte)-1 becomes 255.
         */
        public static final short toShort(byte p) {
            if (!fitsInShort(p)) {
                throw new IllegalArgumentException();
            }
            return (short) (p & 0xFF);
        }

        /**
         * Every char fits, and the cast wraps the top half, so 0xFFFF becomes the short -1.
         */
        public static final short toShort(char p) {
            if (!fitsInShort(p)) {
                throw new IllegalArgumentException();
            }
            return (short) (p & 0xFFFF);
        }

        public static final short toShort(short p) {
            if (!fitsInShort(p)) {
                throw new IllegalArgumentException();
            }
            return (short) (p & 0xFFFF);
        }

        public static final short toShort(int p) {
            if (!fitsInShort(p)) {
                throw new IllegalArgumentException();
            }
            return (short) p;
        }

        public static final short toShort(long p) {
            if (!fitsInShort(p)) {
                throw new IllegalArgumentException();
            }
            return (short) p;
        }

        /**
         * h becomes the high byte and l the low byte; both are masked first, so a negative l
         * cannot smear ones over h. (0x12,(byte)0x80) gives 0x1280.
         */
        public static final short combineBytes(byte h, byte l) {
            return (short) (
                    ((h & 0x00ff) << 8) |

                    ((l & 0x00ff))
            );
        }

        public static final <T extends Enum<T>> BitsMapperBuilder<T> newMapperBuilder() {
            return new BitsMapperBuilder<T>();
        }

        /**
         * Collects named bit ranges keyed by enum constant: the map serves lookups by key, and the
         * list keeps registration order for toString.
         */
        public static final class BitsMapperBuilder<TOfBuilder extends Enum<TOfBuilder>> {
            private final HashMap<TOfBuilder, BitsMapper.BitRange<TOfBuilder>> rangeMap;
            private final ArrayList<BitsMapper.BitRange<TOfBuilder>> rangeList;

            private BitsMapperBuilder() {
                super();
                rangeMap = new HashMap<TOfBuilder, BitsMapper.BitRange<TOfBuilder>>();
                rangeList = new ArrayList<BitsMapper.BitRange<TOfBuilder>>();
            }

            /**
             * 以0为起始下标登记一个位段（含首尾）
             */
            public BitsMapperBuilder<TOfBuilder> range(TOfBuilder key, int includeStartFrom0, int includeLatestFrom0) {
                // BitRange validates the bounds; a repeated key replaces its map entry but appears
                // twice in the list.
                BitsMapper.BitRange<TOfBuilder> v = new BitsMapper.BitRange<TOfBuilder>(key, includeStartFrom0, includeLatestFrom0);
                rangeMap.put(key, v);
                rangeList.add(v);
                return this;
            }

            /**
             * 以1为起始下标登记一个位段（含首尾）
             */
            public BitsMapperBuilder<TOfBuilder> rangeOneBased(TOfBuilder key, int includeStartFrom1, int includeLatestFrom1) {
                // Shifts both ends down by one, so rangeOneBased(k, 1, 4) covers zero-based bits
                // 0..3.
                BitsMapper.BitRange<TOfBuilder> v = new BitsMapper.BitRange<TOfBuilder>(key, includeStartFrom1 - 1, includeLatestFrom1 - 1);
                rangeMap.put(key, v);
                rangeList.add(v);
                return this;
            }

            /**
             * The mapper copies both collections, so range() calls on the builder after build() do
             * not reach mappers already built.
             */
            public BitsMapper<TOfBuilder> build() {
                return new BitsMapper<TOfBuilder>(rangeList, rangeMap);
            }
        }

        /**
         * Reads and writes named bit fields inside one long; value starts at 0 and changes only
         * through setValue and set.
         */
        public static final class BitsMapper<TOfMapper extends Enum<TOfMapper>> implements Cloneable {

            @Override
            public Object clone() throws CloneNotSupportedException {

                // Returns a fresh mapper that shares the immutable ranges but holds its own value.
                return copy();
            }

            private BitsMapper(ArrayList<BitRange<TOfMapper>> l, Map<TOfMapper, BitRange<TOfMapper>> m) {
                super();
                rangeList.addAll(l);
                rangeMap.putAll(m);
            }

            /**
             * Replaces all 64 bits, including bits that lie outside every registered range.
             */
            public BitsMapper<TOfMapper> setValue(long value) {
                this.value = value;
                return this;
            }

            private final HashMap<TOfMapper, BitRange<TOfMapper>> rangeMap = new HashMap<TOfMapper, BitRange<TOfMapper>>();
            private final ArrayList<BitRange<TOfMapper>> rangeList = new ArrayList<BitRange<TOfMapper>>();
            private long value = 0;

            /**
             * Builds a mask over includeStart..includeLatest inclusive and shifts down with >>>,
             * so a field that reaches bit 63 comes back without sign extension. Range [4,7] on
             * value 0xAB: the mask is 0xF0, the masked value 0xA0, the result 0xA.
             */
            public long get(TOfMapper key) {
                BitRange<TOfMapper> bitsMap = rangeMap.get(key);
                if (bitsMap == null) {
                    throw new IllegalArgumentException();
                }
                if (bitsMap.includeLatest - bitsMap.includeStart + 1 > 64) {
                    throw new IllegalArgumentException();
                }
                long mask = 0;
                for (int i = bitsMap.includeStart; i <= bitsMap.includeLatest; i++) {
                    long eleMask = 0x1L << i;
                    mask |= (eleMask);
                }
                long masked = this.value & mask;
                return masked >>> bitsMap.includeStart;
            }

            /**
             * Allows fields up to 16 bits wide; a 16-bit field with its top bit set comes back
             * negative after the cast.
             */
            public short getShort(TOfMapper key) {
                BitRange<TOfMapper> bitsMap = rangeMap.get(key);
                if (bitsMap == null) {
                    throw new IllegalArgumentException();
                }
                if (bitsMap.includeLatest - bitsMap.includeStart + 1 > 16) {
                    throw new IllegalArgumentException();
                }

                return (short) get(key);
            }

            /**
             * Allows fields up to 32 bits wide, with the same sign effect at exactly 32 bits.
             */
            public int getInt(TOfMapper key) {
                BitRange<TOfMapper> bitsMap = rangeMap.get(key);
                if (bitsMap == null) {
                    throw new IllegalArgumentException();
                }
                if (bitsMap.includeLatest - bitsMap.includeStart + 1 > 32) {
                    throw new IllegalArgumentException();
                }
                return (int) get(key);
            }

            /**
             * Accepts only single-bit ranges and returns true when that bit is 1.
             */
            public boolean getBoolean(TOfMapper key) {
                BitRange<TOfMapper> bitsMap = rangeMap.get(key);
                if (bitsMap == null) {
                    throw new IllegalArgumentException();
                }
                if (bitsMap.includeStart != bitsMap.includeLatest) {
                    throw new IllegalArgumentException();
                }
                return get(key) == 1;
            }

            /**
             * The new value must fit the field width, or IllegalArgumentException reports the
             * offending bits in hex. The field is then cleared and the value shifted into place.
             * Range [4,7] on 0xAB, setting 0x5: clearing gives 0x0B and the result is 0x5B.
             * Setting 0x1F throws, since bit 4 lies outside the 4-bit mask.
             */
            public BitsMapper<TOfMapper> set(TOfMapper key, long putValueInAnyfrom0AndtoStartFrom0) {
                BitRange<TOfMapper> bitsMap = rangeMap.get(key);
                if (bitsMap == null) {
                    throw new IllegalArgumentException();
                }
                long len = bitsMap.includeLatest - bitsMap.includeStart + 1;
                long mask = 0;
                for (int i = 0; i < len; i++) {
                    long eleMask = 0x1L << i;
                    mask |= (eleMask);
                }

                if ((~mask & putValueInAnyfrom0AndtoStartFrom0) != 0) {
                    throw new IllegalArgumentException("TOfMapper:" + key + " putValueOrg:" + Long.toHexString(putValueInAnyfrom0AndtoStartFrom0) + " maskFrom0:" + Long.toHexString(mask) + " (putValueOrg&(~maskFrom0)):" + Long.toHexString(~mask & putValueInAnyfrom0AndtoStartFrom0));
                }

                long clearMask = mask << bitsMap.includeStart;

                long putValue = putValueInAnyfrom0AndtoStartFrom0 & (mask);
                long clearValue = (~clearMask);
                value = (value & clearValue) | ((putValue) << bitsMap.includeStart);
                return this;
            }

            public long getValue() {
                return value;
            }

            /**
             * Keeps only the low 32 bits of the value.
             */
            public int getIntValue() {
                return (int) value;
            }

            /**
             * Copies the range list and map into a new mapper, then gives it this mapper's value.
             */
            public BitsMapper<TOfMapper> copy() {
                return new BitsMapper<TOfMapper>(rangeList, rangeMap).setValue(value);
            }

            @Override
            public String toString() {
                StringBuilder sb = new StringBuilder();
                // Prints the whole value, then each range in registration order with its field
                // value in hex. A key spanning [4,7] on value 0xAB prints as its name followed by
                // [4,7]:0xA.
                sb.append("BitsMapper:" + ("" + ByteUtils.toHexString(this.getValue())) + "[");
                for (int i = 0; i < rangeList.size(); i++) {
                    BitRange<TOfMapper> v = rangeList.get(i);
                    sb.append(v.key.name() + "[" + v.includeStart + "," + v.includeLatest + "]:" + ("" + ByteUtils.toHexString(get(v.key))));
                    sb.append("  ");
                }
                sb.append("]");
                return sb.toString();
            }

            /**
             * Immutable inclusive bit range; the constructor enforces a non-null key and 0 <=
             * start <= latest <= 63, so every registered field lies inside a long.
             */
            private static final class BitRange<TOfMap extends Enum<TOfMap>> {

                public final TOfMap key;
                public final int includeStart;
                public final int includeLatest;

                public BitRange(TOfMap key, int includeStartFrom0, int includeLatestFrom0) {
                    if (key == null) {
                        throw new IllegalArgumentException();
                    }
                    if (includeStartFrom0 < 0) {
                        throw new IllegalArgumentException();
                    }
                    if (includeStartFrom0 > includeLatestFrom0) {
                        throw new IllegalArgumentException();
                    }
                    if (includeLatestFrom0 >= 64) {
                        throw new IllegalArgumentException();
                    }
                    this.key = key;
                    this.includeStart = includeStartFrom0;
                    this.includeLatest = includeLatestFrom0;
                }
            }
        }
    }


    /**
     *   字节帧
     */
    public abstract static class Frame {
        /**
         * Package-private constructor: subclasses of the frame types must live in this package.
         */
        Frame() {

        }
    }

    /**
     *   发送字节帧
     */
    public abstract static class CommandFrame extends Frame {


        public abstract byte[] getConnector();
    }

    /**
     *   回应字节帧
     */
    public abstract static class Response<MyResponseType> extends Frame {


        /**
         * Dispatcher.dispatch calls this on each picked response and uses the returned constant as
         * its key into the executor table. A response reaches an executor only if an executor
         * registered that type.
         */
        public abstract MyResponseType createHandler();


    }

    /**
     *   串口数据监听
     */
    public static abstract class Transceiver {

        private static final String TAG = "Transceiver";
        /**
         * Wraps the HandlerThread created by each open(); every received chunk is delivered on its
         * looper.
         */
        private Handler handler;
        private DataConnector connector;
        private DataListener dataListener;
        private ErrorListener errorListener;
        /**
         * Runs the wait-and-read loop until it is interrupted or fails; close() interrupts it and
         * joins it.
         */
        private Thread readerThread;

        /**
         * Private constructor: only classes nested in SerialCommander, here SerialTransceiver, can
         * subclass it.
         */
        private Transceiver() {
            super();
        }

        /**
         * May be set only once; each SerialTransceiver constructor sets it exactly once.
         */
        protected final synchronized void setConnector(DataConnector opener) {
            if (this.connector != null) {
                throw new IllegalStateException("DataConnector has been set");
            }
            this.connector = opener;
        }

        protected DataConnector getConnector() {
            return connector;

        }


        /**
         * Starts a new HandlerThread on every call and spins until onLooperPrepared has run, so
         * getLooper() is called only once the looper exists.
         */
        protected Handler createHandler() {
            final AtomicBoolean looperPrepared = new AtomicBoolean(false);
            HandlerThread thread = new HandlerThread(TAG) {

                protected void onLooperPrepared() {
                    looperPrepared.set(true);
                }

            };
            thread.start();
            // 等待分发线程的 Looper 准备好
            while (!looperPrepared.get()) {
                SystemClock.sleep(0);

            }
            Handler handler = new Handler(thread.getLooper());
            return handler;
        }

        /**
         * The reader thread reads this field once per chunk, so a replacement applies to chunks
         * read afterwards. With no listener set, the posted call throws NullPointerException,
         * which is caught and printed.
         */
        public void setDataListener(DataListener lisener) {
            this.dataListener = lisener;

        }

        protected DataListener getDataListener() {
            return this.dataListener;
        }

        /**
         * Called on the reader thread when reading fails with anything other than an interruption.
         */
        public void setErrorListener(ErrorListener lisener) {
            this.errorListener = lisener;

        }

        protected ErrorListener getErrorListener() {
            return this.errorListener;
        }


        /**
         * Refuses while an earlier handler thread is still alive. After close() has joined that
         * thread, open() may run again and creates a new handler thread and a new reader thread.
         */
        public final synchronized Transceiver open() throws IOException {
            if (handler != null) {
                if (handler.getLooper().getThread().isAlive()) {
                    throw new IllegalStateException("已经启用了");
                }
            }
            handler = createHandler();



            // Captured once, so every chunk from this reader goes to this open()'s handler even if
            // a later open() replaces the field.
            final Handler mDispatchHandlerInThread = handler;
            connector.open();
            readerThread = new Thread() {
                public void run() {
                    if (LogUtil.isDebugEnabled()) {
                        LogUtil.verbose(TAG, "Transceiver:readingThread launched");
                    }
                    Thread thread = readerThread;
                    try {
                        while (true) {

                            // Waits up to Integer.MAX_VALUE milliseconds, about 24.8 days, so it
                            // returns on data or interruption. A timeout still falls through to
                            // read(), which then returns an empty array.
                            connector.waitForData(thread, Integer.MAX_VALUE);
                            byte[] bs = connector.read();
                            if (LogUtil.isDebugEnabled()) {
                                LogUtil.verbose(TAG, "Transceiver:readingThread NewDataReceived[" + bs.length + "]" + ByteUtils.toHexString2(bs));
                            }
                            /**   保证一直使用的是同一个对象 */
                            final DataListener lisener = dataListener;
                            // Once the handler thread has died, posting would reach no one, so the
                            // reader leaves the loop and closes the connector.
                            if (!mDispatchHandlerInThread.getLooper().getThread().isAlive()) {

                                if (LogUtil.isDebugEnabled()) {
                                    LogUtil.error(TAG, "Transceiver:readingThread check out the dispatcher has been quit");
                                }
                                break;
                            }
                            // Each chunk becomes its own message, so the listener sees chunks one
                            // at a time on the handler thread, in the order they were read.
                            mDispatchHandlerInThread.post(new Runnable() {


                                @Override
                                public void run() {
                                    if (LogUtil.isDebugEnabled()) {
                                        LogUtil.verbose(TAG, "Transceiver:dispatch:[" + bs.length + "]" + ByteUtils.toHexString2(bs));
                                    }
                                    try {
                                        // Exceptions from the listener are printed and swallowed,
                                        // so one bad chunk does not stop the looper or the next
                                        // chunks.
                                        lisener.onData(bs);
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                    // Clears any interrupt flag the listener left on the handler
                                    // thread, so the next message starts clean.
                                    Thread.interrupted();
                                }
                            });

                        }
                    } catch (final InterruptedException e) {

                        // An InterruptedException ends the loop normally; it comes from close()
                        // interrupting the reader, via waitForData or sleep.
                        if (LogUtil.isDebugEnabled()) {
                            e.printStackTrace();
                        }

                        if (LogUtil.isDebugEnabled()) {
                            LogUtil.error(TAG, "Transceiver:readingThread interrupted");
                        }
                    } catch (Exception e) {
                        if (LogUtil.isDebugEnabled()) {
                            e.printStackTrace();
                        }
                        // Any other failure, such as an I/O error, goes to the error listener, or
                        // is printed when none is set; the loop has ended either way.
                        ErrorListener lisener = errorListener;
                        if (null != lisener) {
                            lisener.onError(e);
                        } else {
                            e.printStackTrace();
                        }
                    }
                    // Reached on every exit from the loop, so the port is released whenever the
                    // reader thread ends.
                    connector.close();
                    if (LogUtil.isDebugEnabled()) {
                        LogUtil.error(TAG, "Transceiver:readingThread quit");
                    }
                }
            };
            readerThread.start();
            return this;
        }

        /**
         * True only while the reader runs uninterrupted and the handler thread is alive; as soon
         * as close() interrupts the reader, it reads false.
         */
        public boolean isOpen() {
            Thread thread = readerThread;
            Handler handler = this.handler;
            return thread != null && thread.isAlive() && !thread.isInterrupted() && handler != null && handler.getLooper().getThread().isAlive();


        }

        /**
         * Stops the reader before the handler: the reader is interrupted and joined first, so
         * nothing posts to the looper once it has quit.
         */
        public final synchronized Transceiver close() {
            Thread thread = readerThread;
            if (thread != null) {
                thread.interrupt();
                // Clears the caller's interrupt flag so join() can wait; an interruption during
                // the wait is remembered and retried instead of abandoning the join.
                boolean wasInterrupted = Thread.interrupted();
                while (true) {
                    try {
                        thread.join();
                        break;
                    } catch (InterruptedException e) {
                        if (LogUtil.isDebugEnabled()) {
                            e.printStackTrace();
                        }
                        wasInterrupted = true;
                    }
                }
                // Restores the caller's interrupt status, whether it was set on entry or arrived
                // while joining.
                if (wasInterrupted) {
                    Thread.currentThread().interrupt();
                }
            }
            if (handler != null) {
                // Looper.quit() discards messages still queued, so chunks posted but not yet
                // delivered are dropped; the handler thread is then joined with the same interrupt
                // handling.
                handler.getLooper().quit();
                boolean wasInterrupted = Thread.interrupted();
                while (true) {
                    try {
                        handler.getLooper().getThread().join();
                        break;
                    } catch (InterruptedException e) {
                        if (LogUtil.isDebugEnabled()) {
                            e.printStackTrace();
                        }
                        wasInterrupted = true;
                    }
                }
                if (wasInterrupted) {
                    Thread.currentThread().interrupt();
                }

            }
            return this;
        }


        /**
         * A null or empty frame is ignored without touching the port. Being synchronized, whole
         * frames from concurrent senders are written one after another.
         */
        public synchronized void send(final byte[] bs) throws IOException {
            if (null == bs || bs.length == 0) {
                return;
            } else {
                if (LogUtil.isDebugEnabled()) {
                    LogUtil.verbose(TAG, "Transceiver:transmite " + ByteUtils.toHexString2(bs));
                }
                // The connector throws IllegalStateException when the port is not open.
                connector.write(bs);
            }

        }


        /**
         * Factories without an interval poll through SimpleSerialDataConnection; the interval
         * overloads use SelectDataConnection, passing the interval on as its select period.
         */
        public static final Transceiver create(String fileName, int bandrate) {
            return new SerialTransceiver(fileName, bandrate);
        }


        public static final Transceiver create(String fileName, int bandrate, int flags) {
            return new SerialTransceiver(fileName, bandrate, flags);
        }


        public static final Transceiver create(String fileName, int bandrate, int flags, final CSize csize, final Parity parity, final StopBits stopBits) {
            return new SerialTransceiver(fileName, bandrate, flags, csize, parity, stopBits);
        }

        /**
         * The attribution's path, baud rate, flags and framing settings go unchanged to the
         * polling transceiver.
         */
        public static final Transceiver create(SerialPort.Attribution attribution) {
            return new SerialTransceiver(attribution.path(), attribution.bandrate(), attribution.flags(), attribution.csize(), attribution.parity(), attribution.stopBits());
        }


        public static final Transceiver create(long interval, String fileName, int bandrate) {
            return new SerialTransceiver(interval, fileName, bandrate);
        }

        public static final Transceiver create(long interval, String fileName, int bandrate, int flags) {
            return new SerialTransceiver(interval, fileName, bandrate, flags);
        }

        public static final Transceiver create(long interval, String fileName, int bandrate, int flags, final CSize csize, final Parity parity, final StopBits stopBits) {
            return new SerialTransceiver(interval, fileName, bandrate, flags, csize, parity, stopBits);
        }

        /**
         * Select-based counterpart of create(attribution), with interval as the select period.
         */
        public static final Transceiver create(long interval, SerialPort.Attribution attribution) {
            return new SerialTransceiver(interval, attribution.path(), attribution.bandrate(), attribution.flags(), attribution.csize(), attribution.parity(), attribution.stopBits());
        }

        public interface ErrorListener {
            void onError(Exception e);
        }

        public interface DataListener {
            /**
             * 接收数据回调
             */
            void onData(final byte[] bytes);
        }


        /**
         * Each constructor only chooses the connector kind and its settings and stores it once
         * through setConnector.
         */
        private static final class SerialTransceiver extends Transceiver {
            public SerialTransceiver(String fileName, int bandrate) {

                super();
                super.setConnector(DataConnector.SimpleSerialDataConnection.create(fileName, bandrate));
            }

            public SerialTransceiver(String fileName, int bandrate, int flags) {
                super();
                super.setConnector(DataConnector.SimpleSerialDataConnection.create(fileName, bandrate, flags));
            }

            public SerialTransceiver(String fileName, int bandrate, int flags, final CSize csize, final Parity parity, final StopBits stopBits) {
                super();
                super.setConnector(DataConnector.SimpleSerialDataConnection.create(fileName, bandrate, flags, csize, parity, stopBits));
            }

            public SerialTransceiver(long interval, String fileName, int bandrate) {

                super();
                super.setConnector(DataConnector.SelectDataConnection.create(interval, fileName, bandrate));
            }

            public SerialTransceiver(long interval, String fileName, int bandrate, int flags) {
                super();
                super.setConnector(DataConnector.SelectDataConnection.create(interval, fileName, bandrate, flags));
            }

            public SerialTransceiver(long interval, String fileName, int bandrate, int flags, final CSize csize, final Parity parity, final StopBits stopBits) {
                super();
                super.setConnector(DataConnector.SelectDataConnection.create(interval, fileName, bandrate, flags, csize, parity, stopBits));
            }
        }

        /**
         *   接收源
         */
        private static abstract class DataConnector {

            /**
             * Transceiver opens it once, calls waitForData and read on the reader thread and write
             * from senders, and the reader calls close when its loop ends.
             */
            protected abstract void open() throws IOException, IllegalStateException;


            protected abstract void write(byte[] bytes) throws IOException, IllegalStateException;

            /**
             * Returns true when bytes are waiting and false once the time is up; throws
             * InterruptedException when inThread is interrupted.
             */
            protected abstract boolean waitForData(Thread inThread, int maxTimeByMillisecond) throws IllegalStateException, InterruptedException, IOException;

            protected abstract boolean isOpen();

            protected abstract void close();

            /**
             * 如果不存在字节则返回长度0的数组
             */
            protected abstract byte[] read() throws IOException, IllegalStateException;

            /**
             * Waits by checking available() every 10 ms on the reader thread.
             */
            public static final class SimpleSerialDataConnection extends DataConnector {
                private static final String TAG = "Transceiver:DataConnectionSerialPortSimple";
                /**
                 * Non-null exactly while the port is open; isOpen, read and write all test it.
                 */
                private FileDescriptor fileDescriptor;
                private FileInputStream inputStream;
                private FileOutputStream outputStream;
                private final String fileName;
                private final int bandrate;
                private final int flags;
                private final CSize csize;
                private final Parity parity;
                private final StopBits stopBits;

                private SimpleSerialDataConnection(String fileName, int bandrate, int flags, final CSize csize, final Parity parity, final StopBits stopBits) {
                    super();
                    this.fileName = fileName;
                    this.bandrate = bandrate;
                    this.flags = flags;
                    this.csize = csize;
                    this.parity = parity;
                    this.stopBits = stopBits;
                }

                /**
                 * Uses a fixed default flags value of 386 and passes null character size, parity
                 * and stop bits.
                 */
                public static final SimpleSerialDataConnection create(String fileName, int bandrate) {
                    return create(fileName, bandrate, 386);
                }

                public static final SimpleSerialDataConnection create(String fileName, int bandrate, int flags) {
                    return create(fileName, bandrate, flags, null, null, null);
                }

                public static final SimpleSerialDataConnection create(String fileName, int bandrate, int flags, final CSize csize, final Parity parity, final StopBits stopBits) {
                    return new SimpleSerialDataConnection(fileName, bandrate, flags, csize, parity, stopBits);
                }

                @Override
                protected synchronized void open() throws IOException, IllegalStateException {
                    // A second open() without close() throws; once close() has cleared the
                    // descriptor, the connection may be opened again.
                    if (isOpen()) {
                        throw new IllegalStateException("has been opened");
                    }
                    // Both streams wrap the same descriptor, so reads and writes share one open
                    // port.
                    fileDescriptor = SerialPort.open(fileName, bandrate, flags, csize, parity, stopBits);
                    inputStream = new FileInputStream(fileDescriptor);
                    outputStream = new FileOutputStream(fileDescriptor);
                    if (LogUtil.isDebugEnabled()) {
                        LogUtil.verbose(TAG, "open " + fileName + " ok");
                    }
                }

                @Override
                protected synchronized boolean isOpen() {

                    return fileDescriptor != null;
                }

                @Override
                protected synchronized void close() {
                    // Closing an already closed connection does nothing.
                    if (isOpen()) {
                        SerialPort.close(fileDescriptor);
                        fileDescriptor = null;
                        if (LogUtil.isDebugEnabled()) {
                            LogUtil.verbose(TAG, "close " + fileName + " ok");
                        }
                    }
                }

                @Override
                protected synchronized byte[] read() throws IOException, IllegalStateException {
                    if (!isOpen()) {
                        throw new IllegalStateException("has not been opened");
                    }
                    byte[] bs;
                    // Reads only as many bytes as available() reports, so the call does not wait;
                    // when none are waiting it returns an empty array.
                    int len = inputStream.available();
                    if (len > 0) {
                        bs = new byte[len];
                        inputStream.read(bs);
                        if (LogUtil.isDebugEnabled()) {
                            String msg = "read: " + " time:" + SystemClock.elapsedRealtime() + " length:" + len;
                            // Log level rises with chunk size in steps of 50 bytes: under 50
                            // verbose, 50–149 debug, 150–299 info, 300–499 warn, 500 or more
                            // error. A 120-byte chunk gives 120/50 = 2, which is debug.
                            switch ((((int) len)) / 50) {
                                case 0:
                                    LogUtil.verbose(TAG, msg);
                                    break;
                                case 1:
                                case 2:
                                    LogUtil.debug(TAG, msg);
                                    break;
                                case 3:
                                case 4:
                                case 5:
                                    LogUtil.info(TAG, msg);
                                    break;
                                case 6:
                                case 7:
                                case 8:
                                case 9:
                                    LogUtil.warn(TAG, msg);
                                    break;
                                default:
                                    LogUtil.error(TAG, msg);
                                    break;
                            }
                        }
                    } else {
                        bs = new byte[0];
                    }
                    return bs;
                }

                @Override
                protected void write(byte[] bytes) throws IOException, IllegalStateException {
                    if (!isOpen()) {
                        throw new IllegalStateException("has not been opened");
                    }
                    // Flushed after every frame, so each send reaches the descriptor before the
                    // call returns.
                    outputStream.write(bytes);
                    outputStream.flush();
                }

                @Override
                protected boolean waitForData(Thread inThread, final int maxTimeByMillisecond) throws IllegalStateException, InterruptedException, IOException {
                    // The deadline uses elapsedRealtime, which counts from boot and ignores
                    // wall-clock changes. The loop tests inThread's flag, while sleep reacts to
                    // the calling thread's flag; the reader passes itself, so both refer to the
                    // same thread.
                    long expireTime = SystemClock.elapsedRealtime() + maxTimeByMillisecond;
                    while (!inThread.isInterrupted()) {
                        int available = inputStream.available();
                        if (available < 0) {
                            throw new IOException("has not been opened or has been cloased ");

                        } else if (available > 0) {
                            return true;
                        }
                        if (SystemClock.elapsedRealtime() > expireTime) {
                            return false;
                        }
                        // A 10 ms pause between checks bounds how late data is noticed and keeps
                        // the loop from spinning.
                        Thread.sleep(10);
                    }
                    throw new InterruptedException();
                }
            }

            /**
             * Same connection as the polling one, except that waiting blocks in
             * SerialPort.selectForReading instead of sleeping.
             */
            public static final class SelectDataConnection extends DataConnector {
                private static final String TAG = "Transceiver:DataConnectionSerialPortBlockBySelectSimple";
                private FileDescriptor fileDescriptor;
                private FileInputStream inputStream;
                private FileOutputStream outputStream;
                private final String fileName;
                private final int bandrate;
                private final int flags;
                private final CSize csize;
                private final Parity parity;
                private final StopBits stopBits;
                /**
                 * Passed unchanged to selectForReading in every wait round.
                 */
                private final long selectMaxPeriod;

                private SelectDataConnection(long selectMaxPeriod, String fileName, int bandrate, int flags, final CSize csize, final Parity parity, final StopBits stopBits) {
                    super();
                    this.fileName = fileName;
                    this.bandrate = bandrate;
                    this.flags = flags;
                    this.csize = csize;
                    this.parity = parity;
                    this.stopBits = stopBits;
                    this.selectMaxPeriod = selectMaxPeriod;
                }

                public static final SelectDataConnection create(long selectMaxPeriod, String fileName, int bandrate) {
                    // Same default flags value as the polling connection.
                    return create(selectMaxPeriod, fileName, bandrate, 386);
                }

                public static final SelectDataConnection create(long selectMaxPeriod, String fileName, int bandrate, int flags) {
                    return create(selectMaxPeriod, fileName, bandrate, flags, null, null, null);
                }

                public static final SelectDataConnection create(long selectMaxPeriod, String fileName, int bandrate, int flags, final CSize csize, final Parity parity, final StopBits stopBits) {
                    return new SelectDataConnection(selectMaxPeriod, fileName, bandrate, flags, csize, parity, stopBits);
                }

                @Override
                protected synchronized void open() throws IOException, IllegalStateException {
                    if (isOpen()) {
                        throw new IllegalStateException("has been opened");
                    }
                    fileDescriptor = SerialPort.open(fileName, bandrate, flags, csize, parity, stopBits);
                    inputStream = new FileInputStream(fileDescriptor);
                    outputStream = new FileOutputStream(fileDescriptor);
                    if (LogUtil.isDebugEnabled()) {
                        LogUtil.verbose(TAG, "open " + fileName + " ok");
                    }
                }

                @Override
                protected synchronized boolean isOpen() {
                    if (fileDescriptor != null) {
                        return true;
                    } else {
                        return false;
                    }
                }

                @Override
                protected synchronized void close() {
                    if (isOpen()) {
                        SerialPort.close(fileDescriptor);
                        fileDescriptor = null;
                        if (LogUtil.isDebugEnabled()) {
                            LogUtil.verbose(TAG, "close " + fileName + " ok");
                        }
                    }
                }

                @Override
                protected synchronized byte[] read() throws IOException, IllegalStateException {
                    if (!isOpen()) {
                        throw new IllegalStateException("has not been opened");
                    }
                    byte[] bs;
                    // Same non-waiting read as the polling connection, including the size-based
                    // log levels.
                    int len = inputStream.available();
                    if (len > 0) {
                        bs = new byte[len];
                        inputStream.read(bs);
                        if (LogUtil.isDebugEnabled()) {
                            String msg = "read: " + " time:" + SystemClock.elapsedRealtime() + " length:" + len;
                            switch ((((int) len)) / 50) {
                                case 0:
                                    LogUtil.verbose(TAG, msg);
                                    break;
                                case 1:
                                case 2:
                                    LogUtil.debug(TAG, msg);
                                    break;
                                case 3:
                                case 4:
                                case 5:
                                    LogUtil.info(TAG, msg);
                                    break;
                                case 6:
                                case 7:
                                case 8:
                                case 9:
                                    LogUtil.warn(TAG, msg);
                                    break;
                                default:
                                    LogUtil.error(TAG, msg);
                                    break;
                            }
                        }
                    } else {
                        bs = new byte[0];
                    }
                    return bs;
                }

                @Override
                protected void write(byte[] bytes) throws IOException, IllegalStateException {
                    if (!isOpen()) {
                        throw new IllegalStateException("has not been opened");
                    }
                    outputStream.write(bytes);
                    outputStream.flush();
                }

                @Override
                protected boolean waitForData(Thread inThread, final int maxTimeByMillisecond) throws IllegalStateException, InterruptedException, IOException {
                    // This loop has no sleep: each round waits inside selectForReading, so how
                    // often available() is checked depends on that call and on selectMaxPeriod.
                    long expireTime = SystemClock.elapsedRealtime() + maxTimeByMillisecond;
                    while (!inThread.isInterrupted()) {
                        SerialPort.selectForReading(fileDescriptor, selectMaxPeriod);
                        int available = inputStream.available();
                        if (available < 0) {
                            throw new IOException("has not been opened or has been cloased ");

                        } else if (available > 0) {
                            return true;
                        }
                        if (SystemClock.elapsedRealtime() > expireTime) {
                            return false;

                        }
                    }
                    throw new InterruptedException();
                }
            }
        }
    }

    /**
     * 对回应字节帧进行选牌
     */
    public abstract static class ResponsePicker<MyResponse> {

        /**
         * @param buffer   已接收的字节流
         * @param response 选牌容器
         */
        public abstract void pick(List<Byte> buffer, List<MyResponse> response);
    }

    /**
     *   逻辑回应字节帧
     */
    public static interface ResponseProcessor<MyResponse> {


        /**
         * Called on the handler thread, in pick order, for responses that no running executor
         * takes.
         */
        void onResponse(MyResponse response);
    }


    /**
     *   逻辑发送字节帧
     */
    public abstract static class CommandExecutor<ResponseTypeL extends Enum<ResponseTypeL>, MyResponse extends Response<ResponseTypeL>, ParameterL, ResultL> {
        /**
         * Set by registerExecutor and null until then, so calling register() before registration
         * throws NullPointerException.
         */
        private SerialCommander<?, ResponseTypeL, MyResponse>.Dispatcher dispatcher;
        private Transceiver transceiver;
        /**
         * Private copy of the expected response types, or null when none were given.
         */
        private final ResponseTypeL[] responseTypes;
        protected final boolean hasResponseTypes;
        /**
         * Volatile so other threads see it once register() sets it; nothing in this class clears
         * it.
         */
        protected volatile boolean started;

        /**
         * Null or empty varargs leave the executor with no types, so register() only sets started.
         * Otherwise the array is cloned, so later changes by the caller do not alter it.
         */
        public CommandExecutor(ResponseTypeL... expectResponseTypes) {
            super();
            if (null == expectResponseTypes || expectResponseTypes.length == 0) {
                this.responseTypes = null;
                this.hasResponseTypes = false;
            } else {
                this.responseTypes = expectResponseTypes.clone();
                this.hasResponseTypes = true;
            }
        }

        /**
         * Writes through the shared transceiver, which is available only after registerExecutor
         * has run and works only while the port is open.
         */
        protected final void send(byte[] commandFrame) throws IOException {
            transceiver.send(commandFrame);
        }

        /**
         * 执行任务的主要方法
         *
         * @param arg 发送任务
         * @return 任务操作的结果值
         */
        public abstract ResultL execute(final ParameterL arg) throws IOException, InterruptedException, Exception;


        private final void setDispatcher(SerialCommander<?, ResponseTypeL, MyResponse>.Dispatcher dispatcher) {
            this.dispatcher = dispatcher;

        }

        /**
         * 将本执行器登记为其期望的回应类型的处理者
         */
        protected final void register() {

            // Binds each expected type to this executor, replacing any earlier executor for that
            // type; this must happen after SerialCommander.start(), since Dispatcher.start()
            // clears the table.
            if (responseTypes != null && responseTypes.length > 0) {
                dispatcher.register(this, responseTypes);
            }
            started = true;

        }

        private final CommandExecutor<ResponseTypeL, MyResponse, ParameterL, ResultL> setTransceiver(Transceiver transceiver) {
            this.transceiver = transceiver;
            return this;

        }

        /**
         * Runs on the dispatcher's single worker thread, so calls never overlap across executors
         * and arrive in pick order.
         */
        protected abstract void onResponse(MyResponse response);

        /**
         * 开始监听回应（登记本执行器）
         */
        protected final void beginListening() {
            register();
        }

    }

    /**
     * Inner class reading the outer picker and processor. The buffer and response list are used
     * only on the handler thread, while the type table is guarded by the dispatcher's lock.
     */
    private class Dispatcher {
        /**
         * A single worker, so executor callbacks never run at the same time; every start()
         * replaces it.
         */
        ExecutorService executorService;
        /**
         * Many response types may map to one executor; a later binding of a type replaces the
         * earlier one.
         */
        final HashMap<ResponseTypeL, CommandExecutor<ResponseTypeL, BaseResponseL, ?, ?>> executorsByType =
                new HashMap<ResponseTypeL, CommandExecutor<ResponseTypeL, BaseResponseL, ?, ?>>();
        /**
         * Holds every byte received since start(). Nothing in this class removes bytes after that,
         * so consumed bytes stay unless the picker removes them.
         */
        final ArrayList<Byte> buffer = new ArrayList<Byte>();
        /**
         * Scratch list, cleared before each pick and filled by the picker.
         */
        final ArrayList<BaseResponseL> responses = new ArrayList<BaseResponseL>();

        public void start() {
            // A running worker means start() was called again without stop().
            if (executorService != null && (!executorService.isShutdown())) {
                throw new IllegalStateException("分发器当前仍在工作");
            }
            executorService = Executors.newSingleThreadExecutor();
            buffer.clear();
            responses.clear();
            // Clears the type bindings too, which is why executors bind their types after start().
            executorsByType.clear();
        }

        public void stop() {
            if (executorService != null && (!executorService.isShutdown())) {
                // shutdown() lets queued onResponse tasks finish but accepts no new ones; dispatch
                // then routes later responses to the processor.
                executorService.shutdown();
            }
        }

        /**
         * @param executor
         * @param types    对应关系：N个response类型对应一个executor
         */
        public synchronized void register(CommandExecutor<ResponseTypeL, BaseResponseL, ?, ?> executor, ResponseTypeL... types) {


            for (ResponseTypeL e : types) {
                executorsByType.put(e, executor);
            }
        }


        /**
         * Looks up the executor under the dispatcher lock and decides outside it. With an executor
         * and a running worker, the call is queued on the worker. Otherwise the processor, if set,
         * gets the response on the current thread, and with no processor the response is dropped.
         */
        public void dispatch(final BaseResponseL response) {
            final ResponseTypeL type = response.createHandler();
            final CommandExecutor<ResponseTypeL, BaseResponseL, ?, ?> e;
            synchronized (this) {
                e = executorsByType.get(type);
            }
            // A local copy, so the null check, the shutdown check and execute() all use the same
            // service.
            final ExecutorService es = executorService;
            if (null == e || null == es || es.isShutdown()) {
                if (processor != null) {
                    processor.onResponse(response);
                }
            } else {
                es.execute(new Runnable() {
                    @Override
                    public void run() {
                        e.onResponse(response);
                    }
                });
            }

        }

        /**
         * Appends the chunk, clears the previous round's responses and lets the picker cut
         * responses from the whole buffer. With no picker the bytes just accumulate. If 3 bytes
         * then 2 bytes arrive, the picker sees 3 and then all 5, unless it removed some in
         * between.
         */
        public void onBytes(byte[] bytes) {
            for (int index = 0; index < bytes.length; index++) {
                buffer.add(bytes[index]);
            }

            responses.clear();

            ResponsePicker<BaseResponseL> picker2 = picker;
            if (null != picker2) {
                picker.pick(buffer, responses);
                for (BaseResponseL response : responses) {
                    dispatch(response);
                }
            }

        }

    }

}
