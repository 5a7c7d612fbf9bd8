// Stand-in for the Samsung motion SDK's pedometer (a device feature not available here): Smotion never
// initializes here, so a pedometer cannot be made.
package com.samsung.android.sdk.motion;

import android.os.Looper;

public class SmotionPedometer {

	public SmotionPedometer(Looper looper, Smotion motion) {
		throw new IllegalStateException("Smotion is not initialized");
	}

	public void start(ChangeListener listener) {
	}

	public void stop() {
	}

	public interface ChangeListener {
		void onChanged(Info info);
	}

	public static abstract class Info {
		public abstract long getCount(int type);
	}
}
