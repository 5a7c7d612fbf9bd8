package com.cynolix.yaye.utils;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

import android.util.Log;

/**
 * The app's background queue: tasks run one after another, in the order they
 * were given (SendImage after its UploadImage, GetOfflinMessages after
 * ConnectAndLogIn), on one thread that does not keep the process alive.
 * A task that throws is logged and the queue goes on with the next one.
 */
public class WorkQueue {

	/**
	 * Not static, so a subclass names its thread and its log lines after itself.
	 */
	private final String TAG = getClass().getSimpleName();

	private static WorkQueue instance;

	private final ExecutorService executor = Executors.newSingleThreadExecutor(new ThreadFactory() {
		@Override
		public Thread newThread(Runnable r) {
			Thread thread = new Thread(r, TAG);
			// As a daemon thread, pending tasks are lost when the process ends.
			thread.setDaemon(true);
			return thread;
		}
	});

	protected WorkQueue() {
	}

	public static synchronized WorkQueue getInstance() {
		if (instance == null) {
			instance = new WorkQueue();
		}
		return instance;
	}

	public void execute(final Runnable task) {
		executor.execute(new Runnable() {
			@Override
			public void run() {
				try {
					task.run();
				} catch (Throwable t) {
					Log.e(TAG, "task " + task.getClass().getName() + " failed", t);
				}
			}
		});
	}
}
