/*
 * Parses strings of the form key={value};key={value}, keeping only resultStatus and result; any
 * other key is skipped, and a key that is missing leaves its getter null.
 */
package com.bridefen.android.screen.download;

/**
 * 支付宝支付结果：解析 resultStatus={..};memo={..};result={..} 形式的返回串
 */
public class AlipayResult {
	private String resultStatus;
	private String result;

	public AlipayResult(String raw) {
		int pos = 0;
		while (pos < raw.length()) {
			int open = raw.indexOf("={", pos);
			if (open < 0) {
				break;
			}
			int close = raw.indexOf("};", open);
			if (close < 0) {
				// Without a following "};", the value runs to the last '}' after the key, or else
				// to the end of the string.
				close = raw.lastIndexOf('}') > open ? raw.lastIndexOf('}') : raw.length();
			}
			String key = raw.substring(pos, open);
			String value = raw.substring(open + 2, close);
			if (key.equals("resultStatus")) {
				resultStatus = value;
			} else if (key.equals("result")) {
				result = value;
			}
			// Skips the two-character "};" separator, so the next key starts right after it.
			pos = close + 2;
		}
	}

	public String getResultStatus() {
		return resultStatus;
	}

	public String getResult() {
		return result;
	}
}
