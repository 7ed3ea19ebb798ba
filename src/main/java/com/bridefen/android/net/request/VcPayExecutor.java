/*
 * Sends a signed charge request for one content id and delivers the parsed VcPayStatus through a
 * ResultListener. start() posts via BaseExecutor.request. A reply reaches handleResult and any
 * failure reaches handleError, and each ends at the listener.
 */
package com.bridefen.android.net.request;

import android.content.Context;

import com.bridefen.android.exception.WrappedException;
import com.bridefen.android.models.Resource;
import com.bridefen.android.models.VcPayStatus;
import com.bridefen.android.http.HttpHeaders;
import com.bridefen.android.util.LogUtil2;

import org.xutils.http.HttpMethod;

public class VcPayExecutor extends BaseExecutor {

    public VcPayExecutor(Context context, String userId, String bookid, String orderType, float fee, ResultListener listener) {
        super(context);
        this.context = context;
        this.listener = listener;
        params.addBodyParameter("action", "vcPay");
        // service is fixed to "charge" for every request this class builds.
        params.addBodyParameter("service", "charge");
        params.addBodyParameter("id", bookid);
        params.addBodyParameter("ordertype", orderType);
        params.addBodyParameter("fee", fee + "");
        // fee + "" above and Float.toString here give the same text, e.g. 3f becomes "3.0", so the
        // token matches the fee that is sent.
        String sign = HttpHeaders.buildContentSign(userId, bookid, Float.toString(fee));
        params.addBodyParameter("ordertoken", sign);
    }

    @Override
    public void handleResult(Object result) {
        if(listener != null){
            // A null reply goes to onEmpty; without a listener nothing happens at all.
            if(result == null){
                if(listener != null)
                    listener.onEmpty();
            }else{
                parseResponse((String) result);
                try {
                    VcPayStatus response = new VcPayStatus((String) result);
                    if (listener != null) {
                        listener.onResult(response);
                    }
                } catch (WrappedException e) {
                    // A parse failure is sent straight to listener.onError with id -201 rather
                    // than through handleError.
                    Resource resource = new Resource();
                    resource.setId(-201);
                    if (listener != null) {
                        listener.onError(resource);
                    }
                    e.printStackTrace();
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
        LogUtil2.logInfo("VcPayExe", result);
        return null;
    }
}
