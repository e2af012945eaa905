/*
 * Accepts 11 digits: 1, then 3 to 9, then nine more; null throws.
 */
package com.galtefen.utils;

import java.util.regex.Pattern;

public class RegexUtil {
	/**
	 * 是否是大陆手机号码
	 */
	public static boolean isPhoneNumber(String phone) {
		return Pattern.matches("^1[3-9]\\d{9}$", phone);
	}
}
