// Stand-in for the Facebook Android SDK (a sign-in service not available here): the answer to a graph request; Facebook is not reachable here, so a response has no connection and no data.
package com.facebook;

import java.net.HttpURLConnection;

public class GraphResponse {

	private final HttpURLConnection connection;

	GraphResponse(HttpURLConnection connection) {
		this.connection = connection;
	}

	public HttpURLConnection getConnection() {
		return connection;
	}
}
