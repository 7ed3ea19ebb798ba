/*
 * Fetches one page of comments for an item and returns them as a CommentList through a
 * ResultListener. The constructor fills params, and start() posts them through
 * BaseExecutor.request. The base callback routes the reply into handleResult, or into handleError
 * on failure.
 */
package com.bridefen.android.net.request;

import android.content.Context;

import com.bridefen.android.exception.WrappedException;
import com.bridefen.android.models.CommentList;
import com.bridefen.android.models.Resource;
import com.bridefen.android.util.LogUtil2;

import org.xutils.http.HttpMethod;

public class BookInfoCommentsExecutor extends BaseExecutor {

    public BookInfoCommentsExecutor(Context context, int id, int start, int size, ResultListener listener) {
        super(context);
        this.context = context;
        this.listener = listener;
        params.addBodyParameter("action", "comments");
        params.addBodyParameter("id", id + "");
        // start and size travel as decimal text, e.g. 20 and 10 become "20" and "10".
        params.addBodyParameter("start", start + "");
        params.addBodyParameter("size", size + "");
    }

    @Override
    public void handleResult(Object result) {
        // Parsing and delivery happen only when a listener is set.
        if (listener != null) {
            parseResponse((String) result);
            CommentList resCommentList = null;
            try{
                // If the reply cannot be parsed, the listener gets error id -201 and the return
                // skips onResult.
                resCommentList = new CommentList((String) result);
            }catch(WrappedException e) {
                Resource resource = new Resource();
                resource.setId(-201);
                e.printStackTrace();
                listener.onError(resource);
                return;
            }
            listener.onResult(resCommentList);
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
        LogUtil2.logInfo("BookInfoCommentsExe", result);
        return null;
    }
}
