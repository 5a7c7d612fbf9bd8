package com.cynolix.yaye.utils;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

import android.util.Log;

/**
 * The second background queue, for the image downloads that WorkQueue tasks
 * and the group sync start, so they neither wait behind nor block WorkQueue.
 * Tasks run one after another on one thread that does not keep the process
 * alive. A task that throws is logged and the queue goes on with the next one.
 */
public class WorQueueRegistration {

	private static final String TAG = "WorQueueRegistration";

	private static WorQueueRegistration instance;

	private final ExecutorService executor = Executors.newSingleThreadExecutor(new ThreadFactory() {
		@Override
		public Thread newThread(Runnable r) {
			Thread thread = new Thread(r, TAG);
			thread.setDaemon(true);
			return thread;
		}
	});

	private WorQueueRegistration() {
	}

	public static synchronized WorQueueRegistration getInstance() {
		if (instance == null) {
			instance = new WorQueueRegistration();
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
