/*
 * Links the online reader service to the application singleton. On connect it stores the service
 * interface in MyApplication.instance.onlineService and installs a network callback whose getCode
 * always returns 200 and whose getMessageByCode returns one fixed message for any code. Disconnect
 * only logs, and the stored interface is left in place.
 */
package com.bridefen.android.screen.download;

import android.app.Activity;
import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.RemoteException;
import android.util.Log;

import com.bridefen.android.online.download.NetCallBack;
import com.bridefen.android.online.service.IOnlineService;
import com.bridefen.android.screen.phone.MyApplication;

/**
 * Reader service connection
 */
public class ReaderServiceConnection implements ServiceConnection {
    private static final String LOG_TAG = "ReaderServiceConnection";

    public ReaderServiceConnection() {
    }

    public ReaderServiceConnection(Activity activity) {
    }

    public void onServiceConnected(ComponentName name, IBinder service) {
        // Any code that reads onlineService gets null until this runs.
        MyApplication.instance.onlineService = IOnlineService.OnlineServiceStub.asInterface(service);
        Log.d(LOG_TAG, "Online reader connected ...");
        try {
            // A RemoteException from setting the callback is only printed, and the service
            // reference stays set.
            MyApplication.instance.onlineService.setNetCallBack(new NetCallBack.NetCallBackStub() {
                @Override
                public int getCode() throws RemoteException {
                    return 200;
                }

                @Override
                public String getMessageByCode(int i) throws RemoteException {
                    return "服务器交互错误!";
                }
            });
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    public void onServiceDisconnected(ComponentName name) {
        Log.d(LOG_TAG, "Online reader disconnected ...");
    }
}
