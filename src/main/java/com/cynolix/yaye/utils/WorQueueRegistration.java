package com.cynolix.yaye.utils;

/**
 * The second background queue, for the image downloads that WorkQueue tasks
 * and the group sync start, so they neither wait behind nor block WorkQueue.
 * It works as WorkQueue does, on a thread of its own.
 */
public class WorQueueRegistration extends WorkQueue {

	private static WorQueueRegistration instance;

	private WorQueueRegistration() {
	}

	/**
	 * This singleton is kept apart from WorkQueue.getInstance(), so each has its own executor and
	 * thread.
	 */
	public static synchronized WorQueueRegistration getInstance() {
		if (instance == null) {
			instance = new WorQueueRegistration();
		}
		return instance;
	}
}
