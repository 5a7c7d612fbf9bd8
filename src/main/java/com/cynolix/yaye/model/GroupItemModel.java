/*
 * Carries a group's jid, which can only be set here.
 */
package com.cynolix.yaye.model;

public class GroupItemModel {

	private String jid;

	public void setJid(String jid) {
		this.jid = jid;
	}
}
