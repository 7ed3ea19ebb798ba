package cn.sharesdk.wechat.utils;

/** Stand-in for ShareSDK's WeChat app-extension media object: the app's own info string. */
public class WXAppExtendObject {
	public String extInfo;
}
