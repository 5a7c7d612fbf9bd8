/*
 * Receives a call's outcome; HttpCall passes the whole response body, as one String, to
 * handleResponse.
 */
package com.cynolix.yaye.httpresponses;

import org.apache.http.params.HttpParams;

/**
 * Listens for Http responses
 */
public interface HttpResponseListener{

    void handleResponse(String response);

    void handleException(String exception);

    void handleResponseHeaders(HttpParams responseHeaders);

}
