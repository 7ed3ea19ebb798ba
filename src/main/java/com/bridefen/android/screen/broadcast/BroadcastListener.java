/*
 * Callback that receives each Intent that BroadcastReceiverHelper.onReceive forwards.
 */
package com.bridefen.android.screen.broadcast;

import android.content.Intent;

public interface BroadcastListener {
    void onBroadcast(Intent intent);
}
