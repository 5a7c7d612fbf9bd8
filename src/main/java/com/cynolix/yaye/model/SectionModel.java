/*
 * Holds an item's position, its section's position and the section header text. Ints default to 0
 * and the header to null until they are set.
 */
package com.cynolix.yaye.model;

public class SectionModel {

	private int position;
	private int sectionPosition;
	private String sectionHeader;
	public int getPosition() {
		return position;
	}
	public void setPosition(int position) {
		this.position = position;
	}
	public int getSectionPosition() {
		return sectionPosition;
	}
	public void setSectionPosition(int sectionPosition) {
		this.sectionPosition = sectionPosition;
	}
	public String getSectionHeader() {
		return sectionHeader;
	}
	public void setSectionHeader(String sectionHeader) {
		this.sectionHeader = sectionHeader;
	}
	
	
}
