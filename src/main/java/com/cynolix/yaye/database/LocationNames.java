/*
 * CREATE TABLE text for LOCATION_NAMES; rows get an auto-incrementing _ID key, so the same name
 * may be stored more than once.
 */
package com.cynolix.yaye.database;

public interface LocationNames {
	public static final String NAME = "NAME";

	public static final String LAT = "LAT";

	public static final String LNG = "LNG";

	public static final String TIME = "TIME";

	public static final String CreateTable = "CREATE TABLE " + "LOCATION_NAMES" + " (_ID INTEGER PRIMARY KEY AUTOINCREMENT ,"
			+ NAME + " VARCHAR ," + LAT + " VARCHAR ," + LNG
			+ " VARCHAR ," + TIME + " VARCHAR )";
}
