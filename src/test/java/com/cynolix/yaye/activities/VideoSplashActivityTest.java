/*
 * Builds the splash screen under the plain Robolectric runner, without the app's shared test base,
 * and checks that its video view was given the intro clip from the app's raw resources.
 */
package com.cynolix.yaye.activities;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.widget.VideoView;

import com.cynolix.yaye.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class VideoSplashActivityTest {

	@Test
	public void playsTheIntroVideo() {
		VideoSplash_Activity activity = Robolectric.buildActivity(VideoSplash_Activity.class).setup().get();
		VideoView video = (VideoView) activity.findViewById(R.id.splash_video_view);
		// The expected URI is the android.resource scheme, then the package name, then the raw
		// resource id.
		assertEquals("android.resource://com.cynolix.yaye/" + R.raw.yaye_splash, shadowOf(video).getVideoURIString());
	}
}
