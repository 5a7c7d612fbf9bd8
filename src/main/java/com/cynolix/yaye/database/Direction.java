/*
 * String tags marking the direction or kind of a stored item. Each value equals its constant's
 * name except TOINDIVIDUAL_CHUNK.
 */
package com.cynolix.yaye.database;

public interface Direction {
	public static final String TO = "TO";

	public static final String FROM = "FROM";

	public static final String TOEXERCISE_COMPLETED = "TOEXERCISE_COMPLETED";

	public static final String ToGROUPEXERCESE_COMPLETED = "ToGROUPEXERCESE_COMPLETED";

	public static final String TOFOODGOALS_COMPLETED = "TOFOODGOALS_COMPLETED";

	public static final String FIVE_FOODS = "FIVE_FOODS";

	/**
	 * Stored value is "TOINVALIDATE_CHUNK", so compare against the constant, not its name.
	 */
	public static final String TOINDIVIDUAL_CHUNK = "TOINVALIDATE_CHUNK";

	/**
	 * Group chunk
	 */
	public static final String TOGROUP_CHUNK = "TOGROUP_CHUNK";

	/**
	 * Notification message
	 */
	public static final String NOTIFICATION = "NOTIFICATION";

	public static final String VOY_TYPE_MID_WEEK = "VOY_TYPE_MID_WEEK";

	public static final String VOY_TYPE_ENROLL = "VOY_TYPE_ENROLL";

	public static final String VOY = "VOY";

	/**
	 * Image type
	 */
	public static final String VOY_IMAGE = "VOY_IMAGE";
}
