/*
 * Holds one login account; shortNumber returns the number without its leading plus sign and
 * country code.
 */
package com.quavovo.kushow.model;

import android.text.TextUtils;

public class GTAccount {
	public int id;
	public int loginType;
	public int countryCode;	
	public String number;
	public long loginTimestamp;
	public String password;
	
	public String shortNumber() {
		String result = null;
		if (TextUtils.isEmpty(number)) {
			result = number;
		} else {
			// The prefix length is cut without checking the text: countryCode 886 and number
			// +8861234 give 1234, while a number no longer than the prefix, or a countryCode of 0,
			// is returned unchanged.
			if (countryCode != 0) {
				String prefix = "+" + countryCode;
				if (number.length() > prefix.length()) {
					result = number.substring(prefix.length());
				} else {
					result = number;
				}
			} else {
				result = number;
			}
		}
		return result;
	}
	
	@Override
	public String toString() {
		return "GTAccount [id=" + id + ", loginType=" + loginType + ", countryCode=" + countryCode + ", number=" + number
				+ ", loginTimestamp=" + loginTimestamp + ", password=" + password + "]";
	}
}
