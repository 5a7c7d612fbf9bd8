package com.cynolix.yaye.foursquare;

/**
 * Icon of a Foursquare category: the image URL is prefix + size + suffix.
 */
public class Icon {

	private String prefix;
	private String suffix;

	public String getPrefix() {
		return prefix;
	}

	public String getSuffix() {
		return suffix;
	}
}
