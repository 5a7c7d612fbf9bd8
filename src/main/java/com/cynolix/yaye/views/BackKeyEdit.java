package com.cynolix.yaye.views;

import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputConnection;
import android.view.inputmethod.InputConnectionWrapper;
import android.widget.EditText;

/**
 * One-digit box of the confirm-code screens: backspace on an empty box broadcasts BACK_KEY_EVENT,
 * so the screen clears the previous box and moves there. A box with a digit just loses it.
 */
public class BackKeyEdit extends EditText {

	public BackKeyEdit(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Only an empty box broadcasts. With a digit in it, the default handling below just
		// deletes the digit.
		if (keyCode == KeyEvent.KEYCODE_DEL && length() == 0) {
			getContext().sendBroadcast(new Intent("BACK_KEY_EVENT"));
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public InputConnection onCreateInputConnection(EditorInfo outAttrs) {
		return new BackKeyInputConnection(super.onCreateInputConnection(outAttrs));
	}

	/**
	 * Soft keyboards delete through the input connection: one character back is turned into a DEL key press.
	 */
	private class BackKeyInputConnection extends InputConnectionWrapper {

		BackKeyInputConnection(InputConnection target) {
			// true lets the wrapped connection be replaced later through setTarget.
			super(target, true);
		}

		@Override
		public boolean deleteSurroundingText(int beforeLength, int afterLength) {
			// Only a single backspace becomes a DEL key press. Word or selection deletes pass
			// through unchanged, so they never broadcast.
			if (beforeLength == 1 && afterLength == 0) {
				// Returns true only when both the down and the up event were delivered.
				return sendKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DEL))
						&& sendKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_DEL));
			}
			return super.deleteSurroundingText(beforeLength, afterLength);
		}
	}
}
