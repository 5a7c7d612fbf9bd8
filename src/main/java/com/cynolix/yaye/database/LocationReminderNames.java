/*
 * Column names and CREATE TABLE text for LOCATION_REMINDERS, one row per ACTIVITY_ID with NAME,
 * LAT and LNG as VARCHAR; SELECTED is an INTEGER that defaults to 1.
 */
package com.cynolix.yaye.database;

public interface LocationReminderNames {
	public static final String ACTIVITY_ID = "ACTIVITY_ID";

	public static final String NAME = "NAME";

	public static final String LAT = "LAT";

	public static final String LNG = "LNG";

	public static final String SELECTED = "SELECTED";

	public static final String TIME = "TIME";

	public static final String CreateTable = "CREATE TABLE " + "LOCATION_REMINDERS" + " ("
			+ ACTIVITY_ID + " VARCHAR PRIMARY KEY ," + NAME + " VARCHAR ,"
			+ LAT + " VARCHAR ," + LNG + " VARCHAR ," + SELECTED
			+ " INTEGER default 1 ," + TIME + " VARCHAR )";
}
