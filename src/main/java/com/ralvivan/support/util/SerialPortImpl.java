/*
 * Carries out the native work behind SerialPort: opening and configuring a serial device, closing
 * it, and waiting on sets of descriptors. open runs a fixed sequence: resolve the speed flag, open
 * the path given by DeviceRoot.path, read the termios, switch to raw mode, apply optional framing
 * through TermiosHelper, set both speeds, flush input, apply the settings, flush both queues, and
 * finally wrap the native descriptor. select turns FileDescriptor arrays into int arrays, calls
 * native select, and maps the ready ints back through one map per set into a SelectResult.
 * TermiosHelper changes only c_cflag bits of the Termios that open later writes.
 */
package com.ralvivan.support.util;

import java.io.FileDescriptor;
import java.io.IOException;
import java.util.HashMap;

public class SerialPortImpl {
    private static final String TAG = "SerialPortImpl";

    /**
     * Delegates with all framing options null, so only raw mode and the speed are applied.
     */
    static FileDescriptor open(String path, int baudrate, int flags) throws IOException, IllegalStateException {
        return open(path, baudrate, flags, (SerialPortImpl.TermiosHelper.CSize)null, (SerialPortImpl.TermiosHelper.Parity)null, (SerialPortImpl.TermiosHelper.StopBits)null);
    }

    static FileDescriptor open(String path, int baudrateRate, int flags, SerialPortImpl.TermiosHelper.CSize bits, SerialPortImpl.TermiosHelper.Parity parity, SerialPortImpl.TermiosHelper.StopBits stopBits) throws IOException, IllegalStateException {
        int fd = -1;
        boolean error = true;
        SerialPort.NativeFunctions.V0.Termios termios = null;
        FileDescriptor fileDescriptor = null;
        // The rate is checked before anything is opened, so an unsupported rate throws
        // IllegalArgumentException without creating a native descriptor.
        int bandFlag = SerialPort.NativeFunctions.xGetSpeedFlag(baudrateRate);
        if(bandFlag == -1) {
            throw new IllegalArgumentException();
        } else {
            fd = SerialPort.NativeFunctions.open(com.ralvivan.stub.DeviceRoot.path(path), flags);
            if(fd != -1) {
                error = false;
            }
            // A failed open throws IOException carrying errno. The log line is written only when
            // debug logging is enabled.
            if(error) {
                if (LogUtil.isDebugEnabled()){
                    LogUtil.error(TAG,"无法打开串口:", path, " errono:", Integer.valueOf(SerialPort.NativeFunctions.errno()));
                }

                throw new IOException("无法打开串口: errono:" + SerialPort.NativeFunctions.errno());
            } else {
                termios = new SerialPort.NativeFunctions.V0.Termios();
                // A descriptor that opened but cannot report terminal attributes is closed before
                // the throw, so this path keeps no native descriptor open.
                if(SerialPort.NativeFunctions.tcgetattr(fd, termios) != 0) {
                    SerialPort.NativeFunctions.close(fd);
                    throw new IOException("无法打开串口");
                } else {
                    // Raw mode is applied first, so the framing and speed settings below override
                    // it instead of being overwritten by it.
                    SerialPort.NativeFunctions.cfmakeraw(termios);
                    // The helper is created only when at least one framing option is given. Each
                    // null option leaves its c_cflag bits as raw mode set them.
                    if(bits != null || stopBits != null || parity != null) {
                        SerialPortImpl.TermiosHelper helper = new SerialPortImpl.TermiosHelper(termios);
                        if(bits != null) {
                            helper.setBits(bits);
                        }

                        if(parity != null) {
                            helper.setParity(parity);
                        }

                        if(stopBits != null) {
                            helper.setStopBits(stopBits);
                        }
                    }

                    // Both directions get the same speed flag. These calls edit only the in-memory
                    // termios, which takes effect at tcsetattr.
                    SerialPort.NativeFunctions.cfsetispeed(termios, bandFlag);
                    SerialPort.NativeFunctions.cfsetospeed(termios, bandFlag);
                    // 0 is TCIFLUSH, which discards unread input before the new settings apply.
                    SerialPort.NativeFunctions.tcflush(fd, 0);
                    // 21506 is TCSANOW
                    if(SerialPort.NativeFunctions.tcsetattr(fd, 21506, termios) != 0) {
                        // Closes the descriptor before the throw, as on the tcgetattr failure.
                        SerialPort.NativeFunctions.close(fd);
                        throw new IOException("无法打开串口");
                    } else {
                        // 2 is TCIOFLUSH, which clears both queues so that no byte from before the
                        // settings change remains.
                        SerialPort.NativeFunctions.tcflush(fd, 2);
                        fileDescriptor = SerialPort.NativeFunctions.xCreateCorrespondingFileDescriptorByFd(fd);
                        // A null wrapper is reported as IllegalStateException rather than
                        // IOException.
                        if(fileDescriptor == null) {
                            throw new IllegalStateException("串口无法被封装");
                        } else {
                            return fileDescriptor;
                        }
                    }
                }
            }
        }
    }

    private FileDescriptor openTest(String path, Integer baudrateRate, int flags, SerialPortImpl.TermiosHelper.CSize bits, SerialPortImpl.TermiosHelper.Parity parity, SerialPortImpl.TermiosHelper.StopBits stopBits) throws IOException, IllegalStateException {
        int fd = -1;
        boolean error = true;
        FileDescriptor fileDescriptor = null;
        if(baudrateRate != null && Integer.valueOf(SerialPort.NativeFunctions.xGetSpeedFlag(baudrateRate.intValue())).intValue() == -1) {
            throw new IllegalArgumentException();
        } else {
            fd = SerialPort.NativeFunctions.open(com.ralvivan.stub.DeviceRoot.path(path), flags);
            if(fd != -1) {
                error = false;
            }
            if(error) {
                throw new IOException("无法打开串口");
            } else {
                fileDescriptor = SerialPort.NativeFunctions.xCreateCorrespondingFileDescriptorByFd(fd);
                if(fileDescriptor == null) {
                    throw new IllegalStateException("串口无法被封装");
                } else {
                    return fileDescriptor;
                }
            }
        }
    }

    /**
     * Null or invalid descriptors are ignored. The native close result is discarded, so this never
     * throws for a failed close.
     */
    static void close(FileDescriptor fd) {
        if(fd != null && fd.valid()) {
            int d = SerialPort.NativeFunctions.xPeekFdFromCorrespondingFileDescriptor(fd);
            SerialPort.NativeFunctions.close(d);
        }
    }

    /**
     * Builds one map per set from native int to the caller's FileDescriptor. Any invalid
     * descriptor, or any descriptor listed twice in the same set, is rejected with
     * IllegalArgumentException. The map keys become the int arrays passed to native select, and an
     * empty set is passed as null.
     */
    static SerialPortImpl.SelectResult select(FileDescriptor[] rs, FileDescriptor[] ws, FileDescriptor[] es, long outTimeS, long outTimesUs) {
        // native fd -> FileDescriptor, used to map the native result back
        HashMap fMap = new HashMap();
        HashMap wMap = new HashMap();
        HashMap eMap = new HashMap();
        if(rs != null && rs.length > 0) {
            FileDescriptor[] fsMap = rs;
            int ir = rs.length;

            for(int m = 0; m < ir; ++m) {
                FileDescriptor ws2 = fsMap[m];
                if(ws2 == null || !ws2.valid()) {
                    throw new IllegalArgumentException();
                }

                int e1 = SerialPort.NativeFunctions.xPeekFdFromCorrespondingFileDescriptor(ws2);
                // Duplicates are detected by native int, so two FileDescriptor objects that wrap
                // the same descriptor count as one entry.
                if(fMap.containsKey(Integer.valueOf(e1))) {
                    throw new IllegalArgumentException();
                }

                fMap.put(Integer.valueOf(e1), ws2);
            }
        }

        int count;
        FileDescriptor[] fds;
        int j;
        if(ws != null && ws.length > 0) {
            fds = ws;
            count = ws.length;

            for(j = 0; j < count; ++j) {
                FileDescriptor writeFd = fds[j];
                if(!writeFd.valid()) {
                    throw new IllegalArgumentException();
                }

                int nativeFd = SerialPort.NativeFunctions.xPeekFdFromCorrespondingFileDescriptor(writeFd);
                if(wMap.containsKey(Integer.valueOf(nativeFd))) {
                    throw new IllegalArgumentException();
                }

                wMap.put(Integer.valueOf(nativeFd), writeFd);
            }
        }

        if(es != null && es.length > 0) {
            fds = es;
            count = es.length;

            for(j = 0; j < count; ++j) {
                FileDescriptor errorFd = fds[j];
                if(!errorFd.valid()) {
                    throw new IllegalArgumentException();
                }

                int fdd = SerialPort.NativeFunctions.xPeekFdFromCorrespondingFileDescriptor(errorFd);
                if(eMap.containsKey(Integer.valueOf(fdd))) {
                    throw new IllegalArgumentException();
                }

                eMap.put(Integer.valueOf(fdd), errorFd);
            }
        }

        int[] readFds = null;
        int[] writeFds = null;
        int[] errorFds = null;
        Integer[] keys;
        int k;
        if(!fMap.isEmpty()) {
            // HashMap key order is unspecified, so the native arrays need not follow the caller's
            // order. Results are matched back by value through the maps, not by position.
            keys = (Integer[])fMap.keySet().toArray(new Integer[0]);
            readFds = new int[keys.length];

            for(k = 0; k < keys.length; ++k) {
                readFds[k] = keys[k].intValue();
            }
        }

        if(!wMap.isEmpty()) {
            keys = (Integer[])wMap.keySet().toArray(new Integer[0]);
            writeFds = new int[keys.length];

            for(k = 0; k < keys.length; ++k) {
                writeFds[k] = keys[k].intValue();
            }
        }

        if(!eMap.isEmpty()) {
            keys = (Integer[])eMap.keySet().toArray(new Integer[0]);
            errorFds = new int[keys.length];

            for(k = 0; k < keys.length; ++k) {
                errorFds[k] = keys[k].intValue();
            }
        }

        // One slot per set, filled by the native call. A slot left null is treated below as having
        // no ready descriptors.
        int[][] ready = new int[3][];
        int result = SerialPort.NativeFunctions.select(readFds, writeFds, errorFds, outTimeS, outTimesUs, ready);
        SerialPortImpl.SelectResult rc = null;
        // A zero or negative result carries no descriptors, giving Timeout or Failed with three
        // empty arrays.
        if(result <= 0) {
            rc = new SerialPortImpl.SelectResult(SerialPortImpl.SelectResult.States.ValueOf(result), (FileDescriptor[])null, (FileDescriptor[])null, (FileDescriptor[])null);
        } else {
            FileDescriptor[] retRs = null;
            FileDescriptor[] retWs = null;
            FileDescriptor[] retEs = null;
            int i;
            // Each ready int is looked up in the map for its own set, so the returned objects are
            // the same FileDescriptor instances the caller passed in.
            if(ready[0] != null && ready[0].length > 0) {
                retRs = new FileDescriptor[ready[0].length];

                for(i = 0; i < retRs.length; ++i) {
                    retRs[i] = (FileDescriptor)fMap.get(Integer.valueOf(ready[0][i]));
                }
            }

            if(ready[1] != null && ready[1].length > 0) {
                retWs = new FileDescriptor[ready[1].length];

                for(i = 0; i < retWs.length; ++i) {
                    retWs[i] = (FileDescriptor)wMap.get(Integer.valueOf(ready[1][i]));
                }
            }

            if(ready[2] != null && ready[2].length > 0) {
                retEs = new FileDescriptor[ready[2].length];

                for(i = 0; i < retEs.length; ++i) {
                    retEs[i] = (FileDescriptor)eMap.get(Integer.valueOf(ready[2][i]));
                }
            }

            // result is positive on this branch, so the state is always Succeed.
            rc = new SerialPortImpl.SelectResult(SerialPortImpl.SelectResult.States.ValueOf(result), retRs, retWs, retEs);
        }

        return rc;
    }

    /**
     * Null arrays are replaced by one shared empty array, and the accessors return clones, so
     * callers cannot change the stored results or the shared empty array.
     */
    static final class SelectResult extends SerialPort.SelectResult {
        private final SerialPort.SelectResult.State state;
        private final FileDescriptor[] rs;
        private final FileDescriptor[] ws;
        private final FileDescriptor[] es;
        private static final FileDescriptor[] empty = new FileDescriptor[0];

        private SelectResult(SerialPort.SelectResult.State state, FileDescriptor[] rs, FileDescriptor[] ws, FileDescriptor[] es) {
            if(state == null) {
                throw new NullPointerException();
            } else {
                this.state = state;
                this.rs = rs != null?rs:empty;
                this.ws = ws != null?ws:empty;
                this.es = es != null?es:empty;
            }
        }

        public SerialPort.SelectResult.State getState() {
            return this.state;
        }

        public FileDescriptor[] getFdsReadyForRead() {
            // Every array and boolean accessor has this guard, so after a Timeout or Failed result
            // only getState is usable; SerialPort.selectForReading checks the state first for this
            // reason.
            if(this.state != SerialPort.SelectResult.State.Succeed) {
                throw new IllegalStateException("Select没有任何文件就绪");
            } else {
                return (FileDescriptor[])this.rs.clone();
            }
        }

        public FileDescriptor[] getFdsReadyForWrite() {
            if(this.state != SerialPort.SelectResult.State.Succeed) {
                throw new IllegalStateException("Select没有任何文件就绪");
            } else {
                return (FileDescriptor[])this.ws.clone();
            }
        }

        public FileDescriptor[] getFdsErrorOccurred() {
            if(this.state != SerialPort.SelectResult.State.Succeed) {
                throw new IllegalStateException("Select没有任何文件就绪");
            } else {
                return (FileDescriptor[])this.es.clone();
            }
        }

        public boolean isSomeFilesReadyForRead() {
            if(this.state != SerialPort.SelectResult.State.Succeed) {
                throw new IllegalStateException("Select没有任何文件就绪");
            } else {
                return this.rs == null?false:this.rs.length != 0;
            }
        }

        public boolean isSomeFilesReadyForWrite() {
            if(this.state != SerialPort.SelectResult.State.Succeed) {
                throw new IllegalStateException("Select没有任何文件就绪");
            } else {
                return this.ws == null?false:this.ws.length != 0;
            }
        }

        public boolean isSomeFilesErrorOccurrd() {
            if(this.state != SerialPort.SelectResult.State.Succeed) {
                throw new IllegalStateException("Select没有任何文件就绪");
            } else {
                return this.es == null?false:this.es.length != 0;
            }
        }

        private static class States {
            private States() {
            }

            /**
             * For example, 2 gives Succeed, 0 gives Timeout and -1 gives Failed.
             */
            public static final SerialPort.SelectResult.State ValueOf(int rc) {
                return rc > 0?SerialPort.SelectResult.State.Succeed:(rc == 0?SerialPort.SelectResult.State.Timeout:SerialPort.SelectResult.State.Failed);
            }
        }
    }

    /**
     * Edits c_cflag of one Termios in place. The changes reach the device only when
     * SerialPortImpl.open passes that same object to tcsetattr.
     */
    public final static class TermiosHelper {
        private final SerialPort.NativeFunctions.V0.Termios termios;

        TermiosHelper(SerialPort.NativeFunctions.V0.Termios termios) {
            if(termios == null) {
                throw new NullPointerException();
            } else {
                this.termios = termios;
            }
        }

        /**
         * -49 is ~48, the inverse of CSIZE. It clears the whole size field before the CS5 to CS8
         * value is ORed in, so the old size never mixes with the new one; CSize7, for example,
         * leaves the field equal to 32. A null argument throws NullPointerException from the
         * switch.
         */
        void setBits(SerialPortImpl.TermiosHelper.CSize bits) {
            switch(bits) {
                case CSize5:
                    this.termios.c_cflag &= -49;
                    this.termios.c_cflag |= 0;
                    break;
                case CSize6:
                    this.termios.c_cflag &= -49;
                    this.termios.c_cflag |= 16;
                    break;
                case CSize7:
                    this.termios.c_cflag &= -49;
                    this.termios.c_cflag |= 32;
                    break;
                case CSize8:
                    this.termios.c_cflag &= -49;
                    this.termios.c_cflag |= 48;
                    break;
                default:
                    throw new IllegalArgumentException();
            }

        }

        /**
         * The three masks are ~PARENB, ~PARODD and ~CMSPAR. They reset every parity bit first, so
         * Non ends with parity disabled. Odd then sets PARENB|PARODD = 768, and Event sets PARENB
         * = 256. Mark sets CMSPAR + 768 = 1073742592, and Space sets CMSPAR + 256 = 1073742080.
         */
        void setParity(SerialPortImpl.TermiosHelper.Parity parity) {
            this.termios.c_cflag &= -257;
            this.termios.c_cflag &= -513;
            this.termios.c_cflag &= -1073741825;
            switch(parity) {
                case Odd:
                    this.termios.c_cflag |= 768;
                    break;
                case Event:
                    this.termios.c_cflag |= 256;
                    break;
                case Mark:
                    this.termios.c_cflag |= 1073742592;
                    break;
                case Space:
                    this.termios.c_cflag |= 1073742080;
                    break;
                case Non:
                    break;
                default:
                    throw new IllegalArgumentException();
            }

        }

        /**
         * -65 is ~CSTOPB: StopBits1 clears that bit and StopBits2 sets it.
         */
        void setStopBits(SerialPortImpl.TermiosHelper.StopBits stopBits) {
            switch(stopBits) {
            case StopBits1:
                this.termios.c_cflag &= -65;
                break;
            case StopBits2:
                this.termios.c_cflag |= 64;
                break;
            default:
                throw new IllegalArgumentException();
            }

        }

        /**
         * The private constants give names to the c_cflag values that setBits writes as literals.
         */
        public static enum CSize {
            CSize5,
            CSize6,
            CSize7,
            CSize8;

            private static final int CSIZE = 48;
            private static final int CS5 = 0;
            private static final int CS6 = 16;
            private static final int CS7 = 32;
            private static final int CS8 = 48;
        }

        /**
         * The private constants give names to the bits that setParity clears and sets as literals.
         */
        public static enum Parity {
            Non,Odd,Event,Mark,Space;

            private static final int PARENB = 256;
            private static final int PARODD = 512;
            private static final int CMSPAR = 1073741824;

            private Parity() {
            }
        }

        /**
         * CSTOPB names the bit that setStopBits clears or sets.
         */
        public static enum StopBits {
            StopBits1,
            StopBits2;

            private static final int CSTOPB = 64;

            private StopBits() {
            }
        }
    }
}
