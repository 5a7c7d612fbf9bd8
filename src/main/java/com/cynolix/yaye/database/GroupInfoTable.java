/*
 * Column names and CREATE TABLE text for GROUP_INFO, one row per group_id holding name, admin,
 * data, step values and the latest message reference.
 */
package com.cynolix.yaye.database;

public interface GroupInfoTable {
	public static final String GROUP_ID = "group_id";

	public static final String GROUP_NAME = "group_name";

	public static final String GROUP_ADMIN = "group_admin";

	public static final String GROUP_DATA = "group_data";

	public static final String USER_DATA = "user_data";

	public static final String YAYE_STEPS = "yaye_steps";

	public static final String IMAGE_UPDATE_TIME = "IMAGE_UPDATE_TIME";

	public static final String DOG_STEPS = "dog_steps";

	public static final String LAST_MESSAGE_ID = "last_message_id";
	
	public static final String LAST_MESSAGE_TIME = "last_message_time";

	public static final String GROUP_MEMBERS = "group_members";
	
	/**
	 * last_message_id and last_message_time default to the text '0' rather than null.
	 * IMAGE_UPDATE_TIME is an INTEGER defaulting to 0, with the same column name as in CONTACT and
	 * NAME_TABLE.
	 */
	public static final String CreateTable = "CREATE TABLE "
			+ "GROUP_INFO" + " ("
			+ GROUP_ID + " VARCHAR PRIMARY KEY,"
			+ IMAGE_UPDATE_TIME + " INTEGER DEFAULT 0 ,"
			+ GROUP_NAME + " VARCHAR ,"
			+ GROUP_ADMIN + " VARCHAR ,"
			+ GROUP_DATA + " VARCHAR ,"
			+ USER_DATA + " VARCHAR ,"
			+ YAYE_STEPS + " VARCHAR ,"
			+ DOG_STEPS + " VARCHAR ,"
			+ LAST_MESSAGE_ID + " VARCHAR default '0' ,"
			+ LAST_MESSAGE_TIME + " VARCHAR default '0' ,"
			+ GROUP_MEMBERS + " VARCHAR "
			+ " )";
}
