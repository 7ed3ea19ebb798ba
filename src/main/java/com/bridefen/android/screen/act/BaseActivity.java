/*
 * Base for the app's screens, built on ActivityGroup, that holds one broadcast receiver helper.
 * registerBroadcast creates the helper and registers the listener for the given actions, and
 * onDestroy unregisters it before the framework teardown runs.
 */
package com.bridefen.android.screen.act;

import android.app.ActivityGroup;
import android.os.Bundle;

import com.bridefen.android.common.Logger;
import com.bridefen.android.screen.broadcast.BroadcastListener;
import com.bridefen.android.screen.broadcast.BroadcastReceiverHelper;

public class BaseActivity extends ActivityGroup {
	private BroadcastReceiverHelper receiverHelper;
	private static final String TAG = "BaseActivity";
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
	
	protected void registerBroadcast(BroadcastListener broadcastListener, String... filters) {
		receiverHelper = new BroadcastReceiverHelper(this);
		receiverHelper.register(broadcastListener, filters);
	}
	
	@Override
	protected void onDestroy() {
		
		if (receiverHelper != null) {
			try {
				// unregisterReceiver throws when the receiver is not registered; the error is
				// logged and destruction continues.
				unregisterReceiver(receiverHelper);
				
			} catch (Exception e) {
				Logger.logError(TAG, "onDestroy unregisterReceiver broadcastReceiverHelper...");
			}
		}
		
		super.onDestroy();
	}
}
