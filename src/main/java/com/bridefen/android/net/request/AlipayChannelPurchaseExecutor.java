/*
 * Posts a signed channel subscription order and passes the raw reply to a ResultListener. The
 * constructor fills the inherited params, and start() sends them through BaseExecutor.request. The
 * base callback then calls handleResult or handleError, and both forward to the listener.
 */
package com.bridefen.android.net.request;

import android.content.Context;

import com.bridefen.android.models.Resource;
import com.bridefen.android.http.HttpHeaders;
import com.bridefen.android.util.LogUtil2;

import org.xutils.http.HttpMethod;

public class AlipayChannelPurchaseExecutor extends BaseExecutor {

    public AlipayChannelPurchaseExecutor(Context context, String userId, String code, String orderType, float fee, String ordermethod,ResultListener listener) {
        super(context);
        this.context = context;
        this.listener = listener;
        params.addBodyParameter("action", "channelSubscriptionByOrder");
        params.addBodyParameter("code", code);
        params.addBodyParameter("ordertype", orderType);
        // fee + "" gives the same text as Float.toString, e.g. 10f becomes "10.0", and the
        // ordertoken below is built from that same text.
        params.addBodyParameter("fee", fee + "");
        params.addBodyParameter("ordermethod", ordermethod);
        String sign = HttpHeaders.buildCodeSign(userId, code, fee + "");
        params.addBodyParameter("ordertoken", sign);
    }

    @Override
    public void handleResult(Object result) {
        // A null or empty reply becomes an error with id -1; any other reply is logged and handed
        // on as the unparsed String.
        if (result != null && ((String)result).length() >= 1){
            parseResponse((String) result);
            if(listener != null){
                listener.onResult(result);
            }
        } else {
            Resource resource = new Resource();
            resource.setId(-1);
            handleError(resource);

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
        LogUtil2.logInfo("AlipayChannelPurchaseExe", result);
        return null;
    }
}
