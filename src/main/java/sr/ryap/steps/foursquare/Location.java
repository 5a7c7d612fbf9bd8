package sr.ryap.steps.foursquare;

import java.io.Serializable;

/**
 * One location sample (latitude, longitude) of a timeline entry.
 */
public class Location implements Serializable {

	/**
	 * A fixed UID keeps stored samples readable while the fields stay compatible.
	 */
	private static final long serialVersionUID = 1L;

	private double lat;
	private double lng;

	public double getLat() {
		return lat;
	}

	public void setLat(double lat) {
		this.lat = lat;
	}

	public double getLng() {
		return lng;
	}

	public void setLng(double lng) {
		this.lng = lng;
	}
}
