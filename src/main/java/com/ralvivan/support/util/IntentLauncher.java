/*
 * Builds an am command line from an action, a component and string extras, each wrapped in single
 * quotes, and hands it to ShellExecutor.execute to start an activity or send a broadcast. An
 * IntentBuilder collects the values, buildArguments turns them into the argument string, and
 * startActivity or sendBroadcast puts the am sub-command in front; the shell output is discarded.
 */
package com.ralvivan.support.util;

import java.util.HashMap;
import java.util.Map;

/**
 * 拼接 am shell 命令，用于启动 activity 或发送广播
 */
final public class IntentLauncher {

    public static final class IntentBuilder {
        /**
         * Each of these three stays null until its setter runs; buildArguments emits only the
         * flags whose values are non-null, so an empty builder yields an empty argument string.
         */
        String action = null;
        HashMap<String, String> extras = null;
        String component = null;

        /**
         * <STRONG>若Action已被设定，此操作失败</STRONG>
         * 
         * @param action
         * @return
         * @throws IllegalArgumentException
         */
        public IntentBuilder setAction(String action) throws IllegalArgumentException {
            if (action == null || action.trim().length() == 0) {
                throw new IllegalArgumentException("无效的action");
            }
            // A second call throws IllegalStateException, not the declared
            // IllegalArgumentException, and the first action is kept.
            if (this.action != null) {
                throw new IllegalStateException();
            }
            this.action = action;
            return this;
        }

        /**
         * 
         * <STRONG>多次设定部件将覆盖之前的设定</STRONG>
         * 
         * @param component
         *            部件名需写全称
         * @return
         * @throws IllegalArgumentException
         */
        public IntentBuilder setComponent(String component) throws IllegalArgumentException {
            if (component == null || component.trim().length() == 0) {
                throw new IllegalArgumentException("无效的component");
            }
            this.component = component;
            return this;
        }

        public IntentBuilder putExtra(String key, String value) throws IllegalArgumentException {
            if (key == null || value == null) {
                throw new IllegalArgumentException();
            }
            // Both are trimmed before storage, so a blank value becomes an empty string while a
            // blank key is rejected below.
            key = key.trim();
            value = value.trim();

            if (key.isEmpty()) {
                throw new IllegalArgumentException();
            }

            if (this.extras == null) {
                this.extras = new HashMap<String, String>();
            }
            // Putting an existing key again replaces its earlier value.
            this.extras.put(key, value);

            return this;
        }

        private String buildArguments() {
            StringBuilder strRet = new StringBuilder();
            if (action != null) {
                strRet.append(" -a ").append(quoteArgument(action)).append(" ");
            }

            if (component != null) {
                strRet.append(" -n ").append(quoteArgument(component)).append(" ");
            }

            if (extras != null) {
                // Extras follow HashMap iteration order, which need not match the order they were
                // put in.
                for (Map.Entry<String, String> item : extras.entrySet()) {
                    strRet.append(" --es ").append(quoteArgument(item.getKey())).append(" ")
                            .append(quoteArgument(item.getValue())).append(" ");
                }
            }
            return strRet.toString();
        }
    }

    /**
     * Wraps the text in single quotes and rewrites each quote as close-quote, escaped quote,
     * reopen, so the shell takes the text literally; for example it's becomes 'it'\''s'.
     */
    private static String quoteArgument(String arg) {
        return "'" + arg.replace("'", "'\\''") + "'";
    }

    public static void startActivity(IntentBuilder intent) {
        ShellExecutor.execute("am start " + intent.buildArguments());
    }

    public static void sendBroadcast(IntentBuilder intent) {
        ShellExecutor.execute("am broadcast " + intent.buildArguments());
    }

}
