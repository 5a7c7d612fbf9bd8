/*
 * Plain holder for a group member's jid, local name, contact number, tag and contact-list flag,
 * each with a getter and setter that do no checks, so the strings stay null and the flag stays
 * false until set.
 */
package com.cynolix.yaye.model;

/**
 * A member of a group as GroupInfoActivity lists it.
 */
public class UserModel {

	private String jid;
	private String localName;
	private String contactNumber;
	private String tag;
	private boolean inContactList;

	public String getJid() {
		return jid;
	}

	public void setJid(String jid) {
		this.jid = jid;
	}

	public String getLocalName() {
		return localName;
	}

	public void setLocalName(String localName) {
		this.localName = localName;
	}

	public String getContactNumber() {
		return contactNumber;
	}

	public void setContactNumber(String contactNumber) {
		this.contactNumber = contactNumber;
	}

	public String getTag() {
		return tag;
	}

	public void setTag(String tag) {
		this.tag = tag;
	}

	public boolean isInContactList() {
		return inContactList;
	}

	public void setInContactList(boolean inContactList) {
		this.inContactList = inContactList;
	}
}
