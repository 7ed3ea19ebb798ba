package com.igexin.sdk;

import android.content.Context;
import android.util.Log;

/**
 * Stand-in for the Getui push SDK. There is no push service here: initialize() keeps the context
 * and no message ever arrives, so a feedback receipt has nowhere to go and is not sent.
 */
public class PushManager {
	private static final PushManager instance = new PushManager();
	private Context context;

	public static PushManager getInstance() {
		return instance;
	}

	public void initialize(Context context) {
		this.context = context.getApplicationContext();
		Log.i("PushManager", "no push service here; none will be delivered");
	}

	/** Returns whether the receipt was sent: never, without a push service. */
	public boolean sendFeedbackMessage(Context context, String taskId, String messageId, int actionId) {
		return false;
	}
}
