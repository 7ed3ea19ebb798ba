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
			Pattern pattern = Pattern.compile("(?<![^?&])t=[0-9]+");
			Matcher match = pattern.matcher(url);
			if(match.find()){
				// Every time parameter "t" (at the start of the URL or after '?' or '&') has
				// all of its digits replaced, so "t=15" becomes "t=0".
				url = match.replaceAll("t=0");
			}
		}
		return url;
	}
		
}
