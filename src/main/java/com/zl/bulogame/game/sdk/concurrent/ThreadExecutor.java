/*
 * Shares one cached thread pool for immediate tasks and one five-thread scheduled pool for delayed
 * or repeating tasks across the process, both created lazily by getInstance. Shutting down clears
 * the shared instance, so the next getInstance call builds fresh pools instead of returning the
 * stopped ones.
 */
package com.zl.bulogame.game.sdk.concurrent;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

public class ThreadExecutor {

	private ExecutorService mExecutor;
	private ScheduledExecutorService mScheduledExecutor;
	/**
	 * Volatile so a thread that sees it non-null outside the lock also sees the fully built pools.
	 */
	private static volatile ThreadExecutor mInstance;

	private static Lock mLock = new ReentrantLock();

	private ThreadExecutor() {

		mExecutor = Executors.newCachedThreadPool();
		mScheduledExecutor = Executors.newScheduledThreadPool(5);
	}

	public static ThreadExecutor getInstance() {

		if (mInstance == null) {
			// The second null check inside the lock stops two threads that both passed the first
			// check from each building an instance.
			mLock.lock();
			try {
				if (mInstance == null) {
					mInstance = new ThreadExecutor();
				}
			} finally {
				mLock.unlock();
			}
		}
		return mInstance;
	}

	public void execute(Runnable runnable) {
		mExecutor.execute(runnable);
	}

	/**
	 * Both delays are in seconds; runs repeat at a fixed rate, and a run that throws stops all
	 * later runs.
	 */
	public ScheduledFuture<?> schedule(Runnable runnable, long initialDelay,
			long period) {
		return mScheduledExecutor.scheduleAtFixedRate(runnable, initialDelay,
				period, TimeUnit.SECONDS);
	}

	public ScheduledFuture<?> schedule(Runnable runnable, long delay) {
		return mScheduledExecutor.schedule(runnable, delay, TimeUnit.SECONDS);
	}

	public void shutdown() {
		mExecutor.shutdown();
		mScheduledExecutor.shutdown();
		ThreadExecutor.mInstance = null;
	}

	public void shutdownNow() {
		mExecutor.shutdownNow();
		mScheduledExecutor.shutdownNow();
		ThreadExecutor.mInstance = null;
	}
}
