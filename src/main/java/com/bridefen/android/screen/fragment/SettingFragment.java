/*
 * Settings screen with three rows: the pass row opens an account, third-party or login page
 * depending on the session user, and the share and help rows open their settings activities.
 */
package com.bridefen.android.screen.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.bridefen.android.SessionManager;
import com.bridefen.android.common.StringUtil;
import com.bridefen.android.screen.act.LoginActivity;
import com.bridefen.android.screen.act.SettingHelpActivity;
import com.bridefen.android.vcpaper.ShareSettingActivity;
import com.bridefen.android.screen.act.AccountActivity;
import com.bridefen.android.screen.act.VcPassThirdActivity;
import com.bridefen.android.screen.download.ActivityLauncher;
import com.bridefen.android.screen.phone.sjywb.R;
import com.bridefen.android.widget.TitleBarImg;

public class SettingFragment extends BaseFragment implements
		View.OnClickListener {

	private TitleBarImg titleBar;

	@Override
	public View createView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return inflater
				.inflate(R.layout.fragment_setting, container, false);
	}

	@Override
	public void initView(View view) {
		titleBar = (TitleBarImg) view.findViewById(R.id.fragment_setting_bar);
		titleBar.setNormalStyle(getResources().getString(
				R.string.vc_tab_menu_setting));

		View vcPassView = view.findViewById(R.id.setting_fragment_vc_pass);
		View sharedView = view.findViewById(R.id.setting_shared);
		View helpView = view.findViewById(R.id.setting_help);
		// Click listeners are attached here, which is why setListeners is empty.
		vcPassView.setOnClickListener(this);
		sharedView.setOnClickListener(this);
		helpView.setOnClickListener(this);

	}

	@Override
	public void setupTitleBar() {
		titleBar.setNormalStyle(getResources().getString(
				R.string.vc_tab_menu_setting));

	}

	@Override
	public void setListeners() {

	}

	@Override
	public void onClick(View v) {
		// Dispatches on the clicked view's id, matching the three rows given this listener in
		// initView; other ids are ignored.
		switch (v.getId()) {
		case R.id.setting_fragment_vc_pass:
			onVcPassClick();
			break;
		case R.id.setting_shared:
			Intent sharedIntent = new Intent();
			// Launched with a plain explicit intent and no extras.
			sharedIntent.setClass(getActivity(), ShareSettingActivity.class);
			startActivity(sharedIntent);

			break;
		case R.id.setting_help:
			Intent helpIntent = new Intent();
			helpIntent.setClass(getActivity(), SettingHelpActivity.class);
			startActivity(helpIntent);
			break;
		}

	}

	/** Opens the account page for a logged-in user, otherwise the login page. */
	private void onVcPassClick() {
		// Account name is checked first, so a user with both an account name and a third-party id
		// gets the account page.
		if (SessionManager.getInstance().currentUser != null
				&& !StringUtil.isBlank(SessionManager.getInstance().currentUser
						.getAccountName())) {
			ActivityLauncher.start(getActivity(), AccountActivity.class);
		} else if (SessionManager.getInstance().currentUser != null
				&& !StringUtil.isBlank(SessionManager.getInstance().currentUser
						.getThirdPartyId())) {
			// Reached when the user has no account name but has a third-party id.
			ActivityLauncher.start(getActivity(), VcPassThirdActivity.class);
		} else {
			// No session user, or one with neither value set, is sent to login.
			ActivityLauncher.start(getActivity(), LoginActivity.class);
		}
	}
}
