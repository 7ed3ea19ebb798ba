/*
 * Requests a content list using the channel code held in HttpHeaders and delivers it as a
 * ContentList through a ResultListener. start() posts via BaseExecutor.request, and the reply
 * comes back through handleResult or handleError.
 */
package com.bridefen.android.net.request;

import android.content.Context;

import com.bridefen.android.exception.WrappedException;
import com.bridefen.android.models.ContentList;
import com.bridefen.android.models.Resource;
import com.bridefen.android.http.HttpHeaders;
import com.bridefen.android.util.LogUtil2;

import org.xutils.http.HttpMethod;

public class McpTestExecutor extends BaseExecutor {

    public McpTestExecutor(Context context, ResultListener listener) {
        super(context);
        this.context = context;
        this.listener = listener;
        params.addBodyParameter("action", "testContents");
        params.addBodyParameter("package", "true");
        // The static channelCode is read when the executor is built, so a later change does not
        // affect an executor already created.
        params.addBodyParameter("code", HttpHeaders.channelCode);
    }

    @Override
    public void handleResult(Object result) {
        // No parsing happens without a listener.
        if (listener != null) {

            parseResponse((String) result);

            ContentList resContentList = null;
            try{
                // If parsing fails, the error is only printed and onResult receives null.
                resContentList = new ContentList((String) result);
            }catch(WrappedException e) {
                Resource resource = new Resource();
                resource.setId(-201);
                e.printStackTrace();
            }
            listener.onResult(resContentList);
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
        LogUtil2.logInfo("McpTestExe", result);
        return  null;
    }
}
