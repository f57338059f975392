/*
 * Holds shared numeric result and error codes, plus the PPPoE exit reasons as an enum with a text
 * table indexed by its ordinal.
 */
package com.ralvivan.support.openapi;

public class StConst {

	/**
	 * Generic success and failure results.
	 */
	public final static int S_OK = 0;
	public final static int S_FALSE = -1;

	public final static int S_REPORT = 0x55;

	/**
	 * The E_INVALID_* codes run consecutively from 0x100 in field order: IP, submask, gateway,
	 * DNS1, DNS2.
	 */
	public final static int E_INVALID_IP = 0x100;
	public final static int E_INVALID_SUBMASK = 0x101;
	public final static int E_INVALID_GATEWAY = 0x102;
	public final static int E_INVALID_DNS1 = 0x103;
	public final static int E_INVALID_DNS2 = 0x104;
	public static final int E_NCARD_OPEN = 0x200;
	public static final int E_DHCP_TIMEOUT = 0x110;
	public static final int E_SUBIP_COUNTOUT = 0x111;

	/**
	 * Declaration order gives the exit number: EXIT_OK has ordinal 0 and EXIT_CNID_AUTH_FAILED has
	 * ordinal 21.
	 */
	public static enum PPPoE_Err {
		EXIT_OK, // 0 success
		EXIT_FATAL_ERROR, // 1 fatal error
		EXIT_OPTION_ERROR, // 2 option error
		EXIT_NOT_ROOT, // 3 no root
		EXIT_NO_KERNEL_SUPPORT, // 4 kernel not support
		EXIT_USER_REQUEST, // 5 user request exit
		EXIT_LOCK_FAILED, // 6 端口锁
		EXIT_OPEN_FAILED, // 7 端口打开
		EXIT_CONNECT_FAILED, // 8 端口连接
		EXIT_PTYCMD_FAILED, // 9 端口连接
		EXIT_NEGOTIATION_FAILED,
		EXIT_PEER_AUTH_FAILED,
		EXIT_IDLE_TIMEOUT,
		EXIT_CONNECT_TIME,
		EXIT_CALLBACK,
		EXIT_PEER_DEAD, // 15
		EXIT_HANGUP, // 16
		EXIT_LOOPBACK, // 17
		EXIT_INIT_FAILED, // 18
		EXIT_AUTH_TOPEER_FAILED, // 19
		EXIT_TRAFFIC_LIMIT,// 20
		EXIT_CNID_AUTH_FAILED;
	}

	/**
	 * Twenty-two entries, one per PPPoE_Err constant in the same order, so
	 * PPPOE_ERROR_DESCRIPTIONS[EXIT_IDLE_TIMEOUT.ordinal()] is entry 12. Adding an enum constant
	 * needs a matching string here.
	 */
	public static final String PPPOE_ERROR_DESCRIPTIONS[] = {
			"OK",// 0
			"未知错误",// 1
			"选项错误, 如用户名口令文件不存在",// 2
			"没有root权限",// 3
			"内核不支持",// 4
			"用户请求退出",// 5
			"端口锁操作失败",// 6
			"端口打开操作失败",// 7
			"端口连接操作失败",// 8
			"端口连接操作失败",// 9
			"错误678：远程计算机没反应。",// 10
			"鉴权信息有误",// 11
			"空闲超时",// 12
			"连接超时",// 13
			"对端忙,稍后重试",// 14
			"对端异常",// 15
			"链路断开",// 16
			"线路检测到回环",// 17
			"链路初始化失败",// 18
			"错误691：由于域上的用户名和/或密码无效而拒绝访问",// 19
			"业务限制",// 20
			"号码禁止"// 21
	};

}
