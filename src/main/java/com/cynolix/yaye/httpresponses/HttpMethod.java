/*
 * run sends GET for GET; any other value takes the POST path.
 */
package com.cynolix.yaye.httpresponses;

public enum HttpMethod{GET,POST}
