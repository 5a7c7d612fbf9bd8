package com.cynolix.yaye.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class WorkQueueTest {

	@Test
	public void aFailingTaskDoesNotStopTheNext() throws Exception {
		final List<String> ran = new ArrayList<String>();
		final CountDownLatch done = new CountDownLatch(1);
		WorkQueue queue = WorkQueue.getInstance();
		queue.execute(new Runnable() {
			@Override
			public void run() {
				ran.add("first");
			}
		});
		queue.execute(new Runnable() {
			@Override
			public void run() {
				throw new IllegalStateException("task fails");
			}
		});
		queue.execute(new Runnable() {
			@Override
			public void run() {
				ran.add("third");
				done.countDown();
			}
		});
		assertTrue(done.await(10, TimeUnit.SECONDS));
		// in the order given, as SendImage after its UploadImage needs
		assertEquals(Arrays.asList("first", "third"), ran);
	}
}
