package com.cynolix.yaye;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.os.Looper;

import com.cynolix.yaye.utils.YayePrefrences;
import com.cynolix.yaye.xmpp.XmppConnection;

import java.util.concurrent.Callable;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import yayeserver.YayeServer;

/**
 * Base of the tests that run the app against the server replacement: the
 * server is started once, the app's singletons are made anew for each test's
 * Application, and the device has a home screen (BaseActivity looks it up).
 */
@RunWith(RobolectricTestRunner.class)
public abstract class YayeTestCase {

	protected Application app;

	@Before
	public void startApp() {
		YayeServer.start();
		ReflectionHelpers.setStaticField(YayePrefrences.class, "instance", null);
		ReflectionHelpers.setStaticField(XmppConnection.class, "instance", null);
		app = RuntimeEnvironment.getApplication();
		shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
		Intent home = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_HOME);
		ResolveInfo launcher = new ResolveInfo();
		launcher.activityInfo = new ActivityInfo();
		launcher.activityInfo.packageName = "com.android.launcher";
		launcher.activityInfo.name = "Launcher";
		shadowOf(app.getPackageManager()).addResolveInfoForIntent(home, launcher);
	}

	protected YayePrefrences prefs() {
		return YayePrefrences.getInstance(app);
	}

	/** Idles the main looper until the condition holds, for up to 20 s of background work. */
	protected static void waitFor(String what, Callable<Boolean> condition) {
		long end = System.currentTimeMillis() + 20000;
		try {
			while (System.currentTimeMillis() < end) {
				shadowOf(Looper.getMainLooper()).idle();
				if (condition.call())
					return;
				Thread.sleep(50);
			}
		} catch (Exception e) {
			throw new AssertionError(what, e);
		}
		fail("timed out waiting for " + what);
	}
}
