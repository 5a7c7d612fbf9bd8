/*
 * Column names and CREATE TABLE text for FOOD, one row per foodId, with every column, including
 * times_in_week, stored as VARCHAR.
 */
package com.cynolix.yaye.database;

public interface FoodTable {
	public static final String FOOD_ID = "foodId";

	public static final String NAME = "name";

	public static final String IMAGE = "image";

	public static final String TIMES_IN_WEEK = "times_in_week";
	
	public static final String DESCRIPTION = "description";

	public static final String CreateTable = "CREATE TABLE " + "FOOD"
			+ " (" + FOOD_ID + " VARCHAR PRIMARY KEY," + NAME + " VARCHAR ,"
			+ IMAGE + " VARCHAR ," + TIMES_IN_WEEK + " VARCHAR ," + DESCRIPTION
			+ " VARCHAR )";
}
