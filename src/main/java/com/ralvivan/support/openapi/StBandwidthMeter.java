/*
 * Starts and stops one bandwidth-measuring SpeedTestThread at a time, keeping it and its settings
 * in static fields shared by all callers. The CONFIG and SET_ methods only store values, and START
 * passes them to a new thread, so changes apply from the next START. Progress and errors are
 * reported through IHandlerLikeNotify with WHAT_BANDWIDTH_METER and BandwidthMeterKit codes.
 */
package com.ralvivan.support.openapi;

import com.ralvivan.SpeedTestThread;

public class StBandwidthMeter {
	/*
	 * THREAD_COUNT 是测速用的线程数量，默认是20 THREAD_BUFFER 是每个线程每次 读取的字节数，默认是5555
	 * TIMEOUT 是测速停止的超时 CONNECT_TIMEOUT
	 * 测速时最大连接超时次数，超过这个次数认为出错
	 * default is 10
	 */
	public final static int DEFAULT_THREAD_COUNT = 20;
	public final static int DEFAULT_THREAD_BUFFER = 5555;

	public final static int DEFAULT_MAXIMUM_TIMEOUT = 10;
	public final static int DEFAULT_CONNECT_TIMEOUT_COUNT = 10;

	/*
	 * in milliseconds,default is 10000
	 */
	public final static int DEFAULT_HTTP_TIMEOUT = 10000;
	public final static int DEFAULT_SOCKET_TIMEOUT = 10000;

	public static int EVA_LEAP = 5;

	private static SpeedTestThread management; // Instance for Speed-Testing
												// Tasks
	private static int THREAD_COUNT = DEFAULT_THREAD_COUNT;
	private static int THREAD_BUFFER = DEFAULT_THREAD_BUFFER;

	private static int TIMEOUT = DEFAULT_MAXIMUM_TIMEOUT;
	private static int CONNECT_TIMEOUT = DEFAULT_CONNECT_TIMEOUT_COUNT;

	private static int HTTP_TIMEOUT = DEFAULT_HTTP_TIMEOUT;
	private static int SOCKET_TIMEOUT = DEFAULT_SOCKET_TIMEOUT;

	/**
	 * 设置测速
	 * 
	 * @param threadCount
	 *            测速的并行线程量
	 * @param threadBuffer
	 *            每次读取的字节数
	 */
	public static void CONFIG(int threadCount, int threadBuffer) {
		THREAD_COUNT = threadCount;
		THREAD_BUFFER = threadBuffer;
	}

	/**
	 * 设置超时时间
	 */
	public static void SET_TIMEOUT(int stopTimeout) {
		TIMEOUT = stopTimeout;
	}

	/**
	 * 设置超时相关配置
	 */
	public static void SET_CONNECT_TIMEOUT(int count, int httpTimeout, int socketTimeout) {
		CONNECT_TIMEOUT = count;
		HTTP_TIMEOUT = httpTimeout;
		SOCKET_TIMEOUT = socketTimeout;
	}

	/**
	 * 用来改变利用率过低时候的容差
	 * 
	 * @param length
	 *            容差范围
	 */
	public static void SET_EVALUATION_LEAP(int length) {
		EVA_LEAP = length;
	}

	/**
	 * 提交测速
	 * 
	 * @param notify
	 *            测速结果通知
	 * @param sURL
	 *            URL地址
	 */
	public static void START(IHandlerLikeNotify notify, String sURL) {
		// A test counts as running while a thread exists and SpeedTestThread.finished is false; a
		// second START then reports ALREADY_WORKING instead of replacing it.
		if (management != null && SpeedTestThread.finished == false) {
			if (notify != null)
				notify.onNotify(IHandlerLikeNotify.WHAT_BANDWIDTH_METER,
						BandwidthMeterKit.ARG1_ERROR, BandwidthMeterKit.ARG2_ERROR_ALREADY_WORKING, null);
			return;
		}

		// With a null notify, no thread is created and no message is sent.
		if (notify != null) {
			management = new SpeedTestThread(notify, sURL);
			management.setThreadConfig(THREAD_COUNT, THREAD_BUFFER);
			management.setTimeouts(TIMEOUT, CONNECT_TIMEOUT, HTTP_TIMEOUT, SOCKET_TIMEOUT);
			management.setPriority(Thread.MAX_PRIORITY);
			// The WORKING/BUILD message is sent on the caller's thread right after start(), so the
			// worker may already have sent its own messages before it.
			management.start();
			notify.onNotify(IHandlerLikeNotify.WHAT_BANDWIDTH_METER,
					BandwidthMeterKit.ARG1_WORKING, BandwidthMeterKit.ARG2_WORKING_BUILD, null);
		}
	}

	/**
	 * 停止测速任务
	 * 
	 * @param notify
	 *            测速结果通知
	 */
	public static void STOP(IHandlerLikeNotify notify) {
		if (management == null || SpeedTestThread.finished == true) {
			if (notify != null)
				notify.onNotify(IHandlerLikeNotify.WHAT_BANDWIDTH_METER,
						BandwidthMeterKit.ARG1_ERROR, BandwidthMeterKit.ARG2_ERROR_NOT_STARTED, null);
			return;
		}
		// management still references the thread after this call; a new START is accepted only
		// once SpeedTestThread.finished is true.
		management.requestStop();
		return;
	}

}
