/*
 * Requests the channel list under a given parent code by POST and passes a parsed ChannelList, or
 * null, to a ResultListener. The constructor fills the form body, start sends it, and handleResult
 * or handleError forward the outcome.
 */
package com.bridefen.android.vcpaper.executor;

import android.content.Context;

import com.bridefen.android.exception.WrappedException;
import com.bridefen.android.models.ChannelList;
import com.bridefen.android.models.Resource;
import com.bridefen.android.net.request.BaseExecutor;
import com.bridefen.android.net.request.ResultListener;
import com.bridefen.android.util.LogUtil2;

import org.xutils.http.HttpMethod;

public class FirstChannelsExe extends BaseExecutor
{

    /**
     * Requests the first-level news channels.
     */
    public FirstChannelsExe(Context context, String pid, boolean isVertical, ResultListener listener)
    {
        super(context);
        this.context = context;
        this.listener = listener;
        params.addBodyParameter("action", "channels");
        params.addBodyParameter("code", pid);
        // Unlike the optional flags of the news list request, cover is always sent, as true for
        // vertical and false otherwise.
        if (isVertical)
        {
            params.addBodyParameter("cover", "true");
        }
        else
        {
            params.addBodyParameter("cover", "false");
        }
    }

    @Override
    public void handleResult(Object object)
    {
        if (listener != null)
        {
            parseResponse((String) object);
            ChannelList channelList = null;
            try
            {
                // A WrappedException leaves channelList null, and the listener still gets onResult
                // with that null instead of onError.
                channelList = new ChannelList((String) object, 2);
            }
            catch (WrappedException e)
            {
                Resource resource = new Resource();
                resource.setId(-201);
                e.printStackTrace();
            }
            listener.onResult(channelList);
        }
    }

    @Override
    public void handleError(Resource resource)
    {
        // Errors reach the listener unchanged; with no listener both results and errors are
        // dropped.
        if (listener != null)
        {
            listener.onError(resource);
        }
    }

    @Override
    public Object parseResponse(String jsonResp)
    {
        LogUtil2.logInfo("ReadFirstChannelsExe", jsonResp);
        return null;
    }

    @Override
    public void start()
    {
        request(HttpMethod.POST, params, context);
    }

}
