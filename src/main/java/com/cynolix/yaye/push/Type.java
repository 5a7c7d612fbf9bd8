/*
 * Gathers case-sensitive string constants. As interface fields they are implicitly public, static
 * and final, so code can reference them as Type.NAME or implement the interface to use them
 * unqualified.
 */
package com.cynolix.yaye.push;

public interface Type
{

	String MESSAGE="message";
	String NEW_PROGRAM_GROUP="new_program_group";
	String USER_ADDED="userAdded";
	String USER_EXIT="exitGroup";
	String USER_DELETED="userDeleted";
	String USER_IMAGE_CHANGE="UserImageChange";
	String INDIVIDUAL_CHUNK = "individualChunk";
	String GROUP_CHUNK = "groupChunk";
	String GROUP_IMAGE_CHANGE = "groupImageChange";
	/**
	 * Constants here mix naming styles; refer to each exactly as declared, for example
	 * Type.changeNumber or Type.GroupGoalCompleted.
	 */
	String changeNumber = "changeNumber";
	String GROUP_NAME_CHANGE = "groupNameChange";
	String OFFLINE_PUSH = "offlinePushNotification";
	String GroupGoalCompleted = "groupGoalCompleted";
	String GroupFoodGoalCompleted = "groupFoodGoalCompleted";
	String GroupExerciseGoalCompleted = "groupExerciseGoalCompleted";
	String FOOD_CHHALENGE="food_challenge";
	String MEMBER_ADDED="groupMemberAdded";
	String MEMBER_REMOVED="groupMemberRemoved";
	String VOY="voy";
	String VOY_IMAGE="voy_image";
	String EXERCISE_GOALS_COMPLETED="uExGoalCompleted";
	String FOOD_GOALS_COMPLETED="uFoodGoalCompleted";
	String GROUP_INVITE = "groupInvite";
	String KICKED = "kicked";
}
