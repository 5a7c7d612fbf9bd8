/*
 * Four request-kind constants, separate from the HttpMethod that HttpCall dispatches on.
 */
package com.cynolix.yaye.httpresponses;

public enum HttpMethodType {
    HTTP_GET, HTTP_POST, HTTP_PUT, FILE_POST;
}
