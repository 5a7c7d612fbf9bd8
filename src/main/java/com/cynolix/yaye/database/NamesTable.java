/*
 * Column names and CREATE TABLE text for NAME_TABLE, one name per userId, with IMAGE_UPDATE_TIME
 * defaulting to 0.
 */
package com.cynolix.yaye.database;

public interface NamesTable {
	public static final String USERID = "userId";

	public static final String NAME = "name";

	public static final String IMAGE_UPDATE_TIME = "IMAGE_UPDATE_TIME";

	public static final String CreateTable = "CREATE TABLE "
			+ "NAME_TABLE" + " (" + USERID + " VARCHAR PRIMARY KEY,"
			+ IMAGE_UPDATE_TIME + " INTEGER DEFAULT 0  ," + NAME
			+ " VARCHAR" + " )";

}
