package com.cynolix.yaye.xmpp;

/**
 * Callbacks for a goals request: once when it is sent, then on its reply.
 */
public interface GoalListener {
	void goalRequested(String messageId, String requestId);
	void goalResponded(UserGoalsResponse response, String requestid);
}
