/*
 * String constants for the group-chat JSON bodies. TYPE is the key naming a message's kind, and
 * the senders in this package put VIDEO, IMAGE, TEXT or WHISTLE under it.
 */
package com.cynolix.yaye.groupchat;

public interface Type {
	public static final String VIDEO = "video";
	public static final String IMAGE = "image";
	public static final String INDIVIDUAL_CHUNK = "INDIVIDUAL_CHUNK";
	public static final String TYPE = "type";
	public static final String TEXT = "text";
	public static final String WHISTLE = "whistle";
	public static final String ACTIVITY = "activity";
	public static final String FIVE_FOODS = "fiveFoods";
	public static final String NOTIFICATION = "notification";
}
