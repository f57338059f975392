/*
 * Seam between ShellExecutor and the device's shell (sh -c / /system/bin/senteragent):
 * with the device root (DeviceRoot) set, commands go to the stand-in FakeDeviceShell instead of Runtime.exec.
 */
package com.ralvivan.stub;

import java.io.IOException;

public final class DeviceShell {

	private DeviceShell() {
	}

	/** Runs {sh, -c, command} or {senteragent, uuid, command}; the last element is the command line. */
	public static Process exec(String[] command) throws IOException {
		if (DeviceRoot.isSet()) {
			return FakeDeviceShell.get().start(command[command.length - 1]);
		}
		return Runtime.getRuntime().exec(command);
	}
}
