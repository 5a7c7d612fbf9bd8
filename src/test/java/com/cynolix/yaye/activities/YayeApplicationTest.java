package com.cynolix.yaye.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.cynolix.yaye.R;
import com.cynolix.yaye.utils.Constants;
import com.cynolix.yaye.utils.YayePrefrences;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class YayeApplicationTest {

	@Test
	public void startsAsTheManifestsApplication() {
		Application app = RuntimeEnvironment.getApplication();
		assertTrue(app instanceof YayeApplication);
		assertSame(YayePrefrences.getInstance(app), ((YayeApplication) app).getPrefrences());
		assertEquals(app.getString(R.string.ip), Constants.ServerConfig.IP);
		assertEquals("127.0.0.1", Constants.ServerConfig.IP);
	}
}
