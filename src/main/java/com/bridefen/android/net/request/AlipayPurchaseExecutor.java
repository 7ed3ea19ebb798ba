/*
 * Posts a signed purchase request for one content id and passes the raw reply to a ResultListener.
 * The constructor fills params and start() posts them. The base callback then routes the outcome
 * into handleResult or handleError, and both end at the listener.
 */
package com.bridefen.android.net.request;

import android.content.Context;

import com.bridefen.android.models.Resource;
import com.bridefen.android.http.HttpHeaders;
import com.bridefen.android.util.LogUtil2;

import org.xutils.http.HttpMethod;

public class AlipayPurchaseExecutor extends BaseExecutor {

    public AlipayPurchaseExecutor(Context context, String userId, String bookid, String orderType, float fee, ResultListener listener) {
        super(context);
        this.context = context;
        this.listener = listener;
        params.addBodyParameter("action", "alipayPurchase");
        params.addBodyParameter("id", bookid);
        params.addBodyParameter("fee", Float.toString(fee));
        params.addBodyParameter("ordertype", orderType);
        // The token is built from the same Float.toString(fee) text that is sent as fee, e.g. 2.5f
        // gives "2.5" in both places.
        String sign = HttpHeaders.buildContentSign(userId, bookid, Float.toString(fee));
        params.addBodyParameter("ordertoken", sign);
    }
    @Override
    public void handleResult(Object result) {

        // Null or empty replies are turned into an error with id -1 rather than passed on as a
        // result.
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
        request(HttpMethod.POST,params,context);
    }

    @Override
    public Object parseResponse(String result) {
        LogUtil2.logInfo("AlipayPurchaseExe", result);
        return null;
    }
}
