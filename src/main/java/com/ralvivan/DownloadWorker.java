/*
 * One of the parallel downloaders in the speed test. It opens the shared SpeedTestThread URL,
 * reads the body into a fixed-size buffer and adds each read's byte count to the shared total. It
 * stops early when SpeedTestThread reports finished, and counts repeated read failures toward the
 * retry limit. On a normal end of stream it increments the completed-worker count that the sampler
 * watches.
 */
package com.ralvivan;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class DownloadWorker extends Thread {

	private int bufferSize;

	protected DownloadWorker(int buffer) {
		bufferSize = buffer;
	}

	/**
	 * Reports category 4 with the given detail through the shared notifier. This class uses 6 for
	 * a bad HTTP status and 5 for failures after connecting.
	 */
	private void reportError(int exceptionType) {
		SpeedTestThread.notifier
				.onNotify(170,
						4, exceptionType, null);
	}

	@Override
	public void run() {
		HttpURLConnection connection;
		try {
			connection = (HttpURLConnection) new URL(
					SpeedTestThread.url).openConnection();
			connection.setUseCaches(false);
			connection.setConnectTimeout(SpeedTestThread.httpTimeout);
			connection.setReadTimeout(SpeedTestThread.socketTimeout);
			connection.setRequestProperty("Accept", "*/*");
			connection
					.setRequestProperty("User-Agent",
							"Mozilla/4.0 (compatible; MSIE 6.0; Windows NT 5.1)");

			int responseCode = connection.getResponseCode();
			// 206 is accepted as partial content. An exception while connecting returns without
			// any report.
			if ((200 != responseCode) && (206 != responseCode)) {
				reportError(6);
				return;
			}

		} catch (Exception ex) {
			return;
		}

		// connected successfully.
		try {
			byte[] buffer = new byte[bufferSize];
			InputStream inputStream = connection.getInputStream();

			int perLength = inputStream.read(buffer);
			while (-1 != perLength) {
				SpeedTestThread.addDownloaded(perLength);

				// check stop
				if (SpeedTestThread.checkStopped(null)) {
					break;
				}

				try {
					perLength = inputStream.read(buffer);
				} catch (Exception ex) {
					// A failure right after a successful read only resets perLength to 0. Each
					// further failure in a row counts a retry; for example, three failures in a
					// row count two.
					if (perLength == 0) {
						SpeedTestThread.countConnectRetry();
					}
					perLength = 0;
				}
			}

			inputStream.close();

			// A worker that was stopped is not counted as completed.
			if (!SpeedTestThread.checkStopped(null)) {
				// report finished.
				SpeedTestThread.onWorkerFinished();
			}

		} catch (Exception ex) {
			reportError(5);
		}
	}

}
