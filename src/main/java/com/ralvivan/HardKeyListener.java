/*
 * Defines the start/stop contract for a hardware-key source, a callback for raw key events, and an
 * adapter that routes those events by kind. A source hands each event to
 * KeyEventHandler.onKeyEvent, and the adapter's switch maps action 0, 1 and 2 to onKeyDown,
 * onKeyUp and onKeyMultiple.
 */
package com.ralvivan;

public interface HardKeyListener {

    void start();

    boolean isStarted();

    void stop();






    /**
     *
     * 按键事件处理接口
     *
     */
    interface KeyEventHandler {

        /**
         * 按键事件事件处理接口
         *
         * @param keycode 按键值
         *
         * @param action    事件类型
         *                  0按下，1松开，2重复
         *
         * @param repeatCount
         *                  0表示单次事件，其它表示第几次重复事件
         */
        boolean onKeyEvent(int keycode, int action, int repeatCount, int metaState, int flags, boolean canceled);
    }

    /**
     * onKeyEvent is final, so subclasses override only the per-action methods; any method they
     * leave alone returns false, meaning the event was not handled.
     */
    abstract class HardKeyListenerAdapter implements KeyEventHandler {

        @Override
        public final boolean onKeyEvent(int keycode, int action, int repeatCount, int metaState, int flags, boolean canceled) {
            boolean ret;
            switch (action) {
                case 0:// DOWN
                    ret = onKeyDown(keycode, repeatCount, metaState, flags, canceled);
                    break;
                case 1:// UP
                    ret = onKeyUp(keycode, repeatCount, metaState, flags, canceled);
                    break;
                case 2:// MULTIPLE
                    ret = onKeyMultiple(keycode, repeatCount, metaState, flags, canceled);
                    break;
                // Action codes other than 0, 1 and 2 reach no callback and report false.
                default:
                    ret = false;
                    break;
            }
            return ret;
        }

        public boolean onKeyDown(int keycode, int repeatCount, int metaState, int flags, boolean canceled) {
            return false;
        }

        public boolean onKeyUp(int keycode, int repeatCount, int metaState, int flags, boolean canceled) {
            return false;
        }

        public boolean onKeyMultiple(int keycode, int repeatCount, int metaState, int flags, boolean canceled) {
            return false;
        }

    }
}
