/*
 * Entry point for ping tests: startPing passes the parameters and result callback to
 * NetworkLayerTest, and stopPing asks it to stop.
 */
package com.ralvivan.support.openapi;

import com.ralvivan.NetworkLayerTest;

public class NetworkLayerTestApi {
	public static abstract class PingResultCallBack{
		public abstract void pingResultRve(int result,String Ip); 
	}
	
	public static void startPing(NetworkLayerTestParamBean param,PingResultCallBack callback) {
		NetworkLayerTest.startPingTest(param, callback);
	}
	/*
	 *方法说明:停止PING测试
	 */
	public static void stopPing() {
		NetworkLayerTest.stopPingTest();
	}

	// ping命令的参数类
	public static class NetworkLayerTestParamBean {
		/**
		 * These fields are static, so all instances share one set of values.
		 */
		public static String ipAddr;
		public static int pingPackageLen;
		public static String pingTime;
	}
}
