/*
 * Callback used to report module events: what names the module by one of these codes, while arg1,
 * arg2 and obj carry that module's status and data.
 */
package com.ralvivan.support.openapi;

public interface IHandlerLikeNotify { 
	
	public static final int WHAT_ETHERNET = 0xA1; // 以太网的标识
	public static final int WHAT_PPPOE = 0xA2; // 拨号的标识
	public static final int WHAT_DHCP = 0xA3; // 动态IP的标识
	public static final int WHAT_NET_LAYER = 0xA4; // 网络层测试的标识
	public static final int WHAT_PING = 0xA5;  // PING 命令的 标识
	public static final int WHAT_BANDWIDTH_METER = 0xAA;//带宽测试模块的标识
	void onNotify(int what, int arg1, int arg2, Object obj);
}
