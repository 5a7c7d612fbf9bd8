package com.cynolix.yaye.foursquare;

import java.util.ArrayList;
import java.util.List;

/**
 * "response" of Foursquare's venues/search: {"venues":[...]}.
 */
public class Response {

	private List<Venues> venues = new ArrayList<Venues>();

	public List<Venues> getVenues() {
		return venues;
	}
}
