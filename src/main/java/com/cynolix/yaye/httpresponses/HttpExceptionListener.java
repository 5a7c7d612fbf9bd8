/*
 * Callback pair for failure and success text; HttpCall calls only handleException.
 */
package com.cynolix.yaye.httpresponses;

public interface HttpExceptionListener {
	
	public void handleException(String exception);

	public void handleResponse(String responce);
	
}
