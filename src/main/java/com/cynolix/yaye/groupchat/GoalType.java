/*
 * String constants for the goal type key and its week and month values.
 */
package com.cynolix.yaye.groupchat;

public interface GoalType {
	 String GOAL_TYPE			= "goalType";
	
	 String WEEK			= "week";	
	 String MONTH		= "month";	
}
