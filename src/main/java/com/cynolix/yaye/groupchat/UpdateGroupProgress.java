/*
 * Single-method callback interface; implementers supply getGroupGoals(), which takes no arguments
 * and returns nothing.
 */
package com.cynolix.yaye.groupchat;

public interface UpdateGroupProgress {
	void getGroupGoals();
}
