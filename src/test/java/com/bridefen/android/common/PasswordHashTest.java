package com.bridefen.android.common;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

/**
 * A password is hashed by the screens (common.StringUtil.md5), the test screen (util.StringUtil.encrypt)
 * and the e-paper (reader.util.ReaderUtils.md5: lower-case hex MD5 of the UTF-8 bytes); a user
 * registered through one must log in through another.
 */
public class PasswordHashTest {

	@Test
	public void everyPasswordHashIsTheLowerCaseHexMd5OfTheUtf8Bytes() {
		assertEquals("e10adc3949ba59abbe56e057f20f883e", StringUtil.md5("123456"));
		assertEquals("f47bf2fb76cf064228af8ae8b5568eae", StringUtil.md5("密码abc"));
		assertEquals(StringUtil.md5("密码abc"), com.bridefen.android.util.StringUtil.encrypt("密码abc"));
		assertEquals(StringUtil.md5("密码abc"), com.bridefen.android.reader.util.ReaderUtils.md5("密码abc"));
	}
}
