/*
 * Shows the signed-in third-party account on a manager screen and logs it out. initViews binds the
 * views, initData fills them from SessionManager's current user, and bindListeners wires up the
 * back and logout actions. Logout sends either a pre-register or a pre-login request. Only when
 * that request returns a result does the screen drop the ShareSDK account for the user's platform
 * and close.
 */
package com.bridefen.android.screen.act;

import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.tencent.qq.QQ;
import cn.sharesdk.wechat.friends.Wechat;

import com.bridefen.android.SessionManager;
import com.bridefen.android.common.StringUtil;
import com.bridefen.android.common.ToastUtil;
import com.bridefen.android.net.request.PreLoginExe;
import com.bridefen.android.net.request.PreRegisterExe;
import com.bridefen.android.net.request.ResultListener;
import com.bridefen.android.http.HttpHeaders;
import com.bridefen.android.models.Resource;
import com.bridefen.android.models.SocialPlatform;
import com.bridefen.android.screen.phone.sjywb.R;
import com.bridefen.android.widget.TitleBarText;
import com.bridefen.android.widget.WaitingDialog;

public class VcPassThirdActivity extends CommonActivity {

	private TitleBarText titleBar;
	private TextView nameText;// 用户
	private TextView typeText;// 账号类型
	private Button logoutButton;
	
	@Override
	public int getLayoutId() {
		return R.layout.activiyt_vcpass_manager_third;
	}

	@Override
	public void initViews() {
		titleBar = (TitleBarText)findViewById(R.id.activity_vcpass_third_titelbar);
		nameText = (TextView)findViewById(R.id.activity_vcpass_third_name);
		typeText = (TextView)findViewById(R.id.activity_vcpass_third_type);
		logoutButton = (Button)findViewById(R.id.activity_vcpass_third_logout);
	}

	@Override
	public void initData() {
		titleBar.setBackStyle(getString(R.string.vc_account_pass));
		nameText.setText(SessionManager.getInstance().currentUser.getNickname());
		// The stored platform string is matched against the SocialPlatform constant names, e.g.
		// "QQ". Any other value, including null, leaves typeText as the layout set it.
		if(SocialPlatform.WEIXIN.name().equals(SessionManager.getInstance().currentUser.getThirdPlatform())){
			typeText.setText(getString(R.string.vc_account_third_wx));
		}else if(SocialPlatform.QQ.name().equals(SessionManager.getInstance().currentUser.getThirdPlatform())){
			typeText.setText(getString(R.string.vc_account_third_qq));
		}else if(SocialPlatform.WEIBO.name().equals(SessionManager.getInstance().currentUser.getThirdPlatform())){
			typeText.setText(getString(R.string.vc_account_third_sina));
		}
	}

	@Override
	public void bindListeners() {
		titleBar.setOnTitleBarTextLeftListener(new TitleBarText.LeftClickListener() {

			@Override
			public void onBarLeftClick() {
				finish();
			}
		});
		logoutButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				onLogoutClick();
			}
		});
	}

	private void onLogoutClick() {
		// name holds the session token, not a display name; the branch below compares it with the
		// user id.
		String name = SessionManager.getInstance().currentUser.getToken();
		String id = SessionManager.getInstance().currentUser.getUserId();
		// The platform is read now, before the request, and kept final so the success callbacks
		// remove the account of the platform that was current at click time.
		final String platform = SessionManager.getInstance().currentUser.getThirdPlatform();
		final WaitingDialog dialog = new WaitingDialog(this, null);
		dialog.show();
		// A token equal to the user id, or a blank id, takes the pre-register path; every other
		// user gets the pre-login path.
		if (StringUtil.isEqual(name, id) || StringUtil.isBlank(id)) {
			new PreRegisterExe(getApplicationContext(), new ResultListener() {
				@Override
				public void onResult(Object result) {
					if (dialog != null && dialog.isShowing()) {
						dialog.dismiss();
					}
					// The ShareSDK account is removed only on a result. onEmpty just hides the
					// dialog and keeps the screen open, and onError shows the error id as a toast.
					removeThirdPartyAccount(platform);
					finish();
				}

				@Override
				public void onEmpty() {
					if (dialog != null && dialog.isShowing()) {
						dialog.dismiss();
					}
				}

				@Override
				public void onError(Resource error) {
					if (dialog != null && dialog.isShowing()) {
						dialog.dismiss();
					}
					ToastUtil.show(error.getId() + "");
				}
			}).start();
		} else {
			// HttpHeaders.userId is a static field that the payment code also reads, so it is
			// overwritten here before the pre-login request starts; the pre-register branch leaves
			// it unchanged.
			HttpHeaders.userId = id;
			new PreLoginExe(getApplicationContext(), new ResultListener() {
				@Override
				public void onResult(Object result) {
					if (dialog != null && dialog.isShowing()) {
						dialog.dismiss();
					}
					removeThirdPartyAccount(platform);
					finish();
				}

				@Override
				public void onEmpty() {
					if (dialog != null && dialog.isShowing()) {
						dialog.dismiss();
					}
				}

				@Override
				public void onError(Resource error) {
					if (dialog != null && dialog.isShowing()) {
						dialog.dismiss();
					}
					ToastUtil.show(error.getId() + "");
				}
			}).start();
		}
	}
	
	/**
	 * Maps a SocialPlatform name to the matching ShareSDK platform and calls removeAccount(true)
	 * on it; an unknown or null name removes nothing.
	 */
	private void removeThirdPartyAccount(String thirdPlatform){
		if(SocialPlatform.WEIXIN.name().equals(thirdPlatform)){
			Platform weixin = ShareSDK.getPlatform(getApplicationContext(), Wechat.NAME);
			weixin.removeAccount(true);
		}else if(SocialPlatform.QQ.name().equals(thirdPlatform)){
			Platform qq = ShareSDK.getPlatform(getApplicationContext(), QQ.NAME);
			qq.removeAccount(true);
		}else if(SocialPlatform.WEIBO.name().equals(thirdPlatform)){
			Platform weibo = ShareSDK.getPlatform(getApplicationContext(), SinaWeibo.NAME);
			weibo.removeAccount(true);
		}
	}
}
