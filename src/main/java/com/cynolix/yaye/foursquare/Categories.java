package com.cynolix.yaye.foursquare;

/**
 * One category of a Foursquare venue; only its icon is read.
 */
public class Categories {

	private Icon icon;

	public Icon getIcon() {
		return icon;
	}
}
