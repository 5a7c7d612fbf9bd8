/*
 * A process-wide list of country codes, created on the first getInstance call and returned as that
 * same list afterwards.
 */
package com.cynolix.yaye.list;

import com.cynolix.yaye.model.CountyCodeModel;

import java.util.ArrayList;

public class CountryCodeList extends ArrayList<CountyCodeModel> {

	private static CountryCodeList codeList = null;

	public static CountryCodeList getInstance() {

		if (codeList == null) {
			codeList = new CountryCodeList();
		}
		return codeList;
	}
}
