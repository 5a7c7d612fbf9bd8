/*
 * Holds a country's name, dialling code and flag image name as plain fields; the flag name can be
 * set but this class has no getter for it.
 */
package com.cynolix.yaye.model;

public class CountyCodeModel {

	private String countryName;
	private String countryCode;
	private String flagImageName;

	public String getCountryName() {
		return countryName;
	}

	public void setCountryName(String countryName) {
		this.countryName = countryName;
	}

	public String getCountryCode() {
		return countryCode;
	}

	public void setCountryCode(String countryCode) {
		this.countryCode = countryCode;
	}

	public void setFlagImageName(String flagImageName) {
		this.flagImageName = flagImageName;
	}
}
