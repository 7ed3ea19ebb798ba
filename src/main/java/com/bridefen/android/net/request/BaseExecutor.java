/*
 * Shared base for the request executors. A subclass constructor fills params and sets context and
 * listener, and its start() calls request, which maps the outcome onto the abstract handleResult
 * or handleError. Errors carry a Resource whose id tells them apart: -200 for no network, the HTTP
 * status for an HttpException, and -1 for any other throwable.
 */
package com.bridefen.android.net.request;

import android.content.Context;

import com.bridefen.android.net.ResponseCode;
import com.bridefen.android.models.Resource;
import com.bridefen.android.http.HttpHeaders;
import com.bridefen.android.util.LogUtil2;
import com.bridefen.android.util.NetworkUtils;

import org.xutils.common.Callback;
import org.xutils.ex.HttpException;
import org.xutils.http.HttpMethod;
import org.xutils.http.RequestParams;
import org.xutils.x;

public abstract class BaseExecutor {

    private static final String TAG = "AbstractExecutor";
    protected Context context;
    protected ResultListener listener;
    protected RequestParams params;
    /**
     * Only params is set here; context and listener stay null until the subclass constructor
     * assigns them, which must happen before start(), because the network check and every listener
     * call depend on them.
     */
    public BaseExecutor(Context context){
        params = new RequestParams(HttpHeaders.getHttpPrefix(context));
    }
    public void request(final HttpMethod method, final RequestParams params, final Context context) {
        // Runs before anything is sent, so with no network handleError is called directly from
        // request and no HTTP call is made.
        if (!NetworkUtils.isNetworkAvailable(context)) {// 网络不可用时
            Resource resource = new Resource();
            resource.setId(-200);
            resource.setTitle(ResponseCode.NO_NETWORK_TIP);
            handleError(resource);

        } else {
            HttpHeaders.logParams(params);
            // 开始Log参数
            logParams(params);
            // 发起请求
            x.http().request(method, params, new Callback.CommonCallback<String>() {

                @Override
                public void onError(Throwable ex, boolean isOnCallback) {
                    Resource resource = new Resource();
                    if (ex instanceof HttpException) { // HTTP错误
                        HttpException httpEx = (HttpException) ex;
                        int responseCode = httpEx.getCode();
                        String responseMsg = httpEx.getMessage();
                        String errorResult = httpEx.getResult();
                        LogUtil2.logInfo(TAG, "http-onError:" + httpEx.toString());
                        resource.setId(responseCode);
                        resource.setTitle(responseMsg);
                        // For an HTTP error the response body is carried in the Resource url
                        // field, which ChannelSubscriptionExecutor reads back for status 402.
                        resource.setUrl(errorResult);

                    } else {
                        resource.setId(-1);
                        resource.setTitle(ResponseCode.CONNECT_FAILED_TIP);
                        LogUtil2.logInfo(TAG, "http-onError:" + ex.toString());
                    }
                    handleError(resource);
                }

                @Override
                public void onCancelled(Callback.CancelledException cex) {
                }

                @Override
                public void onFinished() {
                }

                @Override
                public void onSuccess(String result) {
                    // The reply string goes to handleResult unparsed; each subclass decides how to
                    // parse it and what to tell the listener.
                    handleResult(result);
                }
            });

        }
    }

    protected void logParams(RequestParams params){
        if(params != null)
            LogUtil2.logInfo(TAG, params.getQueryStringParams().toString());
    }

    public abstract void start();
    public abstract Object parseResponse(String result);
    public abstract void handleError(Resource resource);
    public abstract void handleResult(Object result);

}
