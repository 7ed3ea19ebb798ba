/*
 * Queries subscription state for a channel code and delivers it as a PurchaseList through a
 * ResultListener. start() posts via BaseExecutor.request, and a normal reply reaches handleResult.
 * Failures reach handleError, which treats HTTP 402 separately because its error body is parsed as
 * subscription data. The success flag on the delivered PurchaseList tells the two paths apart.
 */
package com.bridefen.android.net.request;

import android.content.Context;

import com.bridefen.android.exception.WrappedException;
import com.bridefen.android.models.PurchaseList;
import com.bridefen.android.models.Resource;
import com.bridefen.android.util.LogUtil2;

import org.xutils.http.HttpMethod;

public class ChannelSubscriptionExecutor extends BaseExecutor {

    public ChannelSubscriptionExecutor(Context context, String code, ResultListener listener) {
        super(context);
        this.context = context;
        this.listener = listener;
        params.addBodyParameter("action", "channelSubscription");
        params.addBodyParameter("code", code);
    }

    @Override
    public void handleResult(Object result) {
        if(listener != null){
            // A null reply maps to onEmpty rather than to an error.
            if(result == null){
                listener.onEmpty();
            }else {
                parseResponse((String) result);
                PurchaseList respanse = null;
                try {
                    respanse = new PurchaseList(result.toString());
                    // Replies that arrive through onSuccess are flagged false; only the 402 path
                    // below sets true.
                    respanse.setSuccess(false);
                    if (listener != null) {
                        listener.onResult(respanse);
                    }
                } catch (WrappedException e) {
                    Resource resource = new Resource();
                    resource.setId(-201);
                    // A parse failure goes through handleError with id -201, which is not 402, so
                    // it ends in listener.onError.
                    handleError(resource);
                    LogUtil2.logError("ChannelSubscriptionExe", e.getMessage());

                }

            }
        }

    }

    @Override
    public void handleError(Resource resource) {
        if(resource.getId() == 402){
            // 402时错误结果中带有订阅数据
            PurchaseList respanse = null;
            try {
                // BaseExecutor.request stored the HTTP error body in the url field.
                respanse = new PurchaseList(resource.getUrl());
                respanse.setSuccess(true);
                if(listener != null) {
                    listener.onResult(respanse);
                }
            } catch (WrappedException e) {
                Resource resource1 = new Resource();
                resource1.setId(-201);
                // This recursive call carries id -201, so it takes the else branch once and cannot
                // loop.
                handleError(resource1);
                LogUtil2.logError("ChannelSubscriptionExe", e.getMessage());
            }
        }else{
            if(listener != null){
                listener.onError(resource);
            }
        }
    }

    @Override
    public void start() {
        request(HttpMethod.POST, params, context);

    }

    @Override
    public Object parseResponse(String result) {
        LogUtil2.logInfo("ChannelSubscriptionExe", result);
        return null;
    }

}
