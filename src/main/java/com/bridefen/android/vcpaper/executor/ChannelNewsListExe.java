/*
 * Requests one slice of a channel's news list by POST and hands the parsed result to a
 * ResultListener. The constructor fills the form body, start sends it through
 * BaseExecutor.request, and handleResult or handleError pass the outcome on to the listener.
 */
package com.bridefen.android.vcpaper.executor;

import android.content.Context;

import com.bridefen.android.exception.WrappedException;
import com.bridefen.android.models.NewsContentList;
import com.bridefen.android.models.Resource;
import com.bridefen.android.net.request.BaseExecutor;
import com.bridefen.android.net.request.ResultListener;
import com.bridefen.android.util.LogUtil2;

import org.xutils.http.HttpMethod;

public class ChannelNewsListExe extends BaseExecutor
{

    public ChannelNewsListExe(Context context, String code, int start, int size, boolean isCirculate,
            boolean isPictureMode, ResultListener listener)
    {
        super(context);
        this.context = context;
        this.listener = listener;
        params.addBodyParameter("action", "newsList");
        params.addBodyParameter("code", code);
        params.addBodyParameter("start", String.valueOf(start));
        params.addBodyParameter("size", String.valueOf(size));
        // The cycle and picture flags are only sent when true; when false the parameters are left
        // out entirely, while adapt is always sent as false.
        if (isCirculate)
        {
            params.addBodyParameter("cycle", "true");
        }
        if (isPictureMode)
        {
            params.addBodyParameter("picture", "true");
        }
        params.addBodyParameter("adapt", "false");
    }

    @Override
    public void handleResult(Object object)
    {
        if (listener != null)
        {
            // parseResponse only logs the raw text and returns null; the NewsContentList below is
            // built from the same string.
            parseResponse((String) object);
            NewsContentList newsContentInfo = null;
            try
            {
                newsContentInfo = new NewsContentList((String) object);
            }
            catch (WrappedException e)
            {
                Resource resource = new Resource();
                resource.setId(-201);
                e.printStackTrace();
            }
            // If parsing threw, newsContentInfo is still null here and the listener receives null
            // through onResult, not onError.
            listener.onResult(newsContentInfo);
        }
    }

    @Override
    public void handleError(Resource resource)
    {
        if (listener != null)
        {
            listener.onError(resource);
        }
    }

    @Override
    public void start()
    {
        request(HttpMethod.POST, params, context);
    }

    @Override
    public Object parseResponse(String jsonResp)
    {
        LogUtil2.logInfo("ReadChannelNewsList", jsonResp);
        return null;
    }

}
