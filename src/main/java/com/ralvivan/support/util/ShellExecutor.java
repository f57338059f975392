/*
 * Runs a command line in a child process and returns its output as a list: stdout lines first,
 * then stderr lines. Two SenterExecutor tasks drain both streams at once, each optionally
 * forwarding every line to a Handler, while the calling thread blocks until both finish. Whether
 * progress is logged comes from a per-thread flag in threadLogDetail, falling back to
 * DEBUG_ENABLED in execute and to false in executeQuietly. execute picks the launcher by device
 * model, while executeQuietly always uses sh -c.
 */
package com.ralvivan.support.util;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;

import com.ralvivan.DeviceController;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.Callable;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Future;
import java.util.concurrent.atomic.AtomicReference;

public class ShellExecutor {

	private static final String TAG = "CommShell";

	private static final boolean DEBUG_ENABLED = true;

	/**
	 * Per-thread logging override keyed by the Thread object; an entry lasts until that same
	 * thread calls clearThreadLogDetail.
	 */
	private static final ConcurrentHashMap<Thread, Boolean> threadLogDetail = new ConcurrentHashMap<>();

	/**
	 * Affects only commands later run on the calling thread.
	 */
	public final static void setThreadLogDetail(boolean isLogDetail) {
		threadLogDetail.put(Thread.currentThread(), isLogDetail);
	}

	public final static void clearThreadLogDetail() {
		threadLogDetail.remove(Thread.currentThread());
	}

	public static final List<String> execute(String strCommand) {
		return execute(strCommand, null);
	}

	public final static List<String> execute(String strCommand, final Handler handler) {

		// The flag is resolved once, on the calling thread, by invoking isLogDetailEnabled
		// directly; the reader tasks capture this value because their pool threads have no entry
		// of their own in the map.
		Boolean shouldLogDetail = new Callable<Boolean>() {
			@Override
			public Boolean call() throws Exception {
				return isLogDetailEnabled();
			}

			public Boolean isLogDetailEnabled() {
				Boolean shouldLogDetail = threadLogDetail.get(Thread.currentThread());
				if (shouldLogDetail == null) {
					shouldLogDetail = DEBUG_ENABLED;
				}
				return shouldLogDetail;
			}
		}.isLogDetailEnabled();

		if (shouldLogDetail) {
			LogUtil.debug(TAG, "postShellComm :", strCommand);
		}

		// Timing is taken only when logging, so begainTime stays 0 otherwise and is never read.
		long begainTime;
		if (shouldLogDetail) {
			begainTime = SystemClock.elapsedRealtime();
		} else {
			begainTime = 0;
		}

		final AtomicReference<Handler> atomicHandler = new AtomicReference<>(handler);
		// Process arguments: a launcher, its second argument and the whole command as one string.
		final String[] strComm = new String[3];

		// Models in the first group run the text through sh -c; the second group passes it to
		// /system/bin/senteragent with a fresh random UUID as the second argument. Any other model
		// throws IllegalStateException before a process starts.
		switch (DeviceController.getInstance().getModelType()) {
		case ST307:
		case ST907:
		case ST306B:
		case ST317:
			strComm[0] = "sh";
			strComm[1] = "-c";
			break;
		case ST327:
		case ST908:
		case ST917Os51WithSeiralportExpander:
		case ST327A:
		case ST917Os51WithoutSeiralportExpander:
		case ST917:
		case ST327V2:
			strComm[0] = "/system/bin/senteragent";
			strComm[1] = UUID.randomUUID().toString();
			break;
		default:
			throw new IllegalStateException();
		}

		strComm[2] = strCommand;

		// Each list is written only by its own reader task and read here only after that task's
		// Future.get returns, which makes the writes visible to this thread.
		final List<String> inList = new ArrayList<>();
		final List<String> errList = new ArrayList<>();
		List<String> listShellRet = new ArrayList<>();

		try {
			Process process = com.ralvivan.stub.DeviceShell.exec(strComm);

			final BufferedReader in = new BufferedReader(new InputStreamReader(process.getInputStream()));
			final BufferedReader inError = new BufferedReader(new InputStreamReader(process.getErrorStream()));

			// Both streams are read concurrently so a child that fills one pipe while the other
			// goes unread does not stall.
			Future<?> futureIn = SenterExecutor.submit(new Runnable() {
				@Override
				public void run() {
					try {
						String strLine;
						// readLine returns null once the child closes its stdout, which ends this
						// task.
						while ((strLine = in.readLine()) != null) {
							if (strLine != null) {
								if (shouldLogDetail) {
									LogUtil.verbose(TAG, "postShellComm :", strCommand, ":", strLine);
								}
								Handler myh = atomicHandler.get();
								if (myh != null) {
									// Each line becomes a message with what 1 and the text under
									// Result; stdout and stderr use the same code, so a receiver
									// cannot tell them apart.
									Message msg = new Message();
									msg.what = 1;
									Bundle bundle = new Bundle();
									bundle.putString("Result", strLine);
									msg.setData(bundle);
									myh.sendMessage(msg);
								}

								inList.add(strLine);
							}
						}
					} catch (IOException e) {
						// A read error ends this stream early; lines already collected are kept.
						e.printStackTrace();
						if (shouldLogDetail) {
							LogUtil.error(TAG, "postShellComm :", strCommand, ":", e.toString());
						}
					}
				}
			});

			Future<?> futureErr = SenterExecutor.submit(new Runnable() {
				@Override
				public void run() {
					try {
						String strLine;
						while ((strLine = inError.readLine()) != null) {
							if (strLine != null) {
								if (shouldLogDetail) {
									LogUtil.verbose(TAG, "postShellComm :err:", strCommand, ":", strLine);
								}
								Handler myh = atomicHandler.get();
								if (myh != null) {
									Message msg = new Message();
									msg.what = 1;
									Bundle bundle = new Bundle();
									bundle.putString("Result", strLine);
									msg.setData(bundle);
									myh.sendMessage(msg);
								}
								errList.add(strLine);
							}
						}
					} catch (IOException e) {
						e.printStackTrace();
						if (shouldLogDetail) {
							LogUtil.error(TAG, "postShellComm :err:", strCommand, ":", e.toString());
						}
					}
				}
			});

			// Waits for stdout, then stderr. An interrupt restarts the loop from stdout, which
			// returns at once if already done, so the method never returns while a reader is still
			// running.
			boolean isCurrentThreadInterruped = false;
			for (; true;) {
				try {
					futureIn.get();
				} catch (InterruptedException e) {
					isCurrentThreadInterruped = true;
					continue;
				} catch (ExecutionException e) {
					// A failed reader task is printed and waiting goes on.
					e.printStackTrace();
				}
				try {
					futureErr.get();
				} catch (InterruptedException e) {
					if (LogUtil.isDebugEnabled()) {
						e.printStackTrace();
					}
					isCurrentThreadInterruped = true;
					continue;
				} catch (ExecutionException e) {
					e.printStackTrace();
				}
				break;
			}

			// The interrupt swallowed during waiting is raised again for the caller.
			if (isCurrentThreadInterruped) {
				Thread.currentThread().interrupt();
			}

		} catch (IOException e) {
			// Only starting the process can raise IOException in this block, so reaching here
			// means no output was read and an empty list is returned.
			e.printStackTrace();
			if (shouldLogDetail) {
				LogUtil.error(TAG, "postShellComm :err:", strCommand, ":", e);
			}
		}

		// Output is grouped, not interleaved by time: all stdout lines, then all stderr lines. No
		// exit status is read, so callers judge success from these lines.
		listShellRet.addAll(inList);
		listShellRet.addAll(errList);

		if (shouldLogDetail) {
			LogUtil.verbose(TAG, "postShellComm :" + strCommand + " completed:expensed "
					+ (SystemClock.elapsedRealtime() - begainTime) + "ms");
		}
		return listShellRet;
	}

	/**
	 * Same flow as execute with two differences: detail logging defaults to off when the thread
	 * has no entry, and the command always goes through sh -c whatever the device model.
	 */
	public final static List<String> executeQuietly(String strCommand, final Handler handler) {
		Boolean shouldLogDetail = new Callable<Boolean>() {
			@Override
			public Boolean call() throws Exception {
				return isLogDetailEnabled();
			}

			public Boolean isLogDetailEnabled() {
				Boolean shouldLogDetail = threadLogDetail.get(Thread.currentThread());
				if (shouldLogDetail == null) {
					shouldLogDetail = false;
				}
				return shouldLogDetail;
			}
		}.isLogDetailEnabled();

		if (shouldLogDetail) {
			LogUtil.debug(TAG, "postShellComm :", strCommand);
		}

		long begainTime;
		if (shouldLogDetail) {
			begainTime = SystemClock.elapsedRealtime();
		} else {
			begainTime = 0;
		}

		final AtomicReference<Handler> atomicHandler = new AtomicReference<>(handler);
		final String[] strComm = new String[3];

		strComm[0] = "sh";
		strComm[1] = "-c";

		strComm[2] = strCommand;

		final List<String> inList = new ArrayList<>();
		final List<String> errList = new ArrayList<>();
		List<String> listShellRet = new ArrayList<>();

		try {
			Process process = com.ralvivan.stub.DeviceShell.exec(strComm);

			final BufferedReader in = new BufferedReader(new InputStreamReader(process.getInputStream()));
			final BufferedReader inError = new BufferedReader(new InputStreamReader(process.getErrorStream()));

			Future<?> futureIn = SenterExecutor.submit(new Runnable() {
				@Override
				public void run() {
					try {
						String strLine;
						while ((strLine = in.readLine()) != null) {
							if (strLine != null) {
								if (shouldLogDetail) {
									LogUtil.verbose(TAG, "postShellComm :", strCommand, ":", strLine);
								}
								Handler myh = atomicHandler.get();
								if (myh != null) {
									Message msg = new Message();
									msg.what = 1;
									Bundle bundle = new Bundle();
									bundle.putString("Result", strLine);
									msg.setData(bundle);
									myh.sendMessage(msg);
								}

								inList.add(strLine);
							}
						}
					} catch (IOException e) {
						e.printStackTrace();
						if (shouldLogDetail) {
							LogUtil.error(TAG, "postShellComm :", strCommand, ":", e.toString());
						}
					}
				}
			});

			Future<?> futureErr = SenterExecutor.submit(new Runnable() {
				@Override
				public void run() {
					try {
						String strLine;
						while ((strLine = inError.readLine()) != null) {
							if (strLine != null) {
								if (shouldLogDetail) {
									LogUtil.verbose(TAG, "postShellComm :err:", strCommand, ":", strLine);
								}
								Handler myh = atomicHandler.get();
								if (myh != null) {
									Message msg = new Message();
									msg.what = 1;
									Bundle bundle = new Bundle();
									bundle.putString("Result", strLine);
									msg.setData(bundle);
									myh.sendMessage(msg);
								}
								errList.add(strLine);
							}
						}
					} catch (IOException e) {
						e.printStackTrace();
						if (shouldLogDetail) {
							LogUtil.error(TAG, "postShellComm :err:", strCommand, ":", e.toString());
						}
					}
				}
			});

			// Same wait loop as execute, except that interrupts on the stdout wait are also
			// printed when LogUtil debug is on.
			boolean isCurrentThreadInterrupted = false;
			for (; true;) {
				try {
					futureIn.get();
				} catch (InterruptedException e) {
					if (LogUtil.isDebugEnabled()) {
						e.printStackTrace();
					}
					isCurrentThreadInterrupted = true;
					continue;
				} catch (ExecutionException e) {
					e.printStackTrace();
				}
				try {
					futureErr.get();
				} catch (InterruptedException e) {
					if (LogUtil.isDebugEnabled()) {
						e.printStackTrace();
					}
					isCurrentThreadInterrupted = true;
					continue;
				} catch (ExecutionException e) {
					e.printStackTrace();
				}

				break;
			}

			if (isCurrentThreadInterrupted) {
				Thread.currentThread().interrupt();
			}

		} catch (IOException e) {
			e.printStackTrace();
			if (shouldLogDetail) {
				LogUtil.error(TAG, "postShellComm :err:", strCommand, ":", e);
			}
		}

		listShellRet.addAll(inList);
		listShellRet.addAll(errList);

		if (shouldLogDetail) {
			LogUtil.verbose(TAG, "postShellComm :" + strCommand + " completed:expensed "
					+ (SystemClock.elapsedRealtime() - begainTime) + "ms");
		}
		return listShellRet;
	}

}
