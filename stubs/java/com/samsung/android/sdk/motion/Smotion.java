// Stand-in for the Samsung motion SDK (a device feature not available here): this is not a Samsung phone,
// so initialize throws and the caller falls back to its own accelerometer step detector.
package com.samsung.android.sdk.motion;

import android.content.Context;

import com.samsung.android.sdk.SsdkUnsupportedException;

public class Smotion {

	public void initialize(Context context) throws SsdkUnsupportedException {
		throw new SsdkUnsupportedException("This device is not a Samsung device with a sensor hub");
	}
}
