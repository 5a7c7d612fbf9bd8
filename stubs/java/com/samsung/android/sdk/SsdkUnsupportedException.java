// Stand-in for the Samsung mobile SDK (a device feature not available here): what initialize throws on a device
// without Samsung's sensor hub.
package com.samsung.android.sdk;

public class SsdkUnsupportedException extends Exception {

	public SsdkUnsupportedException(String message) {
		super(message);
	}
}
