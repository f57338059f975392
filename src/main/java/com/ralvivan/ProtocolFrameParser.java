/*
 * Runs one background thread that takes byte chunks from a queue, cuts out frames running from a
 * 0xDD head to an EE FF tail, checks each checksum and passes valid frames to a listener. Every
 * field is static, so the constructor resets them for all instances, and start, pause, resume and
 * stop steer a single thread, which runs only while ByteUtil.running is true.
 */
package com.ralvivan;

import com.ralvivan.support.util.SerialCommander.ByteUtils;
import java.util.Arrays;

import android.util.Log;

import java.util.concurrent.ArrayBlockingQueue;

public class ProtocolFrameParser {

	public static boolean running = false;
	private static FrameParseThread parserThread = null;
	public static String LOG_TAG = "ProtocolsJointPackageTool";
	private static FrameListener callback = null;
	public static ArrayBlockingQueue<byte[]> frameQueue = null;
	public static int protocolIndex = 0;

	public ProtocolFrameParser(FrameListener listener,
			ArrayBlockingQueue<byte[]> frameQueue, int protocolIndex) {
		callback = listener;
		this.frameQueue = frameQueue;
		this.protocolIndex = protocolIndex;
	}

	public static class FrameParseThread extends Thread {

		@Override
		public void run() {
			byte[] lastRemainBytes = new byte[0];
			byte[] frame_head = new byte[] { (byte) 0xDD };
			byte[] frame_tail = new byte[] { (byte) 0xEE, (byte) 0xFF };

			while (ByteUtil.running) {
				if (!isInterrupted()) {
					if (running) {
						Log.i(LOG_TAG, "run flag-->" + ByteUtil.running);
						byte[] bufferzhongzhuan = frameQueue.poll();

						if (bufferzhongzhuan != null) {
							Log.i(LOG_TAG,
									"收到数据-->" + ByteUtils.toHexString(bufferzhongzhuan));

							// Bytes held back from the previous chunk are placed in front of the
							// new chunk.
							if (lastRemainBytes.length != 0) {
								bufferzhongzhuan = ByteUtil.concatBytes(
										lastRemainBytes, bufferzhongzhuan);
							}
							while (ByteUtil.running) {
								if (isInterrupted()) {
									break;
								}
								int headrIndex = ByteUtils.indexOf(
										bufferzhongzhuan, frame_head);
								// With no head, everything is discarded, including any held bytes.
								if (headrIndex == -1) {
									lastRemainBytes = new byte[0];
									break;
								}
								int tailIndex = ByteUtils.indexOf(
										bufferzhongzhuan, frame_tail);
								// With a head but no tail, the bytes from the head onward are kept
								// until more data arrives.
								if (tailIndex == -1) {
									lastRemainBytes = Arrays.copyOfRange(
											bufferzhongzhuan, headrIndex,
											bufferzhongzhuan.length);
									break;
								}

								if (tailIndex > headrIndex) {
									byte[] curFrame = Arrays.copyOfRange(
											bufferzhongzhuan, headrIndex,
											tailIndex + frame_tail.length);
									// The frame ends with checksum high, checksum low, EE, FF, so
									// verifyChecksum sums the bytes from 0xDD up to the one before
									// the checksum.
									if (ByteUtil.verifyChecksum(curFrame)) {
										// protocolIndex must lie inside every frame, since the
										// byte at that index is passed first to onNotify.
										callback.onNotify(
												curFrame[protocolIndex],
												curFrame.length, 0, curFrame);
										Log.i(LOG_TAG, "得到一个有效数据-->"
												+ ByteUtils.toHexString(curFrame));
									} else {
										Log.w(LOG_TAG, "得到一个无效数据帧-->"
												+ ByteUtils.toHexString(curFrame));
									}
									bufferzhongzhuan = Arrays
											.copyOfRange(bufferzhongzhuan, tailIndex
													+ frame_tail.length,
													bufferzhongzhuan.length);
									Log.v(LOG_TAG,
											"解析完第一帧后的数据-->"
													+ ByteUtils.toHexString(bufferzhongzhuan));
								} else if (tailIndex < headrIndex) {
									// A tail before the head cannot close a frame, so the bytes
									// before the head are dropped and the search repeats.
									bufferzhongzhuan = Arrays
											.copyOfRange(bufferzhongzhuan, headrIndex,
													bufferzhongzhuan.length);
									Log.v(LOG_TAG,
											"扔掉上一帧结尾后的数据-->"
													+ ByteUtils.toHexString(bufferzhongzhuan));
								} else if (tailIndex == headrIndex) {
									throw new RuntimeException("帧头尾的标识不能相同");
								}

							}

						} else {
							try {
								sleep(100);
							} catch (InterruptedException e) {
								e.printStackTrace();
								break;

							}
						}

					} else {
						try {
							sleep(100);
							// While paused, queued chunks are thrown away rather than parsed
							// later.
							frameQueue.clear();
						} catch (InterruptedException e) {
							e.printStackTrace();
							break;
						}
					}
				} else {
					break;
				}
			}
		}

		@Override
		public void interrupt() {
			super.interrupt();
		}
	}

	public void start() {
		if (parserThread == null) {
			parserThread = new FrameParseThread();
			parserThread.start();
			// running is set after the thread starts, so the thread's first pass may take the
			// paused branch and clear the queue.
			running = true;
		}
	}

	public void pause() {
		running = false;
	};

	public void resume() {
		running = true;
	};

	public void stop() {
		if (parserThread != null) {
			// Interrupting ends the loop at its next check or during a sleep; a later start then
			// creates a fresh thread.
			parserThread.interrupt();
			parserThread = null;
			running = false;
		}
	}

}
