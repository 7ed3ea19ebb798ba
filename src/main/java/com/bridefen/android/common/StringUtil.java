package com.bridefen.android.common;

import com.bridefen.android.reader.util.ReaderUtils;

/**
 * 字符串工具类
 */
public class StringUtil {

	/** null 或只含空白时返回 true */
	public static boolean isBlank(String str) {
		// trim only drops characters up to U+0020, so a string of full-width spaces is not blank.
		return str == null || str.trim().length() == 0;
	}

	/** 两个字符串相等（都为 null 也算相等） */
	public static boolean isEqual(String a, String b) {
		return a == null ? b == null : a.equals(b);
	}

	/**
	 * 密码摘要：与 ReaderUtils.md5 相同（注册与登录必须一致）
	 */
	public static String md5(String str) {
		return ReaderUtils.md5(str);
	}
}
