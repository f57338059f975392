/*
 * Receiving side of FunctionReporter. One process-wide server listens on the FunctionStatistic
 * channel, parses each incoming frame as a Report and hands valid ones to the most recently set
 * listener.
 */
package com.ralvivan;

import com.ralvivan.support.util.LogUtil;

import java.io.IOException;

public class GatherStub {

	static final String FUNCTION_STATISTIC_CHANNEL = "FunctionStatistic";

	private static final String LOG_TAG = "GatherStubInApp";

	public static abstract class ReportListener {
		public abstract void onReport(FunctionReporter.Report report);
	}

	private static GatherStub instance;

	/**
	 * Returns null if the server could not start, leaving instance unset so a later call tries
	 * again; an existing instance just gets the new listener.
	 */
	public static final synchronized GatherStub acquire(ReportListener listener) {
		if (instance == null) {
			GatherStub tester = new GatherStub();
			tester.setListener(listener);
			if (tester.startServer()) {
				instance = tester;
			}
		} else {
			instance.setListener(listener);
		}
		return instance;
	}

	LcService.LcServer server;

	private GatherStub() {
	}

	private boolean startServer() {
		if (server != null) {
			throw new IllegalStateException();
		}

		if (LogUtil.isDebugEnabled()) {
			LogUtil.error(LOG_TAG, "serverThread in");
		}
		server = LcService.LcServer.create(FUNCTION_STATISTIC_CHANNEL,
				new LocalSockets.LocalServer.Callback() {
					public void onError(Exception e) {

					}

					@Override
					public void onConnected(int clientCookie) {

					}

					@Override
					public void onDisconnected(int clientCookie) {

					}

					@Override
					public void onData(int clientCookie, byte[] frame) {
						// Read once into a local so a concurrent setListener can't change it
						// between the null check and the call; frames that don't parse are
						// dropped.
						ReportListener tmpListener = listener;
						if (tmpListener != null) {
							FunctionReporter.Report report = FunctionReporter.Report.parse(frame);
							if (report != null) {
								tmpListener.onReport(report);
							}
						}

					}
				});
		try {
			server.start();
			if (LogUtil.isDebugEnabled()) {
				LogUtil.error(LOG_TAG, "start ok");
			}
			return true;
		} catch (IOException e) {
			e.printStackTrace();
			if (LogUtil.isDebugEnabled()) {
				LogUtil.error(LOG_TAG, "start faile");
			}
			return false;
		}
	}

	private void setListener(ReportListener l2) {
		this.listener = l2;
	}

	ReportListener listener;

	/**
	 * Stops the server and clears the singleton so the next acquire builds a new one.
	 */
	public void release() {
		synchronized (GatherStub.class) {
			server.stop();
			if (instance == this) {
				instance = null;
			}
		}
	}
}
