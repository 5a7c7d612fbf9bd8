/*
 * CREATE TABLE text for MEMBER_JOINED, one column whose primary key rejects duplicate occupent
 * values.
 */
package com.cynolix.yaye.database;

public interface MemberJoinedTable {
	public static final String OCCUPENT = "occupent";
	
	public static final String CreateTable = "CREATE TABLE "
			+ "MEMBER_JOINED" + " (" + OCCUPENT + " VARCHAR PRIMARY KEY)";
}
