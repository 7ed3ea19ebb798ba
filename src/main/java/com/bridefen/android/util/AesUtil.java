/*
 * Turns hex text into bytes through SecretUtil and XORs data with a key that repeats.
 */
package com.bridefen.android.util;

import com.bridefen.android.crypto.SecretUtil;

/**
 * 十六进制与异或工具（广告配置取值用）
 */
public class AesUtil {

	public static byte[] hexToBytes(String hex) {
		return SecretUtil.hex2byte(hex.getBytes());
	}

	/** 按位异或，密钥循环使用 */
	public static byte[] xorBytes(byte[] data, byte[] key) {
		byte[] out = new byte[data.length];
		for (int i = 0; i < data.length; i++) {
			// The key wraps around: 5 data bytes with a 2-byte key use key[0], key[1], key[0],
			// key[1], key[0].
			out[i] = (byte) (data[i] ^ key[i % key.length]);
		}
		return out;
	}
}
