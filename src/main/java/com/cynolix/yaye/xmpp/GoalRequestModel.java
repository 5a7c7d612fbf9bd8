/*
 * Plain holder tying a GoalListener to the message id, request id and jid of one request; each
 * setter stores its argument as given, with no checks, so every field is null until set.
 */
package com.cynolix.yaye.xmpp;

/**
 * A getUserGoals request waiting for its answer (kept in GoalListeners).
 */
public class GoalRequestModel {

	private GoalListener getGoalListener;
	private String messageId;
	private String requestId;
	private String jid;

	public GoalListener getGetGoalListener() {
		return getGoalListener;
	}

	public void setGetGoalListener(GoalListener getGoalListener) {
		this.getGoalListener = getGoalListener;
	}

	public String getMessageId() {
		return messageId;
	}

	public void setMessageId(String messageId) {
		this.messageId = messageId;
	}

	public void setRequestId(String requestId) {
		this.requestId = requestId;
	}

	public String getJid() {
		return jid;
	}

	public void setJid(String jid) {
		this.jid = jid;
	}
}
