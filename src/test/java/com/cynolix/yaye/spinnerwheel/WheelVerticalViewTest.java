/*
 * Checks the age wheel end to end. A slow upward drag of three item heights on the age screen
 * moves the wheel's current item from 23 to 26. The screen's change listener then swaps in a new
 * adapter that draws that row highlighted, and the next-screen button saves the matching age and
 * opens the height screen.
 */
package com.cynolix.yaye.spinnerwheel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Color;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.TextView;

import com.cynolix.yaye.R;
import com.cynolix.yaye.YayeTestCase;
import com.cynolix.yaye.setprofile.SetUpMyProfileOldActivity;
import com.cynolix.yaye.setprofile.SetUpMyProfileTallActivity;
import com.cynolix.yaye.utils.Constants;

import org.junit.Test;
import org.robolectric.Robolectric;

public class WheelVerticalViewTest extends YayeTestCase {

	/** Dragging the age wheel up by three rows picks the age three years older; the screen highlights and stores it. */
	@Test
	public void dragChangesTheAgeTheScreenStores() {
		SetUpMyProfileOldActivity activity = Robolectric.buildActivity(SetUpMyProfileOldActivity.class).setup().get();
		// Runs the main looper's queued work, so layout has given the wheel its size and window
		// position before the touch coordinates are read.
		shadowOf(Looper.getMainLooper()).idle();
		AbstractWheel wheel = (AbstractWheel) activity.findViewById(R.id.old_wheel);
		assertEquals(23, wheel.getCurrentItem());
		// Kept by reference so the identity check after the drag can tell that a new adapter
		// replaced it.
		Object adapterBefore = wheel.viewAdapter;

		int[] at = new int[2];
		wheel.getLocationInWindow(at);
		float x = at[0] + wheel.getWidth() / 2f;
		float y = at[1] + wheel.getHeight() / 2f;
		// Three item heights in pixels; moving the finger up by this much moves the wheel three
		// items forward.
		float rows = 3 * wheel.getItemDimension();
		long down = SystemClock.uptimeMillis();
		activity.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x, y, 0));
		for (int i = 1; i <= 10; i++) {
			// Ten moves 50 ms apart, each a tenth of the distance, so at i = 10 the finger is at y
			// - rows after 500 ms.
			activity.dispatchTouchEvent(MotionEvent.obtain(down, down + i * 50, MotionEvent.ACTION_MOVE, x, y - rows * i / 10, 0));
		}
		// the finger rests before it lifts: no fling
		activity.dispatchTouchEvent(MotionEvent.obtain(down, down + 1000, MotionEvent.ACTION_MOVE, x, y - rows, 0));
		activity.dispatchTouchEvent(MotionEvent.obtain(down, down + 1010, MotionEvent.ACTION_UP, x, y - rows, 0));
		// Runs what the drag left queued on the main looper before the current item is read.
		shadowOf(Looper.getMainLooper()).idle();

		assertEquals(26, wheel.getCurrentItem());
		// the screen's listener rebuilt the adapter around the new item, which it shows highlighted
		assertNotSame(adapterBefore, wheel.viewAdapter);
		TextView row = (TextView) wheel.viewAdapter.getItem(26, null, null);
		assertEquals("38", row.getText().toString().trim());
		assertEquals(Color.parseColor("#d11d66"), row.getCurrentTextColor());

		activity.findViewById(R.id.home_learn_more_btn).performClick();
		assertEquals(Constants.SET_POFILE_NAMES.OLD[26], prefs().getAge());
		assertEquals(SetUpMyProfileTallActivity.class.getName(),
				shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
	}
}
