package cn.sharesdk.wechat.utils;

/** Stand-in for ShareSDK's WeChat message: its media object (e.g. a WXAppExtendObject). */
public class WXMediaMessage {
	public Object mediaObject;
}
