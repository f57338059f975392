/*
 * Runs tasks on one shared cached thread pool whose threads are daemons, so pool threads never
 * keep the process alive. submit hands single tasks to the pool, and runAllAndWait submits a batch
 * and blocks until each has finished, logging the total time when LogUtil debug is enabled.
 */
package com.ralvivan.support.util;

import android.os.SystemClock;

import java.util.ArrayList;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;

public class SenterExecutor {

	private static final String TAG = "SenterExecutorService";

	/**
	 * Threads are named commshell-pool-1-thread-N; the pool number is drawn once when the single
	 * factory is built, so it stays 1.
	 */
	private static ExecutorService pool = Executors.newCachedThreadPool(new ThreadFactory() {
		private final AtomicInteger poolNumber = new AtomicInteger(1);
		private final ThreadGroup group;
		private final AtomicInteger threadNumber = new AtomicInteger(1);
		private final String namePrefix;
		{
			SecurityManager s = System.getSecurityManager();
			group = (s != null) ? s.getThreadGroup() : Thread.currentThread().getThreadGroup();
			namePrefix = "commshell-" + "pool-" + poolNumber.getAndIncrement() + "-thread-";
		}

		@Override
		public Thread newThread(Runnable r) {
			Thread t = new Thread(group, r, namePrefix + threadNumber.getAndIncrement(), 0);
			t.setDaemon(true);
			if (t.getPriority() != Thread.NORM_PRIORITY)
				t.setPriority(Thread.MAX_PRIORITY);
			return t;
		}
	});

	public static Future<?> submit(Runnable task) {
		return pool.submit(task);
	}

	public static <T> Future<T> submit(Callable<T> task) {
		return pool.submit(task);
	}

	/**
	 * All entries are checked before any is submitted, so a null element throws
	 * IllegalArgumentException with nothing started.
	 */
	public static void runAllAndWait(Runnable... task) {
		if (task == null) {
			throw new IllegalArgumentException();
		} else {
			for (int i = 0; i < task.length; i++) {
				if (task[i] == null) {
					throw new IllegalArgumentException();
				}
			}
		}

		long begainTime = SystemClock.elapsedRealtime();

		ArrayList<Future<?>> futures = new ArrayList<>();
		for (int i = 0; i < task.length; i++) {
			futures.add(pool.submit(task[i]));
		}

		// An interrupt while waiting is recorded and the same future is awaited again, so the
		// method returns only after every task ends; the interrupt flag is restored afterwards.
		boolean isCurrentThreadInterrupted = false || Thread.currentThread().isInterrupted();
		for (int i = 0; i < futures.size(); i++) {
			for (; true;) {
				try {
					futures.get(i).get();
					break;
				} catch (InterruptedException e) {
					if (LogUtil.isDebugEnabled()) {
						e.printStackTrace();
					}
					isCurrentThreadInterrupted = true;
				} catch (ExecutionException e) {
					e.printStackTrace();
					break;
				}
			}
		}

		if (isCurrentThreadInterrupted) {
			Thread.currentThread().interrupt();
		}

		if (LogUtil.isDebugEnabled()) {
			LogUtil.verbose(TAG, " completed:expensed ", (SystemClock.elapsedRealtime() - begainTime), "ms");
		}
	}

}
