package com.bridefen.android.common;

import java.security.MessageDigest;

/**
 * 字符串工具类
 */
public class StringUtil {

	/** null 或只含空白时返回 true */
	public static boolean isBlank(String str) {
		return str == null || str.trim().length() == 0;
	}

	/** 两个字符串相等（都为 null 也算相等） */
	public static boolean isEqual(String a, String b) {
		return a == null ? b == null : a.equals(b);
	}

	/**
	 * 密码摘要：UTF-8 字节的 MD5，32 位小写十六进制（与 ReaderUtils.md5 相同，注册与登录必须一致）
	 */
	public static String md5(String str) {
		try {
			MessageDigest md = MessageDigest.getInstance("MD5");
			StringBuilder sb = new StringBuilder();
			for (byte b : md.digest(str.getBytes("UTF-8"))) {
				sb.append(String.format("%02x", b & 0xFF));
			}
			return sb.toString();
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}
}
