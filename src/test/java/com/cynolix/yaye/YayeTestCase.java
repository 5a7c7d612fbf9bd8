package com.cynolix.yaye;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.content.pm.Signature;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Looper;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.MediaStore;
import android.widget.EditText;

import com.cynolix.yaye.activities.ConfirmCodeActivity;
import com.cynolix.yaye.database.DataBase;
import com.cynolix.yaye.utils.Urls;
import com.cynolix.yaye.utils.WorkQueue;
import com.cynolix.yaye.utils.YayePrefrences;
import com.cynolix.yaye.views.YayeImageCamera;
import com.cynolix.yaye.xmpp.XmppConnection;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicBoolean;

import fensalix.CropImage;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.entity.ContentType;
import org.apache.http.entity.StringEntity;
import org.apache.http.entity.mime.HttpMultipartMode;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.StringBody;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.jivesoftware.smack.SmackConfiguration;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.junit.runners.model.FrameworkMethod;
import org.junit.runners.model.InitializationError;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.internal.bytecode.InstrumentationConfiguration;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.util.ReflectionHelpers;

import yayeserver.YayeServer;

/**
 * Base of the tests that run the app against the server replacement: the
 * server is started once, the app's singletons are made anew for each test's
 * Application, and the device has a home screen (BaseActivity looks it up).
 */
@RunWith(YayeTestCase.Runner.class)
public abstract class YayeTestCase {

	/**
	 * Robolectric's runner, leaving the server replacement to the JVM's class loader: a test class with its own
	 * @Config or @GraphicsMode runs in a sandbox of its own, and every sandbox must see the one server state.
	 */
	public static class Runner extends RobolectricTestRunner {
		public Runner(Class<?> testClass) throws InitializationError {
			super(testClass);
		}

		@Override
		protected InstrumentationConfiguration createClassLoaderConfig(FrameworkMethod method) {
			// The trailing dot keeps this to the yayeserver package and its subpackages.
			return new InstrumentationConfiguration.Builder(super.createClassLoaderConfig(method)).doNotAcquirePackage("yayeserver.")
					.build();
		}
	}

	protected Application app;

	@Before
	public void startApp() {
		YayeServer.start();
		// a loaded test machine may answer XMPP slower than Smack's default 5 s wait
		SmackConfiguration.setPacketReplyTimeout(20000);
		// Clearing the singletons before anything calls getInstance makes them anew for this
		// test's Application. Otherwise they would hold the last test's context and connection.
		ReflectionHelpers.setStaticField(YayePrefrences.class, "instance", null);
		ReflectionHelpers.setStaticField(XmppConnection.class, "instance", null);
		app = RuntimeEnvironment.getApplication();
		// Lets the app's READ_PHONE_STATE checks pass.
		shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
		Intent home = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_HOME);
		ResolveInfo launcher = new ResolveInfo();
		launcher.activityInfo = new ActivityInfo();
		launcher.activityInfo.packageName = "com.android.launcher";
		launcher.activityInfo.name = "Launcher";
		// Without a resolved home intent, BaseActivity's lookup of the home screen finds nothing.
		shadowOf(app.getPackageManager()).addResolveInfoForIntent(home, launcher);
		// an installed app is signed (SetProfile logs the signature's hash)
		shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).signatures = new Signature[] { new Signature("0123") };
	}

	protected YayePrefrences prefs() {
		return YayePrefrences.getInstance(app);
	}

	/**
	 * Registers <countryCode><number> as a new user does once the SMS code has come: the code typed into
	 * ConfirmCodeActivity (POST type=add, the code being the XMPP password), its background work done (contacts
	 * loaded from the phone's Contacts provider, see addPhoneContact), then logged in to the chat server as
	 * MessageReceiver does. Returns the screen ConfirmCodeActivity starts next (SetProfile when invited, else
	 * SetProfileAdmin).
	 */
	protected Intent registerUser(String countryCode, String number) {
		// These are the preferences ConfirmCodeActivity finds once the SMS has been asked for.
		prefs().setCountryCode(countryCode);
		prefs().setMobileNumber(number);
		prefs().setSmsVerifing(true);
		ConfirmCodeActivity confirm = Robolectric.buildActivity(ConfirmCodeActivity.class).setup().get();
		// The code the app generated and stored. Typing it in means it must have at least 6
		// digits.
		String code = "" + prefs().getRandomNumber();
		int[] boxes = { R.id.confirm_code_code1, R.id.confirm_code_code2, R.id.confirm_code_code3, R.id.confirm_code_code4,
				R.id.confirm_code_code5, R.id.confirm_code_code6 };
		for (int i = 0; i < 6; i++)
			((EditText) confirm.findViewById(boxes[i])).setText(code.substring(i, i + 1));
		// Both must hold: the next screen started and the registered flag set.
		waitFor("registration", () -> shadowOf(confirm).peekNextStartedActivity() != null && prefs().isRegistered());
		// Contacts are loaded on the WorkQueue. Waiting here means they are in place before login.
		waitForWorkQueue();
		XmppConnection.getInstance().connectAndLogin(app);
		assertTrue("logged in", XmppConnection.getInstance().getConnection().isAuthenticated());
		// Takes the intent off both started lists, so a later startedBy on this screen does not
		// see it.
		return nextStartedForResult(confirm).intent;
	}

	/** Registers the user <countryCode><number> of another phone with the server, as that phone's app does. */
	protected static void registerOtherPhone(String countryCode, String number) {
		// The user name is country code and number joined, e.g. "91" + "9800001214" gives
		// "919800001214". The password is fixed, and the empty searchUser matches no contacts.
		postJson(Urls.REGISTER, "{\"type\":\"add\",\"username\":\"" + countryCode + number + "\",\"password\":\"123456\",\"mobileNumber\":\""
				+ number + "\",\"searchUser\":[]}");
	}

	/** POSTs a JSON body as the app's PostCall does (to another phone's or a set-up's ends); returns the answer */
	protected static String postJson(String url, String json) {
		HttpPost post = new HttpPost(url);
		post.setEntity(new StringEntity(json, ContentType.APPLICATION_JSON));
		return execute(post);
	}

	/** POSTs text parts (name, value, name, value...) as a multipart form, as the app's uploads do; returns the answer */
	protected static String postMultipart(String url, String... parts) {
		MultipartEntity entity = new MultipartEntity(HttpMultipartMode.BROWSER_COMPATIBLE);
		try {
			// Parts go in name/value pairs. An odd count throws ArrayIndexOutOfBoundsException.
			for (int i = 0; i < parts.length; i += 2)
				entity.addPart(parts[i], new StringBody(parts[i + 1], StandardCharsets.UTF_8));
		} catch (IOException e) {
			// The IOException is turned into an AssertionError, so callers need not declare it.
			throw new AssertionError(e);
		}
		HttpPost post = new HttpPost(url);
		post.setEntity(entity);
		return execute(post);
	}

	private static String execute(HttpUriRequest request) {
		try {
			HttpResponse response = new DefaultHttpClient().execute(request);
			// Any status other than 200 fails the test.
			assertEquals(200, response.getStatusLine().getStatusCode());
			return EntityUtils.toString(response.getEntity());
		} catch (IOException e) {
			throw new AssertionError(e);
		}
	}

	/** Adds a phone number to the device's contacts, as the Contacts provider gives them (its Phone rows). */
	protected void addPhoneContact(String name, String number) {
		// Made on first use and registered under the Contacts authority. The field belongs to the
		// test instance, so each test starts with no contacts.
		if (contacts == null)
			contacts = Robolectric.buildContentProvider(PhoneContacts.class).create(ContactsContract.AUTHORITY).get();
		Map<String, Object> row = new HashMap<>();
		// _ID and CONTACT_ID count from 1 in the order added, so every number is its own contact.
		row.put(Phone._ID, contacts.rows.size() + 1);
		row.put(Phone.CONTACT_ID, contacts.rows.size() + 1);
		row.put(Phone.DISPLAY_NAME_PRIMARY, name);
		row.put(Phone.DISPLAY_NAME, name);
		row.put(Phone.NUMBER, number);
		row.put(Phone.TYPE, Phone.TYPE_MOBILE);
		row.put(Phone.LABEL, null);
		row.put(ContactsContract.RawContacts.VERSION, 1);
		contacts.rows.add(row);
	}

	private PhoneContacts contacts;

	private static class PhoneContacts extends ContentProvider {
		final List<Map<String, Object>> rows = new ArrayList<>();

		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
			// Selection, arguments and sort order are ignored: every query returns all rows in the
			// order added. With no projection, the columns are the first row's keys. With no rows,
			// there is one _ID column, so the cursor still has a column.
			String[] columns = projection != null ? projection : rows.isEmpty() ? new String[] { Phone._ID } : rows.get(0).keySet().toArray(new String[0]);
			MatrixCursor cursor = new MatrixCursor(columns);
			for (Map<String, Object> row : rows) {
				Object[] values = new Object[columns.length];
				for (int i = 0; i < columns.length; i++)
					values[i] = row.get(columns[i]);
				cursor.addRow(values);
			}
			return cursor;
		}

		@Override
		public boolean onCreate() {
			// true tells the system the provider loaded.
			return true;
		}

		@Override
		public String getType(Uri uri) {
			return null;
		}

		@Override
		public Uri insert(Uri uri, ContentValues values) {
			return null;
		}

		@Override
		public int delete(Uri uri, String selection, String[] selectionArgs) {
			return 0;
		}

		@Override
		public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
			return 0;
		}
	}

	/**
	 * The user takes a photo after the screen opened the camera screen (YayeImageCamera) for a result: "Take photo",
	 * the camera app writes a small PNG picture, and the crop screen (CropImage) when the screen opens it next.
	 */
	protected void takePhoto(Activity screen) throws IOException {
		// The media store must be installed before the camera intent is built.
		useMediaStore();
		IntentForResult toCamera = nextStartedForResult(screen);
		YayeImageCamera camera = Robolectric.buildActivity(YayeImageCamera.class, toCamera.intent).setup().get();
		// Item 0 is "Take photo".
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		IntentForResult toCameraApp = nextStartedForResult(camera);
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, toCameraApp.intent.getAction());
		try (FileOutputStream picture = new FileOutputStream(((Uri) toCameraApp.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath())) {
			picture.write(PNG);
		}
		// Robolectric does not hand results back. The camera app's result goes to the camera
		// screen, and the camera screen's result goes to the calling screen.
		shadowOf(camera).receiveResult(toCameraApp.intent, Activity.RESULT_OK, null);
		shadowOf(screen).receiveResult(toCamera.intent, shadowOf(camera).getResultCode(), shadowOf(camera).getResultIntent());
		// Peeked, not taken, so that a screen other than CropImage stays on the list for the test.
		IntentForResult toCrop = shadowOf(screen).peekNextStartedActivityForResult();
		if (toCrop != null && toCrop.intent.getComponent().getClassName().equals(CropImage.class.getName())) {
			nextStartedForResult(screen);
			CropImage crop = Robolectric.buildActivity(CropImage.class, toCrop.intent).setup().get();
			shadowOf(screen).receiveResult(toCrop.intent, shadowOf(crop).getResultCode(), shadowOf(crop).getResultIntent());
		}
	}

	/** The screen started last (for a result or not), taken off both of Robolectric's lists of started screens */
	protected static IntentForResult nextStartedForResult(Activity screen) {
		// A screen started for a result is recorded on both lists. Taking it off only one would
		// leave it for a later getNextStartedActivity.
		shadowOf(screen).getNextStartedActivity();
		return shadowOf(screen).getNextStartedActivityForResult();
	}

	/** An 8x8 PNG picture */
	protected static final byte[] PNG = Base64.getDecoder()
			.decode("iVBORw0KGgoAAAANSUhEUgAAAAgAAAAICAIAAABLbSncAAAAEUlEQVR4nGN4KZeMFTEMLQkAflVagSix79kAAAAASUVORK5CYII=");

	private MediaStoreScanner mediaStore;

	/** Installs the device's media store (MediaStoreScanner) that the camera intent needs. */
	protected void useMediaStore() {
		// Made once per test, on first use.
		if (mediaStore == null)
			mediaStore = Robolectric.buildContentProvider(MediaStoreScanner.class).create(MediaStore.AUTHORITY).get();
	}

	/**
	 * The device's media store as far as a camera intent needs it: an app targeting SDK < 30 has the file:// output of
	 * ACTION_IMAGE_CAPTURE scanned into the media store (Intent.migrateExtraStreamToClipData); here the scan answers
	 * the file's own Uri.
	 */
	private static class MediaStoreScanner extends PhoneContacts {
		@Override
		public Bundle call(String method, String arg, Bundle extras) {
			Bundle out = new Bundle();
			out.putParcelable(Intent.EXTRA_STREAM, Uri.fromFile(new File(arg)));
			return out;
		}
	}

	/**
	 * A group this phone's user made, as SubmitGroupInfo leaves it: on the server (its type=groupInfo request, which
	 * prints the members' invitation pushes) and in the phone's GROUP_INFO table, this user its admin. Members are
	 * user names (country code and number) registered with the server.
	 */
	protected void myGroup(String groupId, String name, String... members) {
		String myJid = prefs().getCountryCode() + prefs().getMobileNumber() + "@chat.example/yaye";
		JSONArray jids = new JSONArray();
		for (String member : members)
			jids.put(member + "@chat.example");
		jids.put(myJid);
		// The group's JID is groupId + "@conference.chat.example".
		postMultipart(Urls.FILE_UPLOAD, "type", "groupInfo", "groupJid", groupId + "@conference.chat.example", "groupName", name,
				"members", jids.toString(), "membersInvited", "[]", "admin", myJid);
		ContentValues group = new ContentValues();
		group.put("group_id", groupId);
		group.put("group_name", name);
		group.put("group_members", jids.toString());
		group.put("last_message_id", "" + System.currentTimeMillis());
		group.put("last_message_time", "" + System.currentTimeMillis());
		group.put("group_admin", myJid);
		new DataBase(app).Insert("GROUP_INFO", group);
	}

	/**
	 * Delivers a broadcast to the receivers the app's manifest declares for it, as the system does (Robolectric
	 * delivers only to receivers registered at run time); returns how many got it.
	 */
	protected int deliverToManifestReceivers(Intent intent) {
		List<ResolveInfo> receivers = app.getPackageManager().queryBroadcastReceivers(intent, 0);
		for (ResolveInfo receiver : receivers)
			try {
				((BroadcastReceiver) Class.forName(receiver.activityInfo.name).getConstructor().newInstance()).onReceive(app, intent);
			} catch (ReflectiveOperationException e) {
				throw new AssertionError(e);
			}
		// Runs the work the receivers posted to the main thread. If no receiver matches, this
		// returns 0.
		shadowOf(Looper.getMainLooper()).idle();
		return receivers.size();
	}

	/** Builds and shows the screen the given one started last, which must be of the given class. */
	protected static <T extends Activity> T startedBy(Activity from, Class<T> screen) {
		IntentForResult started = nextStartedForResult(from);
		assertNotNull(screen.getSimpleName() + " started", started);
		Intent intent = started.intent;
		// Only this exact class passes. A subclass fails.
		assertEquals(screen.getName(), intent.getComponent().getClassName());
		return Robolectric.buildActivity(screen, intent).setup().get();
	}

	/** Waits until the app's WorkQueue has run every task given to it so far. */
	protected static void waitForWorkQueue() {
		AtomicBoolean done = new AtomicBoolean();
		// The marker task runs after the earlier ones only if the queue runs tasks in the order
		// given.
		WorkQueue.getInstance().execute(() -> done.set(true));
		waitFor("the work queue", done::get);
	}

	/** Idles the main looper until the condition holds, for up to 20 s of background work. */
	protected static void waitFor(String what, Callable<Boolean> condition) {
		// Polls every 50 ms until 20000 ms have passed, about 400 checks at most.
		long end = System.currentTimeMillis() + 20000;
		try {
			while (System.currentTimeMillis() < end) {
				// Runs the main-thread work posted by background threads before each check.
				shadowOf(Looper.getMainLooper()).idle();
				if (condition.call())
					return;
				Thread.sleep(50);
			}
		} catch (Exception e) {
			// An exception from the condition or the sleep fails at once, with what as its
			// message.
			throw new AssertionError(what, e);
		}
		fail("timed out waiting for " + what);
	}
}
