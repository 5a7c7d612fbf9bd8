/*
 * Walks the rating prompt flow. After the third posted exercise the app starts RateUs. The top
 * rating leads through LikeUs to the app page in a web view, and the two lower ratings lead
 * through HelpUsImprove to a feedback mail intent. Buttons are found by their visible text, and
 * each post goes through the add-activity preview screen.
 */
package com.cynolix.yaye.dialog;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;

import com.cynolix.yaye.R;
import com.cynolix.yaye.YayeTestCase;
import com.cynolix.yaye.activities.WebViewActivity;
import com.cynolix.yaye.groupchat.addactivity.Preview;

import java.util.ArrayList;

import org.junit.Test;
import org.robolectric.Robolectric;

public class RateUsTest extends YayeTestCase {

	@Test
	public void thirdPostAsksForARatingThatLeadsToTheAppPage() {
		registerUser("91", "9713000001");
		post("walk-1");
		post("walk-2");
		// Starts made from the application context are read from the app's shadow, and there must
		// be none after two posts.
		assertNull("no rating asked before the third post", shadowOf(app).getNextStartedActivity());
		post("walk-3");
		Intent asked = shadowOf(app).getNextStartedActivity();
		assertEquals(RateUs.class.getName(), asked.getComponent().getClassName());

		RateUs rateUs = Robolectric.buildActivity(RateUs.class, asked).setup().get();
		click(rateUs, "Love it");
		assertTrue(rateUs.isFinishing());
		LikeUs likeUs = startedBy(rateUs, LikeUs.class);
		click(likeUs, "Rate us");
		WebViewActivity page = startedBy(likeUs, WebViewActivity.class);
		assertEquals("http://app.example/dl/", shadowOf((WebView) page.findViewById(R.id.web_view)).getLastLoadedUrl());

		post("walk-4");
		// A fourth post starts nothing, so the prompt appears only once.
		assertNull("asked once only", shadowOf(app).getNextStartedActivity());
	}

	@Test
	public void lesserRatingsLeadToTheFeedbackMail() {
		for (String rating : new String[] { "Don't like it", "It's OK" }) {
			RateUs rateUs = Robolectric.buildActivity(RateUs.class).setup().get();
			click(rateUs, rating);
			HelpUsImprove help = startedBy(rateUs, HelpUsImprove.class);
			click(help, "Send feedback");
			Intent mail = shadowOf(help).getNextStartedActivity();
			assertEquals(Intent.ACTION_SEND, mail.getAction());
			assertEquals("message/rfc822", mail.getType());
			assertArrayEquals(new String[] { "feedback@mail.example" },
					new String[] { mail.getStringArrayExtra(Intent.EXTRA_EMAIL)[0].trim() });
			assertEquals("Yaye - Feedback", mail.getStringExtra(Intent.EXTRA_SUBJECT));
		}
		// Close must finish the prompt without starting anything.
		RateUs rateUs = Robolectric.buildActivity(RateUs.class).setup().get();
		click(rateUs, "Close");
		assertTrue(rateUs.isFinishing());
		assertNull(shadowOf(rateUs).getNextStartedActivity());
	}

	// an exercise posted from the last step of the add-activity wizard, its upload done
	private void post(String activityId) {
		Intent intent = new Intent(app, Preview.class).putExtra("activityId", activityId).putExtra("activityType", "exercise")
				.putExtra("activity_name", "Walking").putExtra("activity_time", 30).putExtra("ACTIVITY_LOCATION_NAME", "");
		Preview preview = Robolectric.buildActivity(Preview.class, intent).setup().get();
		click(preview, "Post");
		// The upload's queued work runs first, then the main looper runs what it posted, so any
		// rating start is recorded before the caller checks.
		waitForWorkQueue();
		shadowOf(android.os.Looper.getMainLooper()).idle();
	}

	private static void click(Activity screen, String label) {
		ArrayList<View> found = new ArrayList<>();
		// findViewsWithText matches any view whose text contains the label, ignoring case, so the
		// count check catches a label that is also part of another view's text.
		screen.getWindow().getDecorView().findViewsWithText(found, label, View.FIND_VIEWS_WITH_TEXT);
		assertEquals(label, 1, found.size());
		found.get(0).performClick();
	}
}
