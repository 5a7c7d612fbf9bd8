/*
 * A single test drives the app from the registration screen. follow builds, in turn, each activity
 * a screen starts and prints the last one's visible text, so the output reads as a walk through
 * the screens. Preferences are restored from the device file before the first screen and written
 * back after the last, as typed Properties entries.
 */
package com.cynolix.yaye;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.cynolix.yaye.activities.RegisterUserActivity;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Map;
import java.util.Properties;

import org.junit.Test;
import org.robolectric.Robolectric;

/**
 * The app's start in its host, Robolectric (see the README): the server
 * replacement, YayeApplication and the launcher, then the screens the
 * launcher leads to, each printed as the user sees it. With -Dyaye.country
 * and -Dyaye.number the number is typed and the SMS code entered, as a new
 * user does. The device's preferences are kept in the file -Dyaye.device
 * names, so a second run starts as the same (registered) user.
 */
public class Start extends YayeTestCase {

	@Test
	public void start() throws Exception {
		String device = System.getProperty("yaye.device");
		// Runs before the first screen is built, so the app reads the saved user's preferences.
		if (device != null)
			restore(device);
		Activity screen = follow(Robolectric.buildActivity(RegisterUserActivity.class).setup().get());
		String number = System.getProperty("yaye.number");
		// If follow ended on another screen, as it can for a saved registered user, nothing is
		// typed.
		if (screen instanceof RegisterUserActivity && number != null) {
			((TextView) screen.findViewById(R.id.register_user_code)).setText(System.getProperty("yaye.country", "91"));
			((EditText) screen.findViewById(R.id.register_user_phone)).setText(number);
			screen.findViewById(R.id.register_user_next).performClick();
			screen = follow(screen);
			// The server replacement records what it sent; the SMS is there once that text holds
			// ": " followed by the code the app stored.
			waitFor("the SMS code", () -> yayeserver.YayeServer.sent().toString().contains(": " + prefs().getRandomNumber()));
			String code = "" + prefs().getRandomNumber();
			int[] boxes = { R.id.confirm_code_code1, R.id.confirm_code_code2, R.id.confirm_code_code3,
					R.id.confirm_code_code4, R.id.confirm_code_code5, R.id.confirm_code_code6 };
			// One digit goes in each box; the code must have six digits or substring throws.
			for (int i = 0; i < 6; i++)
				((EditText) screen.findViewById(boxes[i])).setText(code.substring(i, i + 1));
			final Activity confirm = screen;
			// peek leaves the started screen in the list, so follow can still build it.
			waitFor("registration", () -> shadowOf(confirm).peekNextStartedActivity() != null);
			screen = follow(screen);
		}
		if (device != null)
			save(device);
	}

	/** Starts each screen the given one starts, prints the last one and returns it. */
	private Activity follow(Activity screen) {
		Intent next;
		// getNextStartedActivity removes the intent it returns, so each screen is built once, and
		// the loop ends at a screen that started nothing.
		while ((next = shadowOf(screen).getNextStartedActivity()) != null) {
			try {
				screen = Robolectric.buildActivity(Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next).setup().get();
			} catch (ClassNotFoundException e) {
				throw new IllegalStateException(e);
			}
		}
		StringBuilder text = new StringBuilder();
		print(screen.getWindow().getDecorView(), text);
		System.out.println("== " + screen.getClass().getSimpleName() + " ==" + text);
		return screen;
	}

	private static void print(View view, StringBuilder text) {
		// A hidden view hides its whole subtree, so returning here also skips its children.
		if (view.getVisibility() != View.VISIBLE)
			return;
		if (view instanceof TextView) {
			TextView textView = (TextView) view;
			// An empty field shows its hint instead; EditText contents are printed in brackets.
			CharSequence shown = textView.getText().length() > 0 ? textView.getText() : textView.getHint();
			if (shown != null && shown.length() > 0)
				text.append("\n  ").append(view instanceof EditText ? "[" + shown + "]" : shown);
		}
		if (view instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
				print(((ViewGroup) view).getChildAt(i), text);
	}

	private void restore(String device) throws IOException {
		Properties saved = new Properties();
		try (FileInputStream in = new FileInputStream(device)) {
			saved.load(in);
		} catch (java.io.FileNotFoundException e) {
			return;
		}
		SharedPreferences.Editor editor = app.getSharedPreferences("YayePrefrences", 0).edit();
		for (String key : saved.stringPropertyNames()) {
			String value = saved.getProperty(key);
			String kind = value.substring(0, 1);
			value = value.substring(2);
			if (kind.equals("B"))
				editor.putBoolean(key, Boolean.parseBoolean(value));
			else if (kind.equals("I"))
				editor.putInt(key, Integer.parseInt(value));
			else if (kind.equals("L"))
				editor.putLong(key, Long.parseLong(value));
			else if (kind.equals("F"))
				editor.putFloat(key, Float.parseFloat(value));
			else
				editor.putString(key, value);
		}
		editor.commit();
	}

	private void save(String device) throws IOException {
		Properties saved = new Properties();
		for (Map.Entry<String, ?> entry : app.getSharedPreferences("YayePrefrences", 0).getAll().entrySet()) {
			Object value = entry.getValue();
			// The kind letter is for restore. A Long 7 is stored as "L:7", and any other type
			// falls to S with its toString.
			String kind = value instanceof Boolean ? "B" : value instanceof Integer ? "I" : value instanceof Long ? "L" : value instanceof Float ? "F" : "S";
			saved.setProperty(entry.getKey(), kind + ":" + value);
		}
		try (FileOutputStream out = new FileOutputStream(device)) {
			saved.store(out, "Yaye's preferences on the Robolectric device");
		}
	}
}
