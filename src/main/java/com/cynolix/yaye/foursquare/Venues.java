package com.cynolix.yaye.foursquare;

import java.util.List;

/**
 * One venue of Foursquare's venues/search: name, location, categories.
 */
public class Venues {

	private String name;
	private Location location;
	private List<Categories> categories;

	public String getName() {
		return name;
	}

	public Location getLocation() {
		return location;
	}

	public List<Categories> getCategories() {
		return categories;
	}

	/** Distance in meters from the searched point (location.distance). */
	public float getDistance() {
		return location.getDistance();
	}

	/** The venue's street address (location.address), "" when it has none. */
	public String getLoc() {
		return location.getAddress() == null ? "" : location.getAddress();
	}
}
