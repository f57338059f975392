/*
 * Stand-in for the device's file system (ST3xx/ST9xx terminals): one setting, the system property
 * "ralvivan.device.root" (default "/", the real root), under which every absolute device path resolves
 * (GPIO/sysfs/proc files, /dev ports, the /data and /data2 stores, /system/bin/senteragent).
 * With it set to a folder, no device path and no shell command reaches the real machine
 * (ShellExecutor commands then go to FakeDeviceShell).
 */
package com.ralvivan.stub;

import java.io.File;

public final class DeviceRoot {

	/** The system property naming the folder that stands for the device's "/". */
	public static final String PROPERTY = "ralvivan.device.root";

	private DeviceRoot() {
	}

	public static String root() {
		String root = System.getProperty(PROPERTY, "/");
		return root == null || root.isEmpty() ? "/" : root;
	}

	/** true when device paths resolve under a folder other than the real root. */
	public static boolean isSet() {
		String root = root();
		return !"/".equals(root);
	}

	/** The host path of an absolute device path; unchanged when the root is the real one. */
	public static String path(String devicePath) {
		if (!isSet() || devicePath == null || !devicePath.startsWith("/")) {
			return devicePath;
		}
		String root = root();
		if (devicePath.startsWith(root.endsWith("/") ? root : root + "/")) {
			return devicePath; // already resolved
		}
		return (root.endsWith("/") ? root.substring(0, root.length() - 1) : root) + devicePath;
	}

	/** The host file of an absolute device path; under a set root its parent folder is created. */
	public static File file(String devicePath) {
		File file = new File(path(devicePath));
		if (isSet() && file.getParentFile() != null) {
			file.getParentFile().mkdirs();
		}
		return file;
	}
}
