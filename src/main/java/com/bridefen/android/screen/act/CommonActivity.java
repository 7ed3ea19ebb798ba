/*
 * Fixes the setup order for its subclasses. onCreate sets the layout from getLayoutId, then calls
 * initViews, initData and bindListeners. Views therefore exist before data fills them, and
 * listeners are attached last.
 */
package com.bridefen.android.screen.act;

import android.content.Intent;
import android.os.Bundle;

import com.bridefen.android.common.Logger;
import com.bridefen.android.screen.broadcast.BroadcastListener;

public abstract class CommonActivity extends BaseActivity {
	private final static String TAG = "CommonActivity";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(getLayoutId());
		initViews();
		initData();
		bindListeners();
	}

	/**
	 * Closes this screen when the app-finish broadcast arrives.
	 */
	protected void registerFinishReceiver() {
		Logger.logDebug(TAG, "Registered broadcast ...... ");
		registerBroadcast(new BroadcastListener() {
			@Override
			public void onBroadcast(Intent intent) {
				finish();
			}
		}, "broadcast_action_app_finish");
	}

	public abstract int getLayoutId();

	public abstract void initViews();

	public abstract void initData();

	public abstract void bindListeners();
}
