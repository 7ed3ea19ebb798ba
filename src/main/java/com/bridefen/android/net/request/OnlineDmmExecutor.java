/*
 * Requests data for one content id and delivers it as an OnlineBook through a ResultListener.
 * start() posts via BaseExecutor.request. A reply goes to handleResult and failures go to
 * handleError, and both end at the listener.
 */
package com.bridefen.android.net.request;

import android.content.Context;

import com.bridefen.android.exception.WrappedException;
import com.bridefen.android.models.OnlineBook;
import com.bridefen.android.models.Resource;
import com.bridefen.android.util.LogUtil2;

import org.xutils.http.HttpMethod;

public class OnlineDmmExecutor extends BaseExecutor {

    public OnlineDmmExecutor(Context context, String contentid, ResultListener listener) {
        super(context);
        this.context = context;
        this.listener = listener;
        params.addBodyParameter("action", "onlineDmm");
        params.addBodyParameter("id", contentid);

    }

    @Override
    public void handleResult(Object result) {
        // Nothing is parsed or reported when no listener is set.
        if(listener != null){
            // A null reply is reported through onEmpty, not as an error.
            if(result == null){
                if(listener != null){
                    listener.onEmpty();
                }
            }else{
                parseResponse((String) result);
                OnlineBook response = null;
                try {
                    // A reply that OnlineBook cannot parse turns into error id -201 through
                    // handleError, and then the message is logged.
                    response = new OnlineBook((String) result);
                    if (listener != null) {
                        listener.onResult(response);
                    }
                } catch (WrappedException e) {
                    Resource resource = new Resource();
                    resource.setId(-201);
                    handleError(resource);
                    LogUtil2.logError("OnLineGetDMM", e.getMessage());

                }
            }
        }
    }

    @Override
    public void handleError(Resource resource) {
        if(listener != null){
            listener.onError(resource);
        }
    }

    @Override
    public void start() {
        request(HttpMethod.POST, params, context);
    }

    @Override
    public Object parseResponse(String result) {
        LogUtil2.logInfo("OnLineGetDMM", result);
        return null;
    }
}
