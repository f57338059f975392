/*
 * Static entry points for the ping test that hand the parameters and result callback to
 * NetworkPingManager to start it, and ask the same manager to stop it.
 */
package com.ralvivan;

import com.ralvivan.support.openapi.NetworkLayerTestApi;

public class NetworkLayerTest {

	public static void startPingTest(NetworkLayerTestApi.NetworkLayerTestParamBean param,
			NetworkLayerTestApi.PingResultCallBack pingCallBack) {
		NetworkPingManager.startPing(param, pingCallBack);
	}

	public static void stopPingTest() {
		NetworkPingManager.stopPing();
	}
}
