/*
 * Wraps busybox ifconfig and route commands, a shell cat and a direct file write used for network
 * and sysfs settings. Commands run through ShellExecutor.execute with caller values single-quoted,
 * and the boolean methods judge success by scanning the combined stdout and stderr lines for an
 * error marker.
 */
package com.ralvivan.support.util;

import android.annotation.TargetApi;
import android.os.SystemClock;
import android.text.TextUtils;

import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Iterator;
import java.util.List;

/**
 * system files manager
 */
public final class SystemFiles {
	private static String TAG = SystemFiles.class.getName();

	/**
	 * String.valueOf turns null into the text null, so a null argument is passed as 'null' rather
	 * than failing here.
	 */
	private static String quoteArgument(String arg) {
		return "'" + String.valueOf(arg).replace("'", "'\\''") + "'";
	}

	/*
	 * ifconfig command funcion
	 */
	public static final List<String> ifconfig() {
		return ShellExecutor.execute("busybox ifconfig");
	}

	/*
	 * route command funcion
	 */
	public static final List<String> route() {
		return ShellExecutor.execute("busybox route");
	}

	/*
	 * ifconfig eth0 commands funcion
	 */
	public static final class Eth0Commands {

		/*
		 * get eth0 information funcion
		 */
		public static final List<String> getEth0Info() {
			return ShellExecutor.execute("busybox ifconfig eth0");
		}

		/*
		 * configure eth0 address funcion
		 */
		public static final List<String> configureAddress(String ip, String netmask) {
			// A null netmask leaves out the netmask clause entirely.
			return ShellExecutor
					.execute("busybox ifconfig eth0 " + quoteArgument(ip)
							+ ((netmask != null) ? (" netmask " + quoteArgument(netmask)) : ""));
		}

		/*
		 * ifconfig eth0 link command funcion
		 */
		public static final class Eth0Link {

			/*
			 * eth0 link up funcion
			 */
			public static final boolean bringUp() {
				List<String> listRet = ShellExecutor.execute("busybox ifconfig eth0 up");
				// No output counts as success; otherwise any line containing ifconfig: means
				// failure, and any other output still returns true.
				if (listRet.size() == 0)
					return true;
				else {
					for (String err : listRet) {
						if (err.contains("ifconfig:")) {
							return false;
						}
					}
				}
				return true;
			}

			/*
			 * eth0 link down funcion
			 */
			public static final boolean bringDown() {
				List<String> listRet = ShellExecutor.execute("busybox ifconfig eth0 down");
				if (listRet.size() == 0)
					return true;
				else {
					for (String err : listRet) {
						if (err.contains("ifconfig:")) {
							return false;
						}
					}
				}
				return true;
			}

			/*
			 * set eth0 mac funcion
			 */
			public static final boolean setMacAddress(String mac) {
				List<String> listRet = ShellExecutor.execute("busybox ifconfig eth0 hw ether " + quoteArgument(mac));
				if (listRet.size() == 0)
					return true;
				else {
					for (String err : listRet) {
						if (err.contains("ifconfig:")) {
							return false;
						}
					}
				}
				return true;
			}

		}

	}

	/*
	 * default route command funcion
	 */
	public static final class DefaultRoute {

		/*
		 * delete gateway funcion
		 */
		public static final List<String> deleteDefaultRoute(String nic) {
			return ShellExecutor.execute("busybox route del default " +  quoteArgument(nic));
		}

		/*
		 * add gateway funcion
		 */
		public static final boolean addDefaultRoute(String gateway, String nic) {
			// Only a line containing No such process counts as failure; other error text still
			// returns true.
			List<String> listRet = ShellExecutor
					.execute(String.format("busybox route add default gw %s  %s", quoteArgument(gateway),
							quoteArgument(nic)));
			if (listRet.size() == 0)
				return true;
			else {
				for (String err : listRet) {
					if (err.contains("No such process")) {
						return false;
					}
				}
			}
			return true;
		}

	}

	/*
	 * write value to a sys fs file
	 */
	@TargetApi(19)
	public static boolean writeToFile(String value, String path) {
		if (TextUtils.isEmpty(value)) {
			throw new IllegalArgumentException("value can't be null or blank");
		}

		if (TextUtils.isEmpty(path)) {
			throw new IllegalArgumentException("path can't be null or blank");
		}

		long pre = SystemClock.elapsedRealtime();

		// The target comes from DeviceRoot.file; the value is written as default-charset bytes
		// with no newline added, and try-with-resources closes the stream. Any IOException returns
		// false.
		try (FileOutputStream fos = new FileOutputStream(com.ralvivan.stub.DeviceRoot.file(path))) {
			fos.write(value.getBytes());
			fos.flush();
		} catch (IOException e) {
			e.printStackTrace();
			return false;
		}

		long now = SystemClock.elapsedRealtime();

		LogUtil.debug(TAG, "加电时长为：" + (now - pre) + "  path:" + path);

		return true;
	}

	/*
	 * read the first line of a sys fs file
	 */
	@TargetApi(19)
	public static String readFirstLine(String path) {
		if (TextUtils.isEmpty(path)) {
			throw new IllegalArgumentException("path can't be null or blank");
		}

		// Reads through the shell; stdout lines come before stderr lines, so when cat prints
		// nothing to stdout the first stderr line is returned instead. Null means the command
		// produced no output at all.
		final List<String> temp = ShellExecutor.execute("cat " + quoteArgument(path));
		if (temp != null && temp.size() > 0) {
			return temp.get(0);
		} else {
			return null;
		}
	}
}
