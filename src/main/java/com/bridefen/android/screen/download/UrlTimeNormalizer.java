package com.bridefen.android.screen.download;

import com.bridefen.android.common.StringUtil;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 
 * 处理URL中请求时间为0;
 *
 */
public class UrlTimeNormalizer {
	
	public static String normalize(String url){
		if(!StringUtil.isBlank(url)){
			Pattern pattern = Pattern.compile("t=[0-9]");
			Matcher match = pattern.matcher(url);
			if(match.find()){
				// The matched text is used as a regular expression and replaced everywhere, so
				// every "t=" followed by that same digit becomes "t=0". Only the first digit is
				// matched, so "t=15" becomes "t=05".
				url = url.replaceAll(url.substring(match.start(), match.end()), "t=0");
			}
		}
		return url;
	}
		
}
