/*
 * Column names and CREATE TABLE text for GROUP_CHAT_TABLE, one row per message keyed by MESSAGEID.
 */
package com.cynolix.yaye.database;

public interface GroupChatTable {
	public static final String MESSAGEID = "MESSAGEID";

	/**
	 * The constant ACTIVITY_ID maps to the column ACTIVITYID, without an underscore.
	 */
	public static final String ACTIVITY_ID = "ACTIVITYID";

	public static final String TIMESTAMP = "TIMESTAMP";

	public static final String TYPE = "TYPE";

	public static final String IS_READ = "IS_READ";

	public static final String GROUP_ID = "GROUP_ID";

	public static final String VIDEO_DOWNLOADED = "VIDEO_DOWNLOADED";

	public static final String IMAGE_DOWNLOADED = "IMAGE_DOWNLOADED";

	public static final String DIRECTION = "DIRECTION";

	public static final String STATUS = "STATUS";

	public static final String FROM_ID = "FROM_ID";
	
	public static final String FROM_LOCAL_NAME = "FROM_LOCAL_NAME";
	
	public static final String FROM_SERVER_NAME = "FROM_SERVER_NAME";

	public static final String BODY = "BODY";

	/**
	 * TIMESTAMP is NOT NULL, so an insert without it fails; IS_READ is INTEGER and starts at 0
	 * when omitted. All other columns are nullable VARCHAR.
	 */
	public static final String CreateTable = "CREATE TABLE "
			+ "GROUP_CHAT_TABLE"
			+ " ("
			+ MESSAGEID
			+ " VARCHAR PRIMARY KEY ,"
			+ ACTIVITY_ID
			+ " VARCHAR ,"
			+ TIMESTAMP
			+ " VARCHAR NOT NULL ,"
			+ TYPE
			+ " VARCHAR ,"
			+ IS_READ
			+ "  INTEGER default 0,"
			+ GROUP_ID
			+ " VARCHAR ,"
			+ VIDEO_DOWNLOADED
			+ " VARCHAR ,"
			+ IMAGE_DOWNLOADED
			+ " VARCHAR ,"
			+ DIRECTION
			+ " VARCHAR ,"
			+ STATUS
			+ " VARCHAR ,"
			+ FROM_ID
			+ " VARCHAR ,"
			+ FROM_LOCAL_NAME
			+ " VARCHAR ,"
			+ FROM_SERVER_NAME
			+ " VARCHAR ,"
			+ BODY
			+ " VARCHAR "
			+ " )";
}
