package com.ralvivan.support.util;

/**
 * Runs a blocking call to its end even when the thread is interrupted meanwhile:
 * the call is retried on InterruptedException and the interrupt flag is set again afterwards.
 */
public final class Interruptible {

	public interface Call<T> {
		T call() throws InterruptedException;
	}

	public interface Action {
		void run() throws InterruptedException;
	}

	private Interruptible() {
	}

	public static <T> T run(Call<T> call) {
		boolean interrupted = false;
		try {
			while (true) {
				try {
					return call.call();
				} catch (InterruptedException e) {
					interrupted = true;
				}
			}
		} finally {
			if (interrupted) {
				Thread.currentThread().interrupt();
			}
		}
	}

	public static void run(final Action action) {
		run(new Call<Void>() {
			@Override
			public Void call() throws InterruptedException {
				action.run();
				return null;
			}
		});
	}
}
