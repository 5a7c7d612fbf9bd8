/*
 * Checks three screens that are only reached from other screens, building each one directly under
 * Robolectric. First, both profile screens must keep their state when the social sign-in is
 * cancelled. Second, the user profile screen must load a member's photo from the thumbnail path.
 * Third, the activity feed must list a place that was written into today's report file. Each part
 * prepares its input the way the app's own writers store it, then asserts on the views.
 */
package com.cynolix.yaye.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.cynolix.yaye.R;
import com.cynolix.yaye.YayeTestCase;
import com.cynolix.yaye.setprofile.SetProfile;
import com.cynolix.yaye.setprofile.SetProfileAdmin;
import com.cynolix.yaye.utils.PhotoUtils;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import sr.ryap.steps.ActivityFeed;
import sr.ryap.steps.util.JsonUtil;
import sr.ryap.steps.util.Util;
import sr.ryap.steps.widget.boot.Report;
import sr.ryap.steps.widget.boot.StepTimeLine;

/** Screens with no starter of their own, and the Facebook button of the profile screens */
public class LooseScreensTest extends YayeTestCase {

	@Test
	public void facebookCancelsHarmlesslyAndTheOtherScreensOpen() throws Exception {
		// Facebook: the sign-in stand-in cancels; the profile screen stays as it was
		for (Class<? extends Activity> profileScreen : new Class[] { SetProfile.class, SetProfileAdmin.class }) {
			Activity profile = Robolectric.buildActivity(profileScreen).setup().get();
			((EditText) profile.findViewById(R.id.set_profile_nickname)).setText("Asha");
			profile.findViewById(R.id.facebook_login).performClick();
			// Idling the main looper runs the callbacks the click posted, so the toast exists
			// before it is read.
			shadowOf(Looper.getMainLooper()).idle();
			assertEquals(profileScreen.getSimpleName(), "onCancel", ShadowToast.getTextOfLatestToast());
			assertFalse(profile.isFinishing());
			assertNull(shadowOf(profile).getNextStartedActivity());
			assertEquals("Asha", ((EditText) profile.findViewById(R.id.set_profile_nickname)).getText().toString());
			// Clearing the toast log keeps the second screen's check from passing on the first
			// screen's toast.
			ShadowToast.reset();
		}

		// a member's photo, as FetchUserImage stores it
		String member = "919715000001";
		File thumb = new File(PhotoUtils.getUserThumbUriPath(member));
		// The thumbnail's folder may not exist yet in the test filesystem, so it is created before
		// the file is written.
		thumb.getParentFile().mkdirs();
		try (FileOutputStream out = new FileOutputStream(thumb)) {
			out.write(PNG);
		}
		UserProfileActivity photo = Robolectric.buildActivity(UserProfileActivity.class,
				new android.content.Intent(app, UserProfileActivity.class).putExtra("userId", member)).setup().get();
		assertNotNull(((BitmapDrawable) ((ImageView) photo.findViewById(R.id.user_profile_profilepic)).getDrawable()).getBitmap());

		// the day's places, from today's report as the step timers write it
		StepTimeLine place = new StepTimeLine();
		place.setName("Park Street");
		place.setStartTime("08:00 AM");
		place.setEndTime("08:40 AM");
		// The same report UUID names the report and, with .json appended, the file it is saved to;
		// the one place added here is what the feed must show as its single row.
		Report report = Util.CreateReport(app, Util.getReportUUID());
		report.addReportField(place);
		JsonUtil.writeJSONFile(app, Util.getReportUUID() + ".json", report);
		ActivityFeed feed = Robolectric.buildActivity(ActivityFeed.class).setup().get();
		ListView places = (ListView) feed.findViewById(R.id.inspection_list);
		// The condition checks the adapter for null before counting, since the list may have no
		// adapter right after setup; a count of 1 is the single place written above.
		waitFor("the timeline", () -> places.getAdapter() != null && places.getAdapter().getCount() == 1);
		TextView name = (TextView) places.getAdapter().getView(0, null, places).findViewById(R.id.name);
		// The row text wraps the place name, so Park Street is shown as New Location(Park Street).
		assertEquals("New Location(Park Street)", name.getText().toString());
	}
}
