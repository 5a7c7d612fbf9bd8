/*
 * Holds the pending goal requests in one process-wide list, which is created on the first
 * getInstance call.
 */
package com.cynolix.yaye.xmpp;

import java.util.ArrayList;

public class GoalListeners extends ArrayList<GoalRequestModel>{

	private static GoalListeners goalListeners;

	private GoalListeners() {}

	public static GoalListeners getInstance() {

		if (null == goalListeners) {
			goalListeners = new GoalListeners();
		}

		return goalListeners;
	}

}
