/*
 * Column names and CREATE TABLE text for ACTIVITY_INFO, one row per activity_id; time_spent is the
 * only INTEGER column, all others are VARCHAR.
 */
package com.cynolix.yaye.database;

public interface ActivityInfoTable {
	String ACTIVITY_ID = "activity_id";

	String ACTIVITY_TYPE = "activity_type";

	String JID = "jid";

	String FOOD_ID = "foodId";

	String ACTIVITY_TIME = "activity_time";

	String TIME_SPENT = "time_spent";

	String CAPTION = "caption";

	String NAME = "name";

	String DIRECTION = "DIRECTION";

	String ACTIVITY_DATA = "activity_data";

	String HAVE_IMAGE = "haveImage";

	/**
	 * FOOD_ID uses the same column text "foodId" as FoodTable.FOOD_ID.
	 */
	String CreateTable = "CREATE TABLE " + "ACTIVITY_INFO" + " (" + ACTIVITY_ID
			+ " VARCHAR PRIMARY KEY," + ACTIVITY_TYPE + " VARCHAR ," + JID + " VARCHAR ," + FOOD_ID
			+ " VARCHAR ," + ACTIVITY_TIME + " VARCHAR ," + TIME_SPENT
			+ " INTEGER ," + CAPTION + " VARCHAR ," + NAME
			+ " VARCHAR ," + DIRECTION + " VARCHAR ," + ACTIVITY_DATA
			+ " VARCHAR ," + HAVE_IMAGE + " VARCHAR "
			+ " )";
}
