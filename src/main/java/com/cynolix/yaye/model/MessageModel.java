/*
 * Mutable bean for one message record. Every field except read and SELECTED is a String, so the
 * timestamp, status, direction and downloaded flags are kept as text exactly as given. Callers
 * must parse them themselves. Getters and setters are paired one to one and do no validation or
 * conversion.
 */
package com.cynolix.yaye.model;

public class MessageModel {

	private String MESSAGEID ;
	private String TIMESTAMP ;
	private String BODY ;
	private String GROUP_ID ;
	private String TYPE ;
	/**
	 * VIDEO_DOWNLOADED and IMAGE_DOWNLOADED are Strings rather than booleans, so the exact text
	 * passed in is returned unchanged.
	 */
	private String VIDEO_DOWNLOADED ;
	private String IMAGE_DOWNLOADED ;
	private String DIRECTION ;
	private String STATUS ;
	private String FROM_ID ;
	private String FROM_LOCAL_NAME ;
	private String FROM_SERVER_NAME ;
	/**
	 * read is an int even though its getter is named isRead. It starts at 0 and returns whatever
	 * integer was last set.
	 */
	private int read;
	/**
	 * SELECTED starts false and is independent of read, since nothing in this class links the two.
	 */
	private boolean SELECTED;
	private String ACTIVITY_ID;
	
	

	public int isRead() {
		return read;
	}
	public void setRead(int read) {
		this.read = read;
	}
	public String getACTIVITY_ID() {
		return ACTIVITY_ID;
	}
	public void setACTIVITY_ID(String aCTIVITY_ID) {
		ACTIVITY_ID = aCTIVITY_ID;
	}
	public boolean isSELECTED() {
		return SELECTED;
	}
	public void setSELECTED(boolean sELECTED) {
		SELECTED = sELECTED;
	}
	public String getMESSAGEID() {
		return MESSAGEID;
	}
	public void setMESSAGEID(String mESSAGEID) {
		MESSAGEID = mESSAGEID;
	}
	public String getTIMESTAMP() {
		return TIMESTAMP;
	}
	public void setTIMESTAMP(String tIMESTAMP) {
		TIMESTAMP = tIMESTAMP;
	}
	public String getBODY() {
		return BODY;
	}
	public void setBODY(String bODY) {
		BODY = bODY;
	}
	public String getGROUP_ID() {
		return GROUP_ID;
	}
	public void setGROUP_ID(String gROUP_ID) {
		GROUP_ID = gROUP_ID;
	}
	public String getTYPE() {
		return TYPE;
	}
	public void setTYPE(String tYPE) {
		TYPE = tYPE;
	}
	public String getVIDEO_DOWNLOADED() {
		return VIDEO_DOWNLOADED;
	}
	public void setVIDEO_DOWNLOADED(String vIDEO_DOWNLOADED) {
		VIDEO_DOWNLOADED = vIDEO_DOWNLOADED;
	}
	public String getIMAGE_DOWNLOADED() {
		return IMAGE_DOWNLOADED;
	}
	public void setIMAGE_DOWNLOADED(String iMAGE_DOWNLOADED) {
		IMAGE_DOWNLOADED = iMAGE_DOWNLOADED;
	}
	public String getDIRECTION() {
		return DIRECTION;
	}
	public void setDIRECTION(String dIRECTION) {
		DIRECTION = dIRECTION;
	}
	public String getSTATUS() {
		return STATUS;
	}
	public void setSTATUS(String sTATUS) {
		STATUS = sTATUS;
	}
	public String getFROM_ID() {
		return FROM_ID;
	}
	public void setFROM_ID(String fROM_ID) {
		FROM_ID = fROM_ID;
	}
	public String getFROM_LOCAL_NAME() {
		return FROM_LOCAL_NAME;
	}
	public void setFROM_LOCAL_NAME(String fROM_LOCAL_NAME) {
		FROM_LOCAL_NAME = fROM_LOCAL_NAME;
	}
	public String getFROM_SERVER_NAME() {
		return FROM_SERVER_NAME;
	}
	public void setFROM_SERVER_NAME(String fROM_SERVER_NAME) {
		FROM_SERVER_NAME = fROM_SERVER_NAME;
	}

	
	
}
