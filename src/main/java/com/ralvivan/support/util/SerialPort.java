/*
 * Static entry point for opening, configuring, polling and closing serial devices, handing out
 * java.io.FileDescriptor objects that wrap native int descriptors. The open, close and select
 * methods delegate to SerialPortImpl, which drives the native calls exposed by NativeFunctions.
 * Attribution bundles the open parameters, and SelectResult is the read-only outcome of one select
 * call. NativeFunctions loads the StSerialPort library in its static initializer and forwards each
 * call to the natives declared in V0. A descriptor passed to select or close is expected to be one
 * that open returned.
 */
package com.ralvivan.support.util;

import com.ralvivan.NativeStruct;

import java.io.FileDescriptor;
import java.io.IOException;

public final class SerialPort {
    /**
     * Opens with only a baud rate and flags, so character size, parity and stop bits keep whatever
     * raw mode leaves in the termios. SerialPortImpl throws IllegalArgumentException when the rate
     * has no speed flag, and IOException when the device cannot be opened or configured.
     */
    public static FileDescriptor open(String path, int bandrate, int flags) throws IOException, IllegalStateException {
        return SerialPortImpl.open(path, bandrate, flags);
    }

    /**
     * Unpacks an Attribution into the six-argument open. A null csize, parity or stopBits leaves
     * that setting untouched, and the three-argument newInstanceOf leaves all three null.
     */
    public static FileDescriptor open(SerialPort.Attribution attri) throws IOException, IllegalStateException {
        return SerialPortImpl.open(attri.path, attri.bandrate, attri.flags, attri.csize, attri.parity, attri.stopBits);
    }

    /**
     * Same as the three-argument open, except that each non-null framing option is written into
     * the termios before it is applied to the device.
     */
    public static FileDescriptor open(String path, int bandrate, int flags, SerialPortImpl.TermiosHelper.CSize bits, SerialPortImpl.TermiosHelper.Parity parity, SerialPortImpl.TermiosHelper.StopBits stopBits) throws IOException, IllegalStateException {
        return SerialPortImpl.open(path, bandrate, flags, bits, parity, stopBits);
    }

    /**
     * Recovers the native descriptor behind fd and closes it. Null or invalid descriptors are
     * ignored, and the native close result is discarded.
     */
    public static void close(FileDescriptor fd) {
        SerialPortImpl.close(fd);
    }

    /**
     * Waits up to timeoutByMs for fd to become readable and returns true only in the Succeed
     * state, so both a timeout and a failure give false. The milliseconds are split into seconds
     * and microseconds: 2500 ms becomes 2 s plus 500 * 1000 = 500000 µs.
     */
    public static boolean selectForReading(FileDescriptor fd, long timeoutByMs) {
        SerialPort.SelectResult rc = select(new FileDescriptor[]{fd}, (FileDescriptor[])null, (FileDescriptor[])null, timeoutByMs / 1000L, timeoutByMs % 1000L * 1000L);
        return rc.getState() == SerialPort.SelectResult.State.Succeed;
    }

    /**
     * Multi-descriptor read wait with three results: the ready descriptors on Succeed, an empty
     * array on Timeout, and null on Failed. Null is also returned when select succeeds without any
     * read-ready descriptor, so callers must check for null as well as for length.
     */
    public static FileDescriptor[] selectForReading(long timeoutByMs, FileDescriptor... fd) {
        FileDescriptor[] ret = null;
        SerialPort.SelectResult rc = select(fd, (FileDescriptor[])null, (FileDescriptor[])null, timeoutByMs / 1000L, timeoutByMs % 1000L * 1000L);
        if(rc.getState() == SerialPort.SelectResult.State.Succeed) {
            if(rc.isSomeFilesReadyForRead()) {
                ret = rc.getFdsReadyForRead();
            }
        } else if(rc.getState() == SerialPort.SelectResult.State.Timeout) {
            ret = new FileDescriptor[0];
        }

        return ret;
    }

    /**
     * Takes the timeout already split into seconds and microseconds. Any of the three arrays may
     * be null or empty to leave that set unwatched.
     */
    public static SerialPort.SelectResult select(FileDescriptor[] rs, FileDescriptor[] ws, FileDescriptor[] es, long outTimeS, long outTimesUs) {
        return SerialPortImpl.select(rs, ws, es, outTimeS, outTimesUs);
    }

    /**
     * Millisecond overload using the same split as selectForReading; for example, 1001 ms gives 1
     * s and 1000 µs.
     */
    public static SerialPort.SelectResult select(FileDescriptor[] rs, FileDescriptor[] ws, FileDescriptor[] es, long outTimeMs) {
        return SerialPortImpl.select(rs, ws, es, outTimeMs / 1000L, outTimeMs % 1000L * 1000L);
    }

    /**
     * Outcome of one select call. The package-private constructor limits subclasses to this
     * package. In the SerialPortImpl subclass, every accessor except getState throws
     * IllegalStateException unless the state is Succeed.
     */
    public abstract static class SelectResult {
        SelectResult() {
        }

        public abstract SerialPort.SelectResult.State getState();

        public abstract FileDescriptor[] getFdsReadyForRead();

        public abstract FileDescriptor[] getFdsReadyForWrite();

        public abstract FileDescriptor[] getFdsErrorOccurred();

        public abstract boolean isSomeFilesReadyForRead();

        public abstract boolean isSomeFilesReadyForWrite();

        public abstract boolean isSomeFilesErrorOccurrd();

        /**
         * SerialPortImpl maps the native select return to this state: positive gives Succeed, zero
         * gives Timeout and negative gives Failed.
         */
        public static enum State {
            Failed,
            Timeout,
            Succeed;

            private State() {
            }
        }
    }

    /**
     * Immutable bundle of open parameters. Only path is validated, so an unsupported bandrate
     * surfaces later, when open looks up its speed flag.
     */
    public final static class Attribution {
        private final String path;
        private final int bandrate;
        private final int flags;
        private final SerialPortImpl.TermiosHelper.CSize csize;
        private final SerialPortImpl.TermiosHelper.Parity parity;
        private final SerialPortImpl.TermiosHelper.StopBits stopBits;

        /**
         * Private, so instances come only from newInstanceOf. A null path fails here with
         * IllegalArgumentException rather than at open time.
         */
        private Attribution(String path, int bandrate, int flags, SerialPortImpl.TermiosHelper.CSize csize, SerialPortImpl.TermiosHelper.Parity parity, SerialPortImpl.TermiosHelper.StopBits stopBits) {
            if(path == null) {
                throw new IllegalArgumentException();
            } else {
                this.path = path;
                this.bandrate = bandrate;
                this.flags = flags;
                this.csize = csize;
                this.parity = parity;
                this.stopBits = stopBits;
            }
        }

        public static SerialPort.Attribution newInstanceOf(String path, int bandrate, int flags, SerialPortImpl.TermiosHelper.CSize csize, SerialPortImpl.TermiosHelper.Parity parity, SerialPortImpl.TermiosHelper.StopBits stopBits) {
            return new SerialPort.Attribution(path, bandrate, flags, csize, parity, stopBits);
        }

        /**
         * Leaves csize, parity and stopBits null, so open keeps the raw-mode values for all three.
         */
        public static SerialPort.Attribution newInstanceOf(String path, int bandrate, int flags) {
            return new SerialPort.Attribution(path, bandrate, flags, (SerialPortImpl.TermiosHelper.CSize)null, (SerialPortImpl.TermiosHelper.Parity)null, (SerialPortImpl.TermiosHelper.StopBits)null);
        }

        public String path() {
            return this.path;
        }

        public int bandrate() {
            return this.bandrate;
        }

        public int flags() {
            return this.flags;
        }

        public SerialPortImpl.TermiosHelper.CSize csize() {
            return this.csize;
        }

        public SerialPortImpl.TermiosHelper.Parity parity() {
            return this.parity;
        }

        public SerialPortImpl.TermiosHelper.StopBits stopBits() {
            return this.stopBits;
        }

        /**
         * flags is not part of the text.
         */
        public String toString() {
            return "path:" + this.path + ",bandrate:" + this.bandrate + ",size:" + this.csize + ",parity:" + this.parity + ",stopbit:" + this.stopBits;
        }
    }

    /**
     * The static initializer runs on first use of this class, so calling these wrappers loads
     * StSerialPort before any V0 native is invoked. Each wrapper returns the native result
     * unchanged. SerialPortImpl treats -1 from open, or any nonzero result from tcgetattr or
     * tcsetattr, as failure, and errno supplies the cause for the message.
     */
    public final static class NativeFunctions {
        static {
            System.loadLibrary("StSerialPort");
        }

        public NativeFunctions() {
        }

        public static int getVersion() {
            return SerialPort.NativeFunctions.V0.getVersion();
        }

        public static int open(String path, int flags) {
            return SerialPort.NativeFunctions.V0.open(path, flags);
        }

        public static int tcgetattr(int fd, SerialPort.NativeFunctions.V0.Termios termios) {
            return SerialPort.NativeFunctions.V0.tcgetattr(fd, termios);
        }

        public static int tcsetattr(int fd, int xxopt, SerialPort.NativeFunctions.V0.Termios termios) {
            return SerialPort.NativeFunctions.V0.tcsetattr(fd, xxopt, termios);
        }

        public static int cfmakeraw(SerialPort.NativeFunctions.V0.Termios termios) {
            return SerialPort.NativeFunctions.V0.cfmakeraw(termios);
        }

        public static int cfgetispeed(SerialPort.NativeFunctions.V0.Termios termios) {
            return SerialPort.NativeFunctions.V0.cfgetispeed(termios);
        }

        public static int cfgetospeed(SerialPort.NativeFunctions.V0.Termios termios) {
            return SerialPort.NativeFunctions.V0.cfgetospeed(termios);
        }

        public static int cfsetispeed(SerialPort.NativeFunctions.V0.Termios termios, int speed) {
            return SerialPort.NativeFunctions.V0.cfsetispeed(termios, speed);
        }

        public static int cfsetospeed(SerialPort.NativeFunctions.V0.Termios termios, int speed) {
            return SerialPort.NativeFunctions.V0.cfsetospeed(termios, speed);
        }

        public static int tcflow(int fd, int action) {
            return SerialPort.NativeFunctions.V0.tcflow(fd, action);
        }

        public static int tcflush(int fd, int queue) {
            return SerialPort.NativeFunctions.V0.tcflush(fd, queue);
        }

        public static int close(int fd) {
            return SerialPort.NativeFunctions.V0.close(fd);
        }

        public static int flock(int fd, int operation) {
            return SerialPort.NativeFunctions.V0.flock(fd, operation);
        }

        public static int fcntl(int fd, int cmd, long arg) {
            return SerialPort.NativeFunctions.V0.fcntl(fd, cmd, arg);
        }

        public static int fcntl(int fd, int cmd, SerialPort.NativeFunctions.V0.Flock arg) {
            return SerialPort.NativeFunctions.V0.fcntl(fd, cmd, arg);
        }

        /**
         * r, w and e list native descriptors and may be null. rslt must have three slots;
         * SerialPortImpl reads them back as the ready read, write and error descriptors, in that
         * order.
         */
        public static int select(int[] r, int[] w, int[] e, long outTimeS, long outTimeUs, int[][] rslt) {
            return SerialPort.NativeFunctions.V0.select(r, w, e, outTimeS, outTimeUs, rslt);
        }

        public static int read(int fd, byte[] buff) {
            return SerialPort.NativeFunctions.V0.read(fd, buff);
        }

        public static int write(int fd, byte[] buff) {
            return SerialPort.NativeFunctions.V0.write(fd, buff);
        }

        /**
         * Wraps an int descriptor in a FileDescriptor. SerialPortImpl.open uses it on the result
         * of open and treats a null return as an error.
         */
        public static FileDescriptor xCreateCorrespondingFileDescriptorByFd(int fd) {
            return SerialPort.NativeFunctions.V0.xCreateCorrespondingFileDescriptorByFd(fd);
        }

        /**
         * Reverse of the wrapper above, used by close and select to get back the int the native
         * calls need.
         */
        public static int xPeekFdFromCorrespondingFileDescriptor(FileDescriptor fileDescriptor) {
            return SerialPort.NativeFunctions.V0.xPeekFdFromCorrespondingFileDescriptor(fileDescriptor);
        }

        /**
         * Translates a numeric baud rate into the flag that cfsetispeed and cfsetospeed take.
         * SerialPortImpl treats -1 as an unsupported rate.
         */
        public static int xGetSpeedFlag(int speed) {
            return SerialPort.NativeFunctions.V0.xGetSpeedFlag(speed);
        }

        public static int xGetSpeedRate(int speedFlag) {
            return SerialPort.NativeFunctions.V0.xGetSpeedRate(speedFlag);
        }

        public static int errno() {
            return SerialPort.NativeFunctions.V0.errno();
        }

        /**
         * Report the supported native version range through the two private natives below.
         */
        public static int getMinEdition() {
            return getMinVersion();
        }

        public static int getMaxEdition() {
            return getMaxVersion();
        }

        private static native int getMinVersion();

        private static native int getMaxVersion();

        /**
         * Raw native declarations. The wrappers in NativeFunctions trigger the library load before
         * these are reached.
         */
        public final static class V0 {
            public V0() {
            }

            public static native int getVersion();

            public static native int open(String path, int flags);

            public static native int tcgetattr(int fd, SerialPort.NativeFunctions.V0.Termios termios);

            public static native int tcsetattr(int fd, int xxopt, SerialPort.NativeFunctions.V0.Termios termios);

            public static native int cfmakeraw(SerialPort.NativeFunctions.V0.Termios termios);

            public static native int cfgetispeed(SerialPort.NativeFunctions.V0.Termios termios);

            public static native int cfgetospeed(SerialPort.NativeFunctions.V0.Termios termios);

            public static native int cfsetispeed(SerialPort.NativeFunctions.V0.Termios termios, int speedFlag);

            public static native int cfsetospeed(SerialPort.NativeFunctions.V0.Termios termios, int speedFlag);

            public static native int tcflow(int fd, int action);

            public static native int tcflush(int fd, int queue);

            public static native int close(int fd);

            public static native int flock(int fd, int operation);

            public static native int fcntl(int fd, int cmd, long arg);

            public static native int fcntl(int fd, int cmd, SerialPort.NativeFunctions.V0.Flock arg);

            public static native int select(int[] r, int[] w, int[] e, long outTimeS, long outTimeUs, int[][] rslt);

            public static native int read(int fd, byte[] buff);

            public static native int write(int fd, byte[] buff);

            public static native FileDescriptor xCreateCorrespondingFileDescriptorByFd(int fd);

            public static native int xPeekFdFromCorrespondingFileDescriptor(FileDescriptor fileDescriptor);

            public static native int xGetSpeedFlag(int speed);

            public static native int xGetSpeedRate(int speedFlag);

            public static native int errno();

            /**
             * Lock description for the fcntl overload that takes a struct. The fields carry the C
             * flock member names.
             */
            public static class Flock  implements NativeStruct.Marshallable{
                long l_start;
                long l_len;
                int l_pid;
                short l_type;
                short l_whence;

                public Flock() {
                }
            }

            /**
             * Terminal settings that tcgetattr fills, that cfmakeraw, the speed setters and
             * TermiosHelper edit in place, and that tcsetattr writes back. c_cc holds 19 control
             * characters.
             */
            public static class Termios  implements NativeStruct.Marshallable{
                int c_iflag;
                int c_oflag;
                int c_cflag;
                int c_lflag;
                byte c_line;
                byte[] c_cc = new byte[19];

                public Termios() {
                }
            }
        }

        /**
         * Queue selectors for tcflush. SerialPortImpl.open passes the literal values 0 and 2
         * listed here.
         */
        public static class Tcflush {
            public static final int TCIFLUSH = 0;
            public static final int TCOFLUSH = 1;
            public static final int TCIOFLUSH = 2;

            public Tcflush() {
            }
        }

        /**
         * Action code for tcsetattr. SerialPortImpl.open uses the same literal, with its own
         * comment.
         */
        public static class Tcsetattr {
            public static final int TCSANOW = 21506;

            public Tcsetattr() {
            }
        }

        /**
         * Bit flags combined with | into the flags argument of open. O_ACCMODE = 3 covers the two
         * low bits that hold O_RDONLY, O_WRONLY or O_RDWR.
         */
        public static class Open {
            public static final int O_RDONLY = 0;
            public static final int O_WRONLY = 1;
            public static final int O_RDWR = 2;
            public static final int O_ACCMODE = 3;
            public static final int O_CREAT = 64;
            public static final int O_EXCL = 128;
            public static final int O_NOCTTY = 256;
            public static final int O_TRUNC = 512;
            public static final int O_APPEND = 1024;
            public static final int O_NONBLOCK = 2048;
            public static final int O_SYNC = 4096;
            public static final int FASYNC = 8192;
            public static final int O_DIRECT = 65536;
            public static final int O_LARGEFILE = 131072;
            public static final int O_DIRECTORY = 16384;
            public static final int O_NOFOLLOW = 32768;
            public static final int O_NOATIME = 262144;

            public Open() {
            }
        }
    }
}
