/*
 * Status strings stored in the chat table's STATUS column; queries compare against exactly these
 * spellings.
 */
package com.cynolix.yaye.database;

public interface Status {
    String SENDING = "SENDING";
    String SENT = "SENT";
    String RETRY = "RETRY";
    String RECEIVED="RECEIVED";
    String DOWNLOADED="DOWNLOADED";
    String UPLOADED = "UPLOADED";
    String NOT_SENT = "NOT_SENT";

    String NOT_DOWNLOADED="NOT_DOWNLOADED";
    String DOWNLOADEDING="DOWNLOADEDING";

}
