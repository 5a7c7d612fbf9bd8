/*
 * Defines the recent-locations table, where every column is VARCHAR under an auto-incrementing
 * _ID, and names each of its columns.
 */
package com.cynolix.yaye.database;

public interface RecentLocation {
    String CreateTable = "CREATE TABLE RECENT_LOCATION (_ID INTEGER PRIMARY KEY AUTOINCREMENT " +
            ",NAME VARCHAR " +
            ",URL VARCHAR " +
            ",LAT VARCHAR " +
            ",LNG VARCHAR " +
            ",TIME VARCHAR " +
            ")";
    String NAME = "NAME";
    String URL = "URL";
    String LAT = "LAT";
    String LNG = "LNG";
    String TIME = "TIME";
}
