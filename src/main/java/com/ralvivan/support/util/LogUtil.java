/*
 * Static helpers that write to Android's Log only when a flag is on, plus TagLogger objects that
 * carry their own tag and on/off switch. Each print method checks its flag first and only then
 * builds the text with formatMessages, which joins all arguments into one string. The static
 * methods share the global flag. A TagLogger fixes its flag once, when it is built: it either
 * copies the global flag or takes a value set by a PrintMode.
 */
package com.ralvivan.support.util;

import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.PrintWriter;

public class LogUtil {
    /**
     * Computed once at class load by comparing this class's runtime simple name with a fixed
     * literal. No method changes it afterwards, so every static print method and every Auto
     * TagLogger sees the same value.
     */
    private static final boolean debugEnabled = "SenterLog".equals(LogUtil.class.getSimpleName());

    public static boolean isDebugEnabled() {
        return debugEnabled;
    }

    /**
     * Prints at ASSERT priority through Log.println, not through Log.wtf.
     */
    public static void wtf(String tag, Object... msgs) {
        if (debugEnabled)
            Log.println(Log.ASSERT, tag, formatMessages(msgs));
    }

    public static void error(String tag, Object... msgs) {
        if (debugEnabled)
            Log.e(tag, formatMessages(msgs));
    }

    public static void warn(String tag, Object... msgs) {
        if (debugEnabled)
            Log.w(tag, formatMessages(msgs));
    }

    public static void info(String tag, Object... msgs) {
        if (debugEnabled)
            Log.i(tag, formatMessages(msgs));
    }

    public static void debug(String tag, Object... msgs) {
        if (debugEnabled)
            Log.d(tag, formatMessages(msgs));
    }

    public static void verbose(String tag, Object... msgs) {
        if (debugEnabled)
            Log.v(tag, formatMessages(msgs));
    }

    /**
     * Joins the arguments with no separator, so ("len=", 3) gives "len=3" and an empty argument
     * list gives "". A null argument prints as "null". Anything that is not a byte array, a Byte
     * array or an Exception uses toString; that includes Errors and other throwables that are not
     * Exceptions.
     */
    private static String formatMessages(Object... msgs) {
        final StringBuilder sb = new StringBuilder();
        for (int i = 0; i < msgs.length; i++) {
            final Object object = msgs[i];
            if (object == null)
                sb.append("null");
            else if (object instanceof byte[]) {
                final byte[] bs = (byte[]) object;
                sb.append(SerialCommander.ByteUtils.toHexString(bs));
            } else if (object instanceof Byte[]) {
                final Byte[] Bs = (Byte[]) object;
                // Boxed Byte arrays are converted to a primitive array first, so they print the
                // same hex as byte[].
                sb.append(SerialCommander.ByteUtils.toHexString(SerialCommander.ByteUtils.toPrimitive(Bs)));
            } else if (object instanceof Exception) {
                final Exception e = (Exception) object;
                // The stack trace is rendered into memory and then decoded with the platform
                // default charset, the same charset the PrintWriter encodes with.
                final ByteArrayOutputStream baos = new ByteArrayOutputStream();
                final PrintWriter pw = new PrintWriter(baos);
                e.printStackTrace(pw);
                // PrintWriter buffers its output, so without this flush the byte array could be
                // empty or cut short.
                pw.flush();
                sb.append(new String(baos.toByteArray()));
            } else
                sb.append(object.toString());
        }
        return sb.toString();
    }

    /**
     * Same as TagLogger.createAutoLogger: the tag comes from the call stack and printing follows
     * the global flag.
     */
    public static TagLogger newAutoLogger() {
        return new TagLogger(-1);
    }

    /**
     * 创建打印机，随心所欲（非DEBUG下也可打印）
     */
    public static TagLogger createLogger(String tag, TagLogger.PrintMode printMode) {
        return new TagLogger(tag, printMode);
    }

    public final static class TagLogger {
        private final String tag;
        private final boolean enabled;

        public static TagLogger createAutoLogger() {
            return new TagLogger(-1);
        }

        /**
         * 创建打印机，随心所欲（非DEBUG下也可打印）
         */
        public static TagLogger create(String tag, PrintMode printMode) {
            return new TagLogger(tag, printMode);
        }

        private TagLogger(int callersLevel) {
            // With callersLevel -1 this calls callerTag(0).
            tag = callerTag(-1 - callersLevel);
            enabled = debugEnabled;
        }

        /**
         * 创建打印机，随心所欲（非DEBUG下也可打印）
         */
        private TagLogger(String tag, PrintMode printMode) {
            this.tag = tag;
            // A null printMode throws NullPointerException at the switch before any case runs. The
            // default branch throws for any constant that has no case.
            switch (printMode) {
                case Debugging:
                    // Debugging turns printing off whatever the global flag says.
                    enabled = false;
                    break;
                case Always:
                    enabled = true;
                    break;
                case Auto:
                    enabled = debugEnabled;
                    break;
                default:
                    throw new IllegalArgumentException();
            }
        }

        public void wtf(Object... msgs) {
            if (enabled)
                Log.println(Log.ASSERT, tag, formatMessages(msgs));
        }

        public void error(Object... msgs) {
            if (enabled)
                Log.e(tag, formatMessages(msgs));
        }

        public void warn(Object... msgs) {
            if (enabled)
                Log.w(tag, formatMessages(msgs));
        }

        public void info(Object... msgs) {
            if (enabled)
                Log.i(tag, formatMessages(msgs));
        }

        public void debug(Object... msgs) {
            if (enabled)
                Log.d(tag, formatMessages(msgs));
        }

        public void verbose(Object... msgs) {
            if (enabled)
                Log.v(tag, formatMessages(msgs));
        }

        /**
         * Only zero or negative levels are accepted. The tag is the class name of the frame at
         * index callersLevel in a fresh stack trace, cut to the part after the last dot ("a.b.Foo"
         * gives "Foo"). The frame from callerStackElement only decides between that name and the
         * fixed fallback, which is used when the trace is empty.
         */
        private static String callerTag(int callersLevel) {
            if (callersLevel > 0)
                throw new IllegalArgumentException();
            StackTraceElement ste = callerStackElement(callersLevel - 1);
            String s;
            if (ste != null) {
                String name = Thread.currentThread().getStackTrace()[callersLevel].getClassName();
                s = name.substring(name.lastIndexOf(".") + 1);
            } else
                s = "SenterLog";
            return s;
        }

        private static StackTraceElement callerStackElement(int callersLevel) {
            if (callersLevel > 0)
                throw new IllegalArgumentException();
            // For callersLevel -1 this gives i = 4. When the trace has i entries or fewer, frame 0
            // is returned instead, and null is returned when the trace is empty.
            final int i = Math.abs(callersLevel) + 3;
            StackTraceElement[] ste = Thread.currentThread().getStackTrace();
            return ste.length > 0 ? ste.length > i ? Thread.currentThread()
                    .getStackTrace()[i] : Thread.currentThread().getStackTrace()[0] : null;
        }

        public static enum PrintMode {
            /**
             * 从不打印
             */
            Debugging,
            /**
             * 总是Debugging
             */
            Always,
            /**
             * 跟随全局调试开关
             */
            Auto
        }
    }
}
