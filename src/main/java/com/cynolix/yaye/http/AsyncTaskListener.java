/*
 * Callbacks for a task's response body or its error, tagged with pageId.
 */
package com.cynolix.yaye.http;

public interface AsyncTaskListener {
    void onHttpResponse(String response, int pageId);
	
    void onError(String error, int pageId);
}
