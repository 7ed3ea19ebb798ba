/*
 * Static checks for registration input. Most use regexes; the email and weak-password checks go to
 * ReaderUtils.
 */
package com.bridefen.android.common;

import java.util.regex.Pattern;

import com.bridefen.android.reader.util.ReaderUtils;

/**
 * 注册输入检查
 */
public class InputValidator {

	/** 用户名只能由字母、数字和下划线组成 */
	public static boolean isValidUserName(String name) {
		// matches requires the whole string to match, and + rejects the empty string.
		return name != null && Pattern.matches("[A-Za-z0-9_]+", name);
	}

	public static boolean isEmail(String email) {
		return ReaderUtils.isValidEmail(email);
	}

	public static boolean isPhoneNumber(String phone) {
		// A 1 followed by at least one digit, with no length limit.
		return phone != null && Pattern.matches("1[0-9]+", phone);
	}

	public static boolean containsChinese(String str) {
		// find succeeds on any single character in the U+4E00 to U+9FA5 range.
		return str != null && Pattern.compile("[\\u4e00-\\u9fa5]").matcher(str).find();
	}

	/** 弱密码 */
	public static boolean isSimplePassword(String pswd) {
		return ReaderUtils.isWeakPassword(pswd);
	}
}
