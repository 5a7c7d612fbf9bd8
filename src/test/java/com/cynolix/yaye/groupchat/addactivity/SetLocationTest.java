/*
 * Follows tagging a place onto a new activity, from the preview through the address lookup to the
 * venue list, and back to the preview with the chosen place. The tests run the address-lookup
 * intent service by hand, with the geocoder's answer set beforehand. The venue search's AsyncTask
 * is queued in a list instead of being run, and the sample JSON is passed to the screen's response
 * method in its place. Image downloads are turned off while a screen is open and turned back on
 * after each test. The second test renames a place and checks that the new name is remembered for
 * the same coordinates.
 */
package com.cynolix.yaye.groupchat.addactivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.location.Address;
import android.location.Location;
import android.location.LocationManager;
import android.widget.ListView;
import android.widget.TextView;

import com.cynolix.yaye.R;
import com.cynolix.yaye.GeocoderAnswer;
import com.cynolix.yaye.YayeTestCase;
import com.cynolix.yaye.activities.ConfirmBoxActivity;
import com.cynolix.yaye.activities.MessageListActivity;
import com.cynolix.yaye.database.DataBase;
import com.cynolix.yaye.location.FetchAddressIntentService;

import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowPausedAsyncTask;

/**
 * Tagging the place of an activity. Foursquare's venue search is an outside service, not reachable here: the
 * request SetLocation makes is held back, and its answer is a sample kept with the tests.
 */
@Config(shadows = GeocoderAnswer.class)
public class SetLocationTest extends YayeTestCase {

	/**
	 * Runnables handed to the AsyncTask executor while a screen is set up, cleared on each open.
	 */
	private final List<Runnable> heldBack = new ArrayList<>();

	@After
	public void letRequestsGoAgain() {
		// Puts the executor and image downloads back as they were so that later tests can make
		// requests again.
		ShadowPausedAsyncTask.overrideExecutor(null);
		com.nostra13.universalimageloader.core.ImageLoader.getInstance().denyNetworkDownloads(false);
	}

	@Test
	public void currentPlaceLeadsToFoursquareVenuesAndTheChosenOneToThePreview() throws Exception {
		Location here = new Location(LocationManager.GPS_PROVIDER);
		here.setLatitude(12.9750);
		here.setLongitude(77.6060);
		here.setTime(System.currentTimeMillis());
		// The last known GPS fix is the location the address lookup starts from.
		shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).setLastKnownLocation(LocationManager.GPS_PROVIDER, here);
		GeocoderAnswer.answer(GeocoderAnswer.address("MG Road", "12 MG Road", "Bangalore"));
		Robolectric.buildActivity(MessageListActivity.class).setup();

		// the preview of a post without a place offers one; there "Add location" looks up the address of where the phone is
		Preview preview = Robolectric.buildActivity(Preview.class, wizard(new Intent(app, Preview.class))).setup().get();
		preview.findViewById(R.id.preview_location).performClick();
		SelectExpectedLocation where = startedBy(preview, SelectExpectedLocation.class);
		// Cleared so the next started service is the address lookup.
		shadowOf(app).clearStartedServices();
		where.onAddLocationClick(null);
		Intent lookUp = shadowOf(where).getNextStartedService();
		assertEquals(FetchAddressIntentService.class.getName(), lookUp.getComponent().getClassName());
		// The intent service is handled synchronously, then the main looper is idled so its result
		// reaches the screen and starts SetLocation.
		Robolectric.buildIntentService(FetchAddressIntentService.class, lookUp).create().handleIntent();
		shadowOf(android.os.Looper.getMainLooper()).idle();
		Intent toSetLocation = shadowOf(where).getNextStartedActivity();
		assertEquals(SetLocation.class.getName(), toSetLocation.getComponent().getClassName());
		assertEquals("12 MG Road, Bangalore", toSetLocation.getStringExtra("ACTIVITY_LOCATION_NAME"));
		// The coordinates travel as strings, so they are parsed and compared with a small
		// tolerance.
		assertEquals(12.975, Double.parseDouble(toSetLocation.getStringExtra("LAT")), 1e-9);
		assertEquals(77.606, Double.parseDouble(toSetLocation.getStringExtra("LNG")), 1e-9);

		SetLocation setLocation = open(toSetLocation);
		// The sample stands in for the held-back search, given with request code 1.
		setLocation.onHttpResponse(sample(), 1);
		ListView venues = (ListView) setLocation.findViewById(R.id.select_location_type);
		assertEquals(3, venues.getAdapter().getCount());
		assertEquals("Cubbon Park", venueName(venues, 0));
		assertEquals("Lakeside Track", venueName(venues, 2));

		// Position 1 is the middle of the three venues.
		shadowOf(venues).performItemClick(1);
		assertEquals("Gold's Gym", ((TextView) setLocation.findViewById(R.id.location_name)).getText().toString());
		setLocation.onNextClick(null);
		Intent toPreview = shadowOf(setLocation).getNextStartedActivity();
		assertEquals(Preview.class.getName(), toPreview.getComponent().getClassName());
		assertEquals("Gold's Gym", toPreview.getStringExtra("ACTIVITY_LOCATION_NAME"));
		// The preview gets the chosen venue's own coordinates, not the phone's.
		assertEquals("12.97521", toPreview.getStringExtra("ACTIVITY_LOCATION_LAT"));
		assertEquals("77.60612", toPreview.getStringExtra("ACTIVITY_LOCATION_LNG"));
		assertEquals("walk-1", toPreview.getStringExtra("activityId"));
		assertEquals(30, toPreview.getIntExtra("activity_time", 0));
		// The chosen venue is stored as a recent location together with its category icon URL, the
		// newest first.
		JSONArray recent = new DataBase(app).selectRecentLocations();
		assertEquals("Gold's Gym", recent.getJSONObject(0).getString("NAME"));
		assertEquals("https://ss3.4sqi.net/img/categories_v2/building/gym_64.png", recent.getJSONObject(0).getString("URL"));
	}

	@Test
	public void placeRenamedWithoutAVenueGoesToThePreviewUnderItsNewName() throws Exception {
		Intent intent = wizard(new Intent(app, SetLocation.class)).putExtra("LAT", "12.96").putExtra("LNG", "77.64")
				.putExtra("ACTIVITY_LOCATION_NAME", "Indiranagar");
		SetLocation setLocation = open(intent);
		setLocation.onEditClick(null);
		// Renaming goes through the confirm box, whose result carries the new name in the
		// groupName extra.
		Intent rename = shadowOf(setLocation).getNextStartedActivityForResult().intent;
		assertEquals(ConfirmBoxActivity.class.getName(), rename.getComponent().getClassName());
		shadowOf(setLocation).receiveResult(rename, Activity.RESULT_OK, new Intent().putExtra("groupName", "Home gym"));
		assertEquals("Home gym", ((TextView) setLocation.findViewById(R.id.location_name)).getText().toString());

		setLocation.onNextClick(null);
		Intent toPreview = shadowOf(setLocation).getNextStartedActivity();
		assertEquals("Home gym", toPreview.getStringExtra("ACTIVITY_LOCATION_NAME"));
		assertEquals("12.96", toPreview.getStringExtra("ACTIVITY_LOCATION_LAT"));

		// the renamed place keeps its name when it comes back, here from the timeline
		SetLocation again = open(wizard(new Intent(app, SetLocation.class)).putExtra("LAT", "12.96").putExtra("LNG", "77.64")
				.putExtra("ACTIVITY_LOCATION_NAME", "unknown"));
		assertEquals("Home gym", ((TextView) again.findViewById(R.id.location_name)).getText().toString());

		// and when the phone is there: its street, looked up meanwhile, does not take the name's place
		GeocoderAnswer.answer(new Address(Locale.getDefault()) {
			@Override
			public String getThoroughfare() {
				try {
					Thread.sleep(500);
				} catch (InterruptedException e) {
				}
				return "Old Airport Road";
			}
		});
		SetLocation here = open(wizard(new Intent(app, SetLocation.class)).putExtra("LAT", "12.96").putExtra("LNG", "77.64")
				.putExtra("ACTIVITY_LOCATION_NAME", "My Location"));
		// The wait lets the slow lookup finish before Next is pressed, so a late street name would
		// have overwritten the name.
		Thread.sleep(1200);
		here.onNextClick(null);
		assertEquals("Home gym", shadowOf(here).getNextStartedActivity().getStringExtra("ACTIVITY_LOCATION_NAME"));
	}

	// the extras of the add-activity wizard so far
	private static Intent wizard(Intent intent) {
		return intent.putExtra("activityId", "walk-1").putExtra("activityType", "exercise").putExtra("activity_name", "Walking")
				.putExtra("activity_time", 30).putExtra("activity_subject", "Evening walk");
	}

	// SetLocation asks Foursquare for the venues around; that request is held back
	private SetLocation open(Intent intent) {
		heldBack.clear();
		// While the screen is set up, AsyncTasks are only added to the list. The executor is
		// restored right after setup, and exactly one task, the venue search, must have been
		// queued.
		ShadowPausedAsyncTask.overrideExecutor(heldBack::add);
		SetLocation setLocation = Robolectric.buildActivity(SetLocation.class, intent).setup().get();
		ShadowPausedAsyncTask.overrideExecutor(null);
		assertEquals("the venue search", 1, heldBack.size());
		// Venue icons are not downloaded, so the list can be built offline.
		com.nostra13.universalimageloader.core.ImageLoader.getInstance().denyNetworkDownloads(true);
		return setLocation;
	}

	private static String sample() throws Exception {
		// The sample is read from the test resources as UTF-8, and a missing file fails the test.
		try (InputStream in = SetLocationTest.class.getResourceAsStream("/foursquare/venues-search.json")) {
			assertNotNull(in);
			return new String(in.readAllBytes(), StandardCharsets.UTF_8);
		}
	}

	private static String venueName(ListView venues, int position) {
		return ((TextView) venues.getAdapter().getView(position, null, venues).findViewById(R.id.locationName)).getText().toString();
	}
}
