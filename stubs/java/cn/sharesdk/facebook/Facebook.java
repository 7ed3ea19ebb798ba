package cn.sharesdk.facebook;

import cn.sharesdk.framework.Platform;

/** Stand-in for ShareSDK's Facebook platform (see cn.sharesdk.framework.Platform). */
public class Facebook extends Platform {
	public static final String NAME = "Facebook";

	public Facebook() {
		super(NAME, "com.facebook.katana");
	}

	public static class ShareParams extends Platform.ShareParams {
	}
}
