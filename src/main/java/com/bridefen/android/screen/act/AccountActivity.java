/*
 * Shows the current user's display name on the account screen and keeps it current. initData fills
 * the name from the session and registers for the account-switch broadcast, and each such
 * broadcast repeats the same lookup. Tapping the switch area opens the login screen.
 */
package com.bridefen.android.screen.act;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.bridefen.android.SessionManager;
import com.bridefen.android.common.StringUtil;
import com.bridefen.android.screen.broadcast.BroadcastListener;
import com.bridefen.android.screen.download.ActivityLauncher;
import com.bridefen.android.screen.phone.sjywb.R;
import com.bridefen.android.widget.TitleBarText;

/**
 * 我的帐号
 * 
 */
public class AccountActivity extends CommonActivity implements BroadcastListener,TitleBarText.LeftClickListener  {
	
	private TitleBarText titleBar;
	private TextView accountNameView;
	private View switchArea;
	
	@Override
	public int getLayoutId() {
		return R.layout.activity_account;
	}

	@Override
	public void initViews() {
		titleBar = (TitleBarText) findViewById(R.id.activity_account_titelbar);
		accountNameView = (TextView) findViewById(R.id.activity_account_name);
		switchArea = findViewById(R.id.activity_account_switch);
	}

	@Override
	public void initData() {
		titleBar.setBackStyle(getString(R.string.vc_account_manager));
		refreshAccountName();
		// Registration comes after the first refresh and listens only for the account-switch
		// action. BaseActivity unregisters the receiver in onDestroy.
		registerBroadcast(this, "broadcast_action_account_switch");
	}

	/**
	 * Prefers the nickname and falls back to the user name. If both are blank the text is left
	 * unchanged, so the previously shown name stays on screen.
	 */
	private void refreshAccountName(){
		if(!StringUtil.isBlank(SessionManager.getInstance().currentUser.getNickName())){
			accountNameView.setText(SessionManager.getInstance().currentUser.getNickName());
		}else if(!StringUtil.isBlank(SessionManager.getInstance().currentUser.getUserName())){
			accountNameView.setText(SessionManager.getInstance().currentUser.getUserName());
		}	
	}
	
	@Override
	public void bindListeners() {
		titleBar.setOnTitleBarTextLeftListener(this);
		switchArea.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				ActivityLauncher.start(getApplicationContext(), LoginActivity.class);
			}
		});
	}
	
	@Override
	public void onBarLeftClick() {
		finish();
	}

	@Override
	public void onBroadcast(Intent intent) {
		// A null intent or blank action returns early, so equals is never called on a null action.
		if(intent == null || StringUtil.isBlank(intent.getAction())) return;
		if(intent.getAction().equals("broadcast_action_account_switch")){
			refreshAccountName();
		}
	}

}
