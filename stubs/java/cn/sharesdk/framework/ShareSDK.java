package cn.sharesdk.framework;

import android.content.Context;

import cn.sharesdk.facebook.Facebook;
import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.system.email.Email;
import cn.sharesdk.tencent.qq.QQ;
import cn.sharesdk.tencent.qzone.QZone;
import cn.sharesdk.twitter.Twitter;
import cn.sharesdk.wechat.friends.Wechat;
import cn.sharesdk.wechat.moments.WechatMoments;

import java.util.HashMap;

/**
 * Stand-in for the ShareSDK entry point: keeps the application context and one Platform object per
 * platform name, so what a sign-in or share left on a platform stays for later callers.
 */
public class ShareSDK {
	static Context context;
	private static final HashMap<String, Platform> platforms = new HashMap<String, Platform>();

	public static void initSDK(Context ctx) {
		context = ctx.getApplicationContext();
	}

	public static Platform getPlatform(Context ctx, String name) {
		initSDK(ctx);
		return getPlatform(name);
	}

	public static synchronized Platform getPlatform(String name) {
		if (platforms.isEmpty()) {
			for (Platform p : new Platform[] { new Wechat(), new WechatMoments(), new SinaWeibo(), new QQ(),
					new QZone(), new Email(), new Facebook(), new Twitter() }) {
				platforms.put(p.getName(), p);
			}
		}
		return platforms.get(name);
	}
}
