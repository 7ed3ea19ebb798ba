/*
 * Holds the gateway configuration and the header values sent with each request. init reads them
 * from string resources and passes them to setConfig, which stores them in AppConfig and in these
 * static fields and restores the saved user id. logParams then copies them onto each
 * RequestParams. The fields are process-wide static state, so setConfig must run before requests
 * go out, or the matching headers are left off. The sign helpers hash colon-joined values with
 * MD5.
 */
package com.bridefen.android.http;

import android.content.Context;

import com.bridefen.android.AppConfig;
import com.bridefen.android.R;
import com.bridefen.android.SessionManager;
import com.bridefen.android.common.StringUtil;

import org.xutils.http.RequestParams;

/**
 * 请求网关的地址与请求头。配置保存在 AppConfig；请求不带用户参数，当前用户 userId 由请求头带给服务器。
 */
public class HttpHeaders {
	public static final String userHeader = "x-bridefen-user";

	/** 当前用户 id（登录、预注册的返回值） */
	public static String userId;
	public static String channelCode;
	public static String lang;

	/** 用资源里的配置初始化 */
	public static void init(Context ctx) {
		setConfig(ctx, ctx.getString(R.string.Client_Type), ctx.getString(R.string.Version_Num),
				ctx.getString(R.string.App_Code), ctx.getString(R.string.Channel_Code),
				ctx.getString(R.string.Lang), getDeviceInfo(ctx));
	}

	/** 保存配置，并取回上次保存的用户 id */
	public static void setConfig(Context ctx, String clientType, String versionNum, String appCode,
			String channelCode, String lang, String deviceInfo) {
		AppConfig.initialize(ctx, appCode, channelCode, getHttpPrefix(ctx), clientType, clientType,
				versionNum, AppConfig.versionNum);
		AppConfig.deviceInfo = deviceInfo;
		HttpHeaders.channelCode = channelCode;
		HttpHeaders.lang = lang;
		// Restores the id of the user saved by SessionManager, so requests after a restart carry
		// the same user header.
		userId = SessionManager.getInstance().loadUser(ctx).getUserId();
	}

	/** 网关地址，相对地址（?action=...）接在后面 */
	public static String getHttpPrefix(Context ctx) {
		return ctx.getString(R.string.Http_Prefix);
	}

	public static String getDeviceInfo(Context ctx) {
		return AppConfig.buildDeviceInfo(ctx);
	}

	/** 发送前加上请求头 */
	public static void logParams(RequestParams params) {
		setHeader(params, AppConfig.agentHeader, AppConfig.userAgent);
		setHeader(params, AppConfig.mcpHeader, channelCode);
		setHeader(params, AppConfig.langHeader, lang);
		setHeader(params, AppConfig.appCodeHeader, AppConfig.appCode);
		setHeader(params, AppConfig.refersHeader, AppConfig.deviceInfo);
		// ApiClient replaces userId when it parses a login or preregister reply, so each request
		// picks up the latest value.
		setHeader(params, userHeader, userId);
	}

	private static void setHeader(RequestParams params, String name, String value) {
		// Null values are skipped, so an unset field adds no header.
		if (value != null) {
			params.setHeader(name, value);
		}
	}

	/** 订单签名：以用户 id 为密钥，签内容 id 和金额 */
	public static String buildContentSign(String key, String id, String fee) {
		// Joins the values with colons before hashing, e.g. key u1, id 42 and fee 100 hash the
		// string u1:42:100.
		return StringUtil.md5(key + ":" + id + ":" + fee);
	}

	/** 频道订阅签名：以用户 id 为密钥，签频道代码和金额 */
	public static String buildCodeSign(String key, String code, String fee) {
		// Same formula as buildContentSign, with the channel code in place of the content id.
		return buildContentSign(key, code, fee);
	}
}
