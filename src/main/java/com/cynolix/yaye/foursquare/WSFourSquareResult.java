package com.cynolix.yaye.foursquare;

/**
 * Answer of Foursquare's v2 venues/search, read with Gson: {"response":{...}}.
 */
public class WSFourSquareResult {

	private Response response;

	public Response getResponse() {
		return response;
	}
}
