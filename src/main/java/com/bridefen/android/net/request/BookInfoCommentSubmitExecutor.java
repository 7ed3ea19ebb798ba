/*
 * Submits a comment with a numeric value for one item and hands the parsed Score back to a
 * ResultListener. Construction fills params, and start() posts them through BaseExecutor.request.
 * The reply then flows into handleResult, or into handleError on failure.
 */
package com.bridefen.android.net.request;

import android.content.Context;

import com.bridefen.android.exception.WrappedException;
import com.bridefen.android.models.Resource;
import com.bridefen.android.models.Score;
import com.bridefen.android.util.LogUtil2;

import org.xutils.http.HttpMethod;

public class BookInfoCommentSubmitExecutor extends BaseExecutor {

    public BookInfoCommentSubmitExecutor(Context context, int id, int value, String content, ResultListener listener) {
        super(context);
        this.context = context;
        this.listener = listener;
        params.addBodyParameter("action", "submitcomment");
        // Numbers are sent as decimal text, e.g. id 17 becomes "17".
        params.addBodyParameter("id", id + "");
        params.addBodyParameter("value", value + "");
        params.addBodyParameter("content", content);
    }

    @Override
    public void handleResult(Object result) {
        // Without a listener the reply is neither logged nor parsed.
        if (listener != null) {
            parseResponse((String) result);
            Score score = null;
            try{
                // A reply that Score cannot parse is reported as error id -201, and the return
                // keeps onResult from also being called.
                score = new Score((String) result);
            }catch(WrappedException e) {
                Resource resource = new Resource();
                resource.setId(-201);
                e.printStackTrace();
                listener.onError(resource);
                return;
            }
            listener.onResult(score);
        }

    }

    @Override
    public void handleError(Resource resource) {
        if (listener != null) {
            listener.onError(resource);
        }
    }

    @Override
    public void start() {
        request(HttpMethod.POST, params, context);
    }

    @Override
    public Object parseResponse(String result) {
        LogUtil2.logInfo("BookInforComentSubmitExe", result);
        return null;
    }
}
