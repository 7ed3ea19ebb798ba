/*
 * Requests channel data under a caller-chosen action and code and delivers it as a ChannelList
 * through a ResultListener. start() posts the params through BaseExecutor.request, which calls
 * handleResult with the reply string or handleError on failure.
 */
package com.bridefen.android.net.request;

import android.content.Context;

import com.bridefen.android.exception.WrappedException;
import com.bridefen.android.models.ChannelList;
import com.bridefen.android.models.Resource;
import com.bridefen.android.util.LogUtil2;

import org.xutils.http.HttpMethod;

public class BookShopColumnExecutor extends BaseExecutor {

    public BookShopColumnExecutor(Context context, String action, String code, boolean cover, ResultListener listener) {
        super(context);
        this.context = context;
        this.listener = listener;
        params.addBodyParameter("action", action);
        params.addBodyParameter("code", code);
        // String.valueOf turns the flag into "true" or "false".
        params.addBodyParameter("cover", String.valueOf(cover));
    }

    @Override
    public void handleResult(Object result) {
        // Nothing is parsed when no listener is set.
        if(listener != null){
            parseResponse((String)result);
            ChannelList resChannelList = null;
            try {
                // When ChannelList throws, the exception is only printed and onResult still runs
                // with null, so listeners must check for a null result.
                resChannelList = new ChannelList((String)result,2);
            } catch (WrappedException e) {
                Resource resource = new Resource();
                resource.setId(-201);
                e.printStackTrace();
            }
            listener.onResult(resChannelList);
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
        LogUtil2.logInfo("BookShopColumnExe", result);
        return null;
    }
}
