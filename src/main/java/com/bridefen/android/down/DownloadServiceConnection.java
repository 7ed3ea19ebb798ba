/*
 * Binds a client to DownloadService. On connect it unwraps the LocalBinder into the service field
 * and calls onServiceReady; on disconnect it clears the field.
 */
package com.bridefen.android.down;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.util.Log;

public class DownloadServiceConnection implements ServiceConnection{

    private ServiceCallback callback;
    /**
     * Null until connected and again after a disconnect, so check it before use.
     */
    public DownloadService service;
    
    public interface ServiceCallback {
        void onServiceReady();
    }
    
    public DownloadServiceConnection(ServiceCallback callback) {
        this.callback = callback;
    }
    
    @Override
    public void onServiceConnected(ComponentName paramComponentName,
            IBinder paramIBinder)
    {
        Log.d("DownloadServiceConnection", "onServiceConnected: DownloadService = " + service);
        // The cast holds only for a same-process bind, where the binder is a
        // DownloadService.LocalBinder.
        service = ((DownloadService.LocalBinder)paramIBinder).getService();
        if (callback != null) {
            callback.onServiceReady();
        }
    }

    @Override
    public void onServiceDisconnected(ComponentName componentname) {
        service = null;
    }

}
