/*
 * Registers itself on the stored context as a receiver for the action strings given to register,
 * and hands each matching Intent to one BroadcastListener. The public constants are action strings
 * that callers can pass to register. The listener field is shared between register and onReceive,
 * so a broadcast that arrives before any register call, or with a null listener, is only logged.
 */
package com.bridefen.android.screen.broadcast;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.bridefen.android.common.Logger;

public class BroadcastReceiverHelper extends BroadcastReceiver {
    private static final String LOG_TAG = "BroadcastReceiverHelper";
    public static final String APP_FINISH_ACTION = "broadcast_action_app_finish";//应用退出公共广播
    public static final String ACCOUNT_REGISTER_ACTION = "broadcast_action_account_register";//注册成功
    public static final String ACCOUNT_SWITCH_ACTION = "broadcast_action_account_switch";//切换登录成功
    public static final String SUBMIT_COMMENTS_OK_ACTION = "broadcast_action_submit_comments_ok";//提交评论成功
    public static final String DOWNLOAD_STATUS_ACTION = "broadcast_action_download_status";//下载状态栏广播

    /**
     * Context used for registerReceiver. The constructor only stores it, and registration happens
     * in register.
     */
    private Context context;
    private BroadcastListener listener;

    public BroadcastReceiverHelper(Context context) {
        this.context = context;
    }

    /**
     * Each call replaces the single listener and registers this same receiver with a new filter.
     * Null or empty actions give a filter with no actions, so nothing is delivered. The log joins
     * actions without a separator, so passing "a" and "b" logs "ab".
     */
    public void register(BroadcastListener listener, String... actions) {
        this.listener = listener;
        StringBuffer sb = new StringBuffer();
        IntentFilter filter = new IntentFilter();
        if (actions != null && actions.length > 0) {
            for (int i = 0; i < actions.length; i++) {
                filter.addAction(actions[i]);
                sb.append(actions[i]);
            }
        }
        Logger.logDebug(LOG_TAG, "Registered broadcast ...... " + sb.toString());
        context.registerReceiver(this, filter);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        Logger.logDebug(LOG_TAG, "onReceive broadcast ...... " + intent.getAction());
        // Without this guard a broadcast received before register set a listener would throw.
        if (listener != null) {
            listener.onBroadcast(intent);
        }
    }
}
