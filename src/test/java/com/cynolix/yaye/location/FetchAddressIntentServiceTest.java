/*
 * Runs FetchAddressIntentService the way SelectExpectedLocation starts it, with a location and a
 * ResultReceiver in its extras. It checks the answer for a geocoder that finds no address: the
 * expected result code 1 and the no_address_found text under the result key.
 */
package com.cynolix.yaye.location;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.content.Intent;
import android.location.Location;
import android.os.Bundle;
import android.os.ResultReceiver;

import com.cynolix.yaye.GeocoderAnswer;
import com.cynolix.yaye.R;

import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = GeocoderAnswer.class)
public class FetchAddressIntentServiceTest {

	// the extras and the result key as SelectExpectedLocation spells them
	private static final String KEYS = "com.google.android.gms.location.sample.locationaddress.";

	@Test
	public void answersThatThereIsNoAddress() throws Exception {
		// No addresses are given, so the geocoder's result is empty.
		GeocoderAnswer.answer();
		Application app = RuntimeEnvironment.getApplication();
		assertEquals(app.getString(R.string.no_address_found), fetch(52.37, 4.89, 1).getString(KEYS + "RESULT_DATA_KEY"));
	}

	/** Starts the service as SelectExpectedLocation does and returns its answer, checking the result code. */
	private static Bundle fetch(double lat, double lng, int expectedCode) throws InterruptedException {
		// The queue has room for one answer; a second result arriving before the poll would make
		// add throw.
		final BlockingQueue<Object[]> answers = new ArrayBlockingQueue<Object[]>(1);
		// With a null handler, onReceiveResult runs on whatever thread sends the result, so the
		// queue is what hands the answer to the test.
		ResultReceiver receiver = new ResultReceiver(null) {
			@Override
			protected void onReceiveResult(int resultCode, Bundle resultData) {
				answers.add(new Object[] { resultCode, resultData });
			}
		};
		Location location = new Location("fused");
		location.setLatitude(lat);
		location.setLongitude(lng);
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), FetchAddressIntentService.class);
		intent.putExtra(KEYS + "RECEIVER", receiver);
		intent.putExtra(KEYS + "LOCATION_DATA_EXTRA", location);
		Robolectric.buildIntentService(FetchAddressIntentService.class, intent).create().startCommand(0, 1);
		// Waits up to ten seconds; if nothing came, answer is null and the next line fails with an
		// exception.
		Object[] answer = answers.poll(10, TimeUnit.SECONDS);
		assertEquals(expectedCode, answer[0]);
		return (Bundle) answer[1];
	}
}
