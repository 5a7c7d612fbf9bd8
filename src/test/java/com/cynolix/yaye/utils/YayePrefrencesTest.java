package com.cynolix.yaye.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class YayePrefrencesTest {

	@Test
	public void smsCodeIsMadeOnceAndKept() {
		Context context = RuntimeEnvironment.getApplication();
		// a fresh start of the app process: the singleton is made again over the same preferences file
		ReflectionHelpers.setStaticField(YayePrefrences.class, "instance", null);
		int code = YayePrefrences.getInstance(context).getRandomNumber();
		assertTrue(code >= 100000 && code <= 999999);
		assertEquals(code, YayePrefrences.getInstance(context).getRandomNumber());
		ReflectionHelpers.setStaticField(YayePrefrences.class, "instance", null);
		assertEquals(code, YayePrefrences.getInstance(context).getRandomNumber());
	}
}
