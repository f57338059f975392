/*
 * Hands out hardware key monitors for the Scan, Rfid, F1 and F2 keys. Availability checks and
 * monitor objects come from ShortcutKeyMonitorImpl, and key codes come from HardKeyType; the
 * public abstract types only describe the API. Their protected constructors throw
 * IllegalAccessError for any subclass other than the ShortcutKeyMonitorImpl types, so callers
 * cannot supply their own monitors or events.
 */
package com.ralvivan.support.openapi;

import android.content.Context;
import android.os.Handler;

import com.ralvivan.HardKeyType;
import com.ralvivan.ShortcutKeyMonitorImpl;

/**
 * 硬件按键功能侦听（注意：全局静态单实例）
 */
public final class StKeyManager {

	/**
	 * No instances; every member is static.
	 */
	private StKeyManager() {

	}

	/**
	 * 获取可用按键监听器的实例
	 * 
	 * @param shortcutKey
	 * @return
	 * @throws IllegalArgumentException
	 *             产品上不存在参数的按键
	 */
	public static ShortcutKeyMonitor getInstanceOfShortcutKeyMonitor(
			ShortcutKey shortcutKey) {
		// An unavailable key fails here with IllegalArgumentException and never reaches
		// getMonitor.
		if (!ShortcutKeyMonitor.isShortcutKeyAvailable(shortcutKey)) {
			throw new IllegalArgumentException("Current shortcut key ("
					+ shortcutKey + ") is not available");
		}
		return ShortcutKeyMonitorImpl.getMonitor(shortcutKey);
	}

	/**
	 * 按键
	 */
	public static enum ShortcutKey {
		Scan, Rfid, F1, F2;

		/**
		 * True when HardKeyType gives a non-null key code for this key.
		 */
		public boolean isExists() {
			return null != this.getKeycode();
		}

		/**
		 * Returns a boxed Integer because isExists treats null as a key that is absent.
		 */
		public Integer getKeycode() {
			switch (this) {
			case Scan:
				return HardKeyType.Scan.getKeycode();
			case Rfid:
				return HardKeyType.Rfid.getKeycode();
			case F1:
				return HardKeyType.F1.getKeycode();
			case F2:
				return HardKeyType.F2.getKeycode();
			// Unreachable for the four current constants; a new constant without a case here
			// throws IllegalStateException.
			default:
				throw new IllegalStateException();
			}
		}
	}

	/**
	 * 按键侦听器
	 */
	public static abstract class ShortcutKeyMonitor {

		/**
		 * 判断当前产品是否存在参数（的硬件）按键
		 * 
		 * @param shortcutKey
		 * @return
		 */
		public static boolean isShortcutKeyAvailable(ShortcutKey shortcutKey) {
			return ShortcutKeyMonitorImpl.isSupported(shortcutKey);
		}

		/**
		 * 获取当前产品可用按键工具类数组
		 * 
		 * @return
		 */
		public static ShortcutKey[] getAvailableShortcutKeys() {
			return ShortcutKeyMonitorImpl.getSupportedKeys();
		}

		/**
		 * 重置按键监听器
		 * 
		 * @param context
		 * @param listener
		 * @param outputHandler
		 */
		public abstract void reset(Context context, ShortcutKeyListener listener, Handler outputHandler);

		/**
		 * 开始监听
		 * 
		 * @return true--初始化为监听状态; false--初始化为停止状态
		 */
		public abstract boolean startMonitor();

		/**
		 * 停止监听
		 * 
		 * @return true--执行过程中监听状态已改变; false--执行过程中监听状态未曾改变;
		 */
		public abstract boolean stopMonitor();

		/**
		 * 返回监听器当前监听状态
		 * 
		 * @return true--该监听器仍处于监听状态; false--该监听器仍处于停止监听状态;
		 */
		public abstract boolean isMonitoring();

		/**
		 * Any subclass that is not a ShortcutKeyMonitorImpl fails at construction.
		 */
		protected ShortcutKeyMonitor() {
			if (!(this instanceof ShortcutKeyMonitorImpl)) {
				throw new IllegalAccessError();
			}
		}

		/**
		 * 按键侦听器的监听方法
		 * 
		 */
		public static abstract class ShortcutKeyListener {

			/**
			 * 当按下时，called
			 * 
			 * @param keycode
			 * @param repeatCount
			 * @param event
			 */
			public abstract void onKeyDown(int keycode, int repeatCount, ShortcutKeyEvent event);

			/**
			 * 当松开时，called
			 * 
			 * @param keycode
			 * @param repeatCount
			 * @param event
			 */
			public void onKeyUp(int keycode, int repeatCount, ShortcutKeyEvent event) {
			}
		}

		/**
		 * 监听器事件返回给根据shortcutkey的不同，返回不同的子对象
		 */
		public static abstract class ShortcutKeyEvent {
			/**
			 * Only ShortcutKeyMonitorImpl.KeyEventData may extend this event type; any other
			 * subclass fails at construction.
			 */
			protected ShortcutKeyEvent() {
				if (!(this instanceof ShortcutKeyMonitorImpl.KeyEventData)) {
					throw new IllegalAccessError();
				}
			}
		}

	}

}
