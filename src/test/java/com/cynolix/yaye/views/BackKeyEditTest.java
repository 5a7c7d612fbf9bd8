/*
 * Checks the code boxes' backspace handling. With digits in the first two boxes and focus moved on
 * to the empty third, one delete key press empties the second box and puts focus there, while the
 * first box keeps its digit.
 */
package com.cynolix.yaye.views;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.KeyEvent;
import android.widget.EditText;

import com.cynolix.yaye.R;
import com.cynolix.yaye.YayeTestCase;
import com.cynolix.yaye.activities.ConfirmCodeActivity;

import org.junit.Test;
import org.robolectric.Robolectric;

public class BackKeyEditTest extends YayeTestCase {

	/** Backspace in the empty third code box clears the second one and moves there; the first digit stays. */
	@Test
	public void backspaceOnEmptyBoxGoesBackOneBox() {
		// Stored before the activity is built, so it is already in place when setup creates the
		// screen.
		prefs().setSmsVerifing(true);
		ConfirmCodeActivity activity = Robolectric.buildActivity(ConfirmCodeActivity.class).setup().get();
		EditText code1 = (EditText) activity.findViewById(R.id.confirm_code_code1);
		EditText code2 = (EditText) activity.findViewById(R.id.confirm_code_code2);
		EditText code3 = (EditText) activity.findViewById(R.id.confirm_code_code3);
		code1.setText("4");
		code2.setText("7");
		// Filling a box moves focus on, so after two digits the third box holds it.
		assertTrue(code3.hasFocus());

		activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DEL));
		// The down and up events together make one full key press.
		activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_DEL));
		shadowOf(Looper.getMainLooper()).idle();

		assertEquals("", code2.getText().toString());
		assertTrue(code2.hasFocus());
		assertEquals("4", code1.getText().toString());
	}
}
