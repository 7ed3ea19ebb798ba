/*
 * Restores a login session for the stored user by choosing one of four server requests and
 * reporting the result through a ResultCallback. autoLogin loads the saved UserInfo and picks
 * pre-registration, pre-login, account login or third-party login from which of its fields are
 * filled. Third-party login first passes through authorizePlatform to get a platform user id, then
 * loginThirdParty sends it to the server. Every request leaves onEmpty empty, so in that case the
 * callback is never called. isLoggedIn reads only the in-memory current user and makes no request.
 */
package com.bridefen.android.screen.download;

import android.content.Context;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.PlatformDb;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.tencent.qq.QQ;
import cn.sharesdk.wechat.friends.Wechat;

import com.bridefen.android.SessionManager;
import com.bridefen.android.common.Logger;
import com.bridefen.android.common.StringUtil;
import com.bridefen.android.models.Resource;
import com.bridefen.android.models.SocialPlatform;
import com.bridefen.android.models.UserInfo;
import com.bridefen.android.net.request.LoginExecutor;
import com.bridefen.android.net.request.PreLoginExe;
import com.bridefen.android.net.request.PreRegisterExe;
import com.bridefen.android.net.request.ResultListener;
import com.bridefen.android.net.request.ThirdLoginExe;
import com.bridefen.android.screen.callback.ResultCallback;

import java.util.HashMap;

public class AccountHelper {
	
	private static String TAG = "AccountHelper";
	
	public static void autoLogin(final Context context, final ResultCallback callback) {
		UserInfo user = SessionManager.getInstance().loadUser(context);

		// A missing user or blank token falls to the else branch, which pre-registers a new
		// session.
		if (user != null && !StringUtil.isBlank(user.getToken())) {
			// A token with neither login name nor third-party id marks a user who has only been
			// pre-registered.
			if (!StringUtil.isBlank(user.getToken()) && StringUtil.isBlank(user.getLoginName()) && StringUtil.isBlank(user.getThirdUserId())) {
				/*
				 * 已进行过 pre-regist
				 * */
				PreLoginExe preLogin = new PreLoginExe(context, new ResultListener() {

					@Override
					public void onResult(Object result) {
						// A null callback is allowed; results are then dropped silently.
						if (callback != null)
							callback.onSuccess((UserInfo) result);
					}

					@Override
					public void onEmpty() {
					}

					@Override
					public void onError(Resource error) {
						if (callback != null)
							callback.onFailure(error);
					}
				});
				preLogin.start();
			} else if (!StringUtil.isBlank(user.getLoginName()) && !StringUtil.isBlank(user.getPassword())) {
				/*
				 * 用户有账号
				 * */
				
				LoginExecutor loginExe = new LoginExecutor(context, user.getLoginName(), user.getPassword(),
						new ResultListener() {

							@Override
							public void onResult(Object result) {
								if (callback != null)
									callback.onSuccess((UserInfo) result);
							}

							@Override
							public void onEmpty() {
							}

							@Override
							public void onError(Resource error) {
								if (callback != null)
									callback.onFailure(error);
							}
						});
				loginExe.start();
			} else if(!StringUtil.isBlank(user.getToken()) && !StringUtil.isBlank(user.getThirdUserId()) && !StringUtil.isBlank(user.getThirdPlatform())){
				/* 
				 * 用户没有账号但有第三方用户 id，获取第三方数据，触发授权，并通知服务器进行登录操作
				 * */
				if(SocialPlatform.WEIXIN.name().equals(user.getThirdPlatform())){// 微信
					// A thirdPlatform value other than WEIXIN, QQ or WEIBO matches no branch, and
					// neither does a login name with a blank password and no third-party id, so
					// the callback is not called.
					final Platform wx = ShareSDK.getPlatform(context, Wechat.NAME);
					authorizePlatform(context, wx, user.getThirdPlatform(),callback);
				}else if(SocialPlatform.QQ.name().equals(user.getThirdPlatform())){// QQ
					final Platform qq = ShareSDK.getPlatform(context, QQ.NAME);
					authorizePlatform(context, qq, user.getThirdPlatform(),callback);
				}else if(SocialPlatform.WEIBO.name().equals(user.getThirdPlatform())){//微博
					final Platform weibo = ShareSDK.getPlatform(context, SinaWeibo.NAME);
					authorizePlatform(context, weibo, user.getThirdPlatform(),callback);
				}
			}
		} else {
			PreRegisterExe preReg = new PreRegisterExe(context, new ResultListener() {

				@Override
				public void onResult(Object result) {
					if (callback != null)
						callback.onSuccess((UserInfo) result);
				}

				@Override
				public void onEmpty() {
				}

				@Override
				public void onError(Resource error) {
					if (callback != null)
						callback.onFailure(error);
				}
			});
			preReg.start();
		}
	}
	
	/**
	 * <p>对第三方平台进行授权</p>
	 */
	private static void authorizePlatform(final Context context, Platform third, final String thrdPlatName, final ResultCallback callback){
		// A null platform, or an authorized one whose stored user id is blank, ends here without
		// calling the callback.
		if(third != null){
			if (third.isAuthValid()) {// 第三方账号已授权
				PlatformDb db = third.getDb();
				if (!StringUtil.isBlank(db.getUserId())) { // 用户ID不为空
					PlatformDb data = third.getDb();
					Logger.logDebug(TAG, thrdPlatName + "已授权：" + data.getUserName());
					// The stored user id and name from the earlier authorization are reused, so no
					// authorization screen is shown.
					loginThirdParty(context, db.getUserId(), thrdPlatName, data.getUserName(),callback);
				}
			} else {// 第三方账号非授权状态
				// 进行第三方授权
				third.setPlatformActionListener(new PlatformActionListener() {
					@Override
					public void onError(Platform arg0, int arg1, Throwable arg2) {
						// Authorization errors and cancels report a new empty Resource, as there
						// is no server error to pass on.
						if (callback != null)
							callback.onFailure(new Resource());
					}

					@Override
					public void onComplete(Platform platform, int arg1, HashMap<String, Object> arg2) {
						// After authorization completes, the platform's db holds the user id and
						// name that the server login needs.
						PlatformDb db = platform.getDb();
						loginThirdParty(context, db.getUserId(), thrdPlatName, db.getUserName(),callback);
					}
					@Override
					public void onCancel(Platform arg0, int arg1) {
						if (callback != null)
							callback.onFailure(new Resource());
					}
				});
				third.SSOSetting(false);
				// The listener is set before this call so that the authorization result reaches
				// it.
				third.showUser(null);
			}
		}
	}
	
	private static void loginThirdParty(Context context, String userId, String platformName, String nickName, final ResultCallback callback){
		// 获取第三方用户数据成功，通知服务器进行登录，并返回登录成功用户的信息
		new ThirdLoginExe(context, userId, platformName, nickName, new ResultListener() {
							@Override
							public void onResult(Object result) {
								// The server result is cast to UserInfo, so ThirdLoginExe must
								// deliver that type.
								if (callback != null)
									callback.onSuccess((UserInfo) result);
							}

							@Override
							public void onEmpty() {
							}

							@Override
							public void onError(Resource error) {
								if (callback != null)
									callback.onFailure(error);
							}
						}).start();
	}

	/**
	 * <p>判断用户是否已经登陆</p>
	 */
	public static boolean isLoggedIn() {
		// A user holding only a token from pre-registration counts as not logged in; either a
		// login name or a third-party id is required.
		if ((SessionManager.getInstance().currentUser != null && !StringUtil.isBlank(SessionManager.getInstance().currentUser.getLoginName()))
				|| (SessionManager.getInstance().currentUser != null && !StringUtil.isBlank(SessionManager.getInstance().currentUser.getThirdUserId()))) {
			return true;
		} else
			return false;
	}
	
}
