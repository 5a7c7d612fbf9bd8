/*
 * Daily step counts keyed by DATE, with SYC_DONE defaulting to 0 so that new rows count as
 * unsynced.
 */
package com.cynolix.yaye.database;

public interface StepsTable {
    String DATE = "DATE";
    String STEPS_COUNT = "STEPS_COUNT";
    String SYC_DONE = "SYC_DONE";
    String CreateTable = "CREATE TABLE STEPS_TABLE (" + "DATE VARCHAR PRIMARY KEY "
            + ",STEPS_COUNT VARCHAR " + ",SYC_DONE  INTEGER default 0 " + ")";
}
