/*
 * Requests a page of content entries for a code and returns them as a ContentList through a
 * ResultListener. Flags and paging values are written into the inherited params at construction.
 * start() posts them through BaseExecutor.request, whose callback ends in handleResult or
 * handleError.
 */
package com.bridefen.android.net.request;

import android.content.Context;

import com.bridefen.android.exception.WrappedException;
import com.bridefen.android.models.ContentList;
import com.bridefen.android.models.Resource;
import com.bridefen.android.util.LogUtil2;

import org.xutils.http.HttpMethod;

public class BookShopListsExecutor extends BaseExecutor {

    public BookShopListsExecutor(Context context, String code, int start, int size, boolean isPackage, boolean reference, String order, ResultListener listener) {
        super(context);
        this.context = context;
        this.listener = listener;
        params.addBodyParameter("action", "contents");
        params.addBodyParameter("code", code);
        params.addBodyParameter("start", start + "");
        params.addBodyParameter("size", size + "");
        // Both flags are always sent, as the literal text "true" or "false", so the server gets an
        // explicit value either way.
        if (isPackage) {
            params.addBodyParameter("package", "true");
        } else {
            params.addBodyParameter("package", "false");
        }
        if (reference) {
            params.addBodyParameter("reference", "true");
        } else {
            params.addBodyParameter("reference", "false");
        }
        // order is optional: a null value leaves the parameter out entirely instead of sending an
        // empty field.
        if (order != null) {
            params.addBodyParameter("order", order);
        }

    }

    @Override
    public void handleResult(Object result) {
        if (listener != null) {
            parseResponse((String) result);
            ContentList resContentList = null;
            try{
                // A parse failure is only printed; onResult is still called, with null, so a
                // listener has to treat null as a failed parse.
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
        LogUtil2.logInfo("BookShopListsExe", result);
        return null;
    }
}
