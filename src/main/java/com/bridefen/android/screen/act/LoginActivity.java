/*
 * Offers two ways to sign in: a name and password form sent through SwitchUserExe, and third-party
 * login through ShareSDK for three social platforms, whose user id and name are sent through
 * ThirdBindExe. Third-party login binds at once when the platform already holds a valid
 * authorization. Otherwise it asks the platform for the user; the answer arrives in onComplete and
 * is passed to the main thread by a Handler before handlePlatformResult binds it. Both paths show
 * a WaitingDialog during the request and close the screen on success, and the password path opens
 * AccountActivity first. A registration broadcast also closes the screen.
 */
package com.bridefen.android.screen.act;

import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.PlatformDb;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.tencent.qq.QQ;
import cn.sharesdk.wechat.friends.Wechat;

import com.bridefen.android.common.Logger;
import com.bridefen.android.common.StringUtil;
import com.bridefen.android.common.ToastUtil;
import com.bridefen.android.models.Resource;
import com.bridefen.android.models.SocialPlatform;
import com.bridefen.android.models.UserInfo;
import com.bridefen.android.net.request.ResultListener;
import com.bridefen.android.net.request.SwitchUserExe;
import com.bridefen.android.net.request.ThirdBindExe;
import com.bridefen.android.screen.broadcast.BroadcastListener;
import com.bridefen.android.screen.download.ActivityLauncher;
import com.bridefen.android.screen.phone.sjywb.R;
import com.bridefen.android.widget.TitleBarText;
import com.bridefen.android.widget.WaitingDialog;

import java.util.HashMap;

/**
 * 登录界面
 */
public class LoginActivity extends CommonActivity implements PlatformActionListener,BroadcastListener, TitleBarText.BarClickListener
{
    private TitleBarText titleBar;

    private EditText nameInput;
    private EditText passwordInput;
    private Button loginButton;

    private WaitingDialog loadingDialog;

    private String TAG = "LoginActivity";
    
    
    
    @Override
    public int getLayoutId()
    {
        return R.layout.activity_login;
    }

    @Override
    public void initViews()
    {
        titleBar = (TitleBarText) findViewById(R.id.activity_login_titelbar);
        nameInput = (EditText) findViewById(R.id.activity_login_name);
        passwordInput = (EditText) findViewById(R.id.activity_login_pswd);
        loginButton = (Button) findViewById(R.id.activity_login_btn);

        bindThirdPartyLogins();
    }

    private void bindThirdPartyLogins()
    {
        View wxLogin = findViewById(R.id.activity_login_t_wx);
        View qqLogin = findViewById(R.id.activity_login_t_qq);
        View sinaLogin = findViewById(R.id.activity_login_t_sina);
        wxLogin.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                Platform wx = ShareSDK.getPlatform(getApplicationContext(), Wechat.NAME);
                // Each button passes its platform's enum name as the type string that bindAccount
                // hands to ThirdBindExe.
                loginWithPlatform(wx, SocialPlatform.WEIXIN.name());
                
            }
        });
        qqLogin.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                Platform qq = ShareSDK.getPlatform(getApplicationContext(), QQ.NAME);
                loginWithPlatform(qq, SocialPlatform.QQ.name());
            }
        });
        sinaLogin.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                Platform sina = ShareSDK.getPlatform(getApplicationContext(), SinaWeibo.NAME);
                loginWithPlatform(sina, SocialPlatform.WEIBO.name());
            }
        });
        
    }
    
    private void loginWithPlatform(Platform account, String type){
    	
    	// Without a platform nothing happens, not even the toast.
    	if (account == null) {
    		return;
		}

		// With a still-valid stored authorization, the cached id and name are bound directly. If
		// the stored id is blank, nothing is sent and only the toast below appears.
		if (account.isAuthValid()) {
			if (!StringUtil.isBlank(account.getDb().getUserId())) {
				PlatformDb db = account.getDb();
				Logger.logDebug(TAG, type + "已授权："+db.getUserName());
				bindAccount(account.getDb().getUserId(), db.getUserName(),
						type);
			}
			
		}else{
			// Otherwise this activity becomes the listener and showUser(null) asks the platform
			// for the current user. The answer comes back through onComplete, onError or onCancel.
			account.setPlatformActionListener(LoginActivity.this);
			account.SSOSetting(false);
			account.showUser(null);
		}
		// Shown on every path past the null check, before any result is known.
		ToastUtil.show("正在登录");
	}
    

    @Override
    public void initData()
    {
        titleBar.setTitleLeftImgAndRightText(this.getString(R.string.vc_login), R.drawable.title_bar_back,
                this.getString(R.string.vc_register));
        // Registers for the action handled in onBroadcast, which finishes this screen.
        registerBroadcast(this, "broadcast_action_account_register");
    }

    @Override
    public void bindListeners()
    {
        titleBar.setOnTitleBarTextListener(this);

        loginButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                onLoginClick();
            }
        });
    }

    protected void onLoginClick()
    {
        // Both fields must be non-blank before any request is made; each empty field gets its own
        // toast and stops here.
        if (StringUtil.isBlank(nameInput.getText().toString()))
        {
            ToastUtil.show(this.getString(R.string.vc_toast_user_name_null));
            return;
        }
        if (StringUtil.isBlank(passwordInput.getText().toString()))
        {
            ToastUtil.show(this.getString(R.string.vc_toast_user_pswd_null));
            return;
        }
        // A local dialog, closed by whichever callback ends the request. It is separate from the
        // loadingDialog field used by third-party binding.
        final WaitingDialog dialog = new WaitingDialog(LoginActivity.this, null);
        dialog.show();
        // The password is hashed with StringUtil.md5 before it is passed on; the name is sent as
        // typed.
        new SwitchUserExe(getApplicationContext(), nameInput.getText().toString(), StringUtil.md5(passwordInput.getText().toString()), new ResultListener()
        {
            @Override
            public void onResult(Object object)
            {
                if (dialog != null && dialog.isShowing())
                {
                    dialog.dismiss();
                }
                onLoginSuccess();
            }
            
            @Override
            public void onEmpty()
            {
                if (dialog != null && dialog.isShowing())
                {
                    dialog.dismiss();
                }
            }
            
            @Override
            public void onError(Resource error)
            {
                // Any error, id 411 or otherwise, shows the same wrong-credentials toast before
                // the dialog is closed.
                if(error.getId() == 411){
                    ToastUtil.show("用户名或密码错误");
                }else{
                    ToastUtil.show("用户名或密码错误");
                }
                if (dialog != null && dialog.isShowing())
                {
                    dialog.dismiss();
                }
            }
        }).start();
    }

    private void onLoginSuccess()
    {
        ToastUtil.show(this.getString(R.string.vc_toast_login_success));
        // Finishing after starting AccountActivity keeps the login screen off the back stack.
        ActivityLauncher.start(this, AccountActivity.class);
        finish();
    }

    @Override
    public void onBarLeftClick()
    {
        finish();
    }

    @Override
    public void onBarRightClick()
    {
        ActivityLauncher.start(this, RegisterActivity.class);
    }

    @Override
    public void onBroadcast(Intent intent)
    {
        if (intent == null || StringUtil.isBlank(intent.getAction()))
        {
            return;
        }
        // Any other action is ignored.
        if (intent.getAction().equals("broadcast_action_account_register"))
        {
            finish();
        }
    }
/* ***** shareSdk*****/
    
    @Override
    public void onError(Platform platform, final int action, Throwable t)
    {
        // These callbacks only print. On error or cancel bindAccount has not run yet, so there is
        // no dialog to close and the screen stays as it is.
        System.out.println("--------------授权：onError:" + t.getMessage());
    }

    @Override
    public void onComplete(Platform platform, int action, HashMap<String, Object> hashMap)
    {
        System.out.println("--------------授权：onComplete:" );
        // The no-argument Handler below is tied to the thread that created this activity. Posting
        // the platform through it runs handlePlatformResult on that thread rather than on the
        // thread that delivered onComplete.
        Message message = new Message();
        message.obj = platform;
        handler.sendMessage(message);
    }

    @Override
    public void onCancel(Platform platform, int action)
    {
        System.out.println("--------------授权：onCancel");
    }
    
    // 处理授权结果的handler
    Handler handler = new Handler()
    {
        @Override
        public void handleMessage(Message msg)
        {
            Platform platform = (Platform) msg.obj;
            handlePlatformResult(platform);
        }

    };
    
    
    public void handlePlatformResult(Platform result)
    {
        // The platform name chooses the type string; a platform other than these three is ignored.
        if (Wechat.NAME.equals(result.getName()))
        {// 微信登陆
            bindAccount(result.getDb().getUserId(), result.getDb().getUserName(), SocialPlatform.WEIXIN.name());
        }
        else if (QQ.NAME.equals(result.getName()))
        {// qq登陆
            bindAccount(result.getDb().getUserId(), result.getDb().getUserName(), SocialPlatform.QQ.name());
        }
        else if (SinaWeibo.NAME.equals(result.getName()))
        { // 新浪微博登陆
            bindAccount(result.getDb().getUserId(), result.getDb().getUserName(), SocialPlatform.WEIBO.name());
        }
    }
    
    
    /**
     * 绑定第三方账户
     */
    private void bindAccount(String key, String value, final String type)
    {
        // bindAccount is reached both from a click and from the Handler, so the dialog is created
        // through runOnUiThread, which runs at once when already on the UI thread.
        runOnUiThread(new Runnable()
        {
            @Override
            public void run()
            {
                loadingDialog = new WaitingDialog(LoginActivity.this, null);
                loadingDialog.show();
            }
        });

        
        // The dialog field is shared across calls, so a second bind replaces loadingDialog. Each
        // callback checks that the dialog exists and is showing before dismissing it.
        new ThirdBindExe(LoginActivity.this, key, value, type, new ResultListener()
        {
            
            @Override
            public void onResult(Object object)
            {
                UserInfo user = (UserInfo) object;
                Logger.logDebug(TAG, type + "bind success..." + user.getUserId());
                if (loadingDialog != null && loadingDialog.isShowing())
                {
                    loadingDialog.dismiss();
                }
                // A successful bind finishes this screen directly, without opening AccountActivity
                // as password login does.
                finish();
            }
            
            @Override
            public void onEmpty()
            {
                if (loadingDialog != null && loadingDialog.isShowing())
                {
                    loadingDialog.dismiss();
                }
            }
            
            @Override
            public void onError(Resource error)
            {
                if (loadingDialog != null && loadingDialog.isShowing())
                {
                    loadingDialog.dismiss();
                }
            }
        }).start();
    }
}
