package com.bridefen.android.util;

/**
 * 字符串工具类，与 common.StringUtil 是同一个工具（encrypt 即密码摘要 md5）
 */
public class StringUtil extends com.bridefen.android.common.StringUtil {

	/** null 或空串时返回 true */
	public static boolean isEmpty(String str) {
		// Whitespace counts as content, so " " is not empty.
		return str == null || str.length() == 0;
	}

	/** 密码加密后再发给服务器 */
	public static String encrypt(String password) {
		return md5(password);
	}
}
