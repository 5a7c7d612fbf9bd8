/*
 * String constants for the activity type key and its food, exercise and program values.
 */
package com.cynolix.yaye.groupchat;

public interface ActivityType {
	 String ACTIVITY_TYPE			= "activityType";
	
	 String FOOD			= "food";	
	 String EXERCISE		= "exercise";	
	 String PROGRAM		= "program";	
}
