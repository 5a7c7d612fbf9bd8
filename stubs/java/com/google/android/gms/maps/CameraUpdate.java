// Stand-in for Google Play services (needs the Play services app of a device, not available here): a camera move of a map.
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;

public final class CameraUpdate {

	CameraUpdate(CameraPosition position) {
	}
}
