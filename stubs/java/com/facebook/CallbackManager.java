// Stand-in for the Facebook Android SDK (a sign-in service not available here): no Facebook screen is ever opened, so no activity result is Facebook's.
package com.facebook;

import android.content.Intent;

public interface CallbackManager {

	boolean onActivityResult(int requestCode, int resultCode, Intent data);

	class Factory {
		public static CallbackManager create() {
			return new CallbackManager() {
				@Override
				public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
					return false;
				}
			};
		}
	}
}
