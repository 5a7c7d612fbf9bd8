/*
 * Column names and CREATE TABLE text for CONTACT, the table UpdateContacts fills from the device
 * contacts. Rows are keyed by the normalized number in CONTACTS_NUMBER, the device contact id goes
 * in CONTACTID, and JID, nickname and image time are filled from the server reply.
 */
package com.cynolix.yaye.database;

public interface ContactTable {
	public static final String CONTACTS_NUMBER_OR = "CONTACTS_NUMBER_OR";

	public static final String STATUS = "STATUS";
	
	public static final String CONTACTS_NUMBER = "CONTACTS_NUMBER";

	public static final String CONTACTS_NAME = "CONTACTS_NAME";

	public static final String TYPE = "TYPE";

	public static final String VERSION = "VERSION";

	public static final String ID = "ID";

	public static final String TAG = "TAG";

	/**
	 * The constant CREATE_TIME names the column ZTIMESTAMP; queries must use the constant.
	 */
	public static final String CREATE_TIME = "ZTIMESTAMP";

	public static final String CONTACTID = "CONTACTID";

	public static final String AVAILABILITY = "AVAILABILITY";

	public static final String NICK_NAME = "NICK_NAME";

	public static final String BLOCKED = "BLOCKED";

	public static final String JID = "JID";

	public static final String IMAGE_UPDATE_TIME = "IMAGE_UPDATE_TIME";

	public static final String ISYAYE = "ISYAYE";

	/**
	 * Inserting a number that already exists violates the primary key, which is why UpdateContacts
	 * checks first. ISYAYE and BLOCKED default to 'N', IMAGE_UPDATE_TIME to 0, and CONTACTS_NAME
	 * compares ignoring ASCII case.
	 */
	public static final String CreateTable = "CREATE TABLE " + "CONTACT"
			+ " (" + CONTACTS_NUMBER + " VARCHAR PRIMARY KEY,"
				+ CONTACTS_NUMBER_OR 
				+ " VARCHAR," + IMAGE_UPDATE_TIME + " INTEGER DEFAULT 0 ,"
				+ CONTACTS_NAME + " VARCHAR COLLATE NOCASE,"
				+ ISYAYE + " VARCHAR DEFAULT 'N' ,"
				+ TYPE + " VARCHAR,"
				+ VERSION + " VARCHAR," + CREATE_TIME + " VARCHAR," + ID
				+ " VARCHAR," + TAG + " VARCHAR," + CONTACTID + " VARCHAR,"
				+ AVAILABILITY + " VARCHAR,"
				+ STATUS + " VARCHAR,"
				+ NICK_NAME + " VARCHAR," + BLOCKED
				+ " VARCHAR DEFAULT 'N',"
				+ JID + " VARCHAR" + " )";
}
