/*
 * Downloads a single file for one content id straight to disk and signals completion through a
 * ResultListener. Unlike the other executors, it overrides start() instead of calling
 * BaseExecutor.request. It repeats the same no-network check and error mapping, but posts with a
 * File callback so xUtils writes the body to a path built from saveDir and the content id. On
 * success it renames a file in that folder to content.opf and passes null to the listener.
 */
package com.bridefen.android.net.request;

import android.content.Context;

import com.bridefen.android.net.ResponseCode;
import com.bridefen.android.models.Resource;
import com.bridefen.android.http.HttpHeaders;
import com.bridefen.android.util.LogUtil2;
import com.bridefen.android.util.NetworkUtils;

import java.io.File;

import org.xutils.common.Callback;
import org.xutils.common.util.LogUtil;
import org.xutils.ex.HttpException;
import org.xutils.x;

public class OnlineDmmOpfExecutor extends BaseExecutor {

    private static final String TAG = "OnLineGetOPF";
    private String bookId;
    /**
     * Used as a plain string prefix, so it must end with a path separator, e.g. "/books/" with id
     * "42" gives "/books/42/content.opf.jyp".
     */
    private String saveDir;

    public OnlineDmmOpfExecutor(Context context, String contentid,String saveDir,  ResultListener listener) {
        super(context);
        this.context = context;
        this.listener = listener;
        this.bookId = contentid;
        this.saveDir =saveDir;
        params.addBodyParameter("action", "onlineDmmOpf");
        params.addBodyParameter("id", contentid);

    }

    @Override
    public void handleResult(Object result) {
        if(listener != null){
            // The result is passed on as given; on the download path it is always null, so
            // listeners get no File here.
            listener.onResult(result);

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

        // Same check as BaseExecutor.request: without a network the listener gets id -200 and
        // nothing is downloaded.
        if (!NetworkUtils.isNetworkAvailable(context)) {// 网络不可用时
            Resource resource = new Resource();
            resource.setId(-200);
            resource.setTitle(ResponseCode.NO_NETWORK_TIP);
            handleError(resource);

        } else {
            HttpHeaders.logParams(params);
            // 开始Log参数
            logParams(params);
            // 设置下载参数
            params.setAutoResume(false);//是否根据头信息自动设置断点续传 , 强制禁止断点续传
            params.setAutoRename(true);//是否根据文件的头信息/ content-dispostion自动命名
            params.setSaveFilePath(saveDir + bookId + "/" + "content.opf" + ".jyp");
            params.setCancelFast(true);//利用事件状态CANCELLED,用户触发关闭

            x.http().post(params, new Callback.CommonCallback<File>() {

                @Override
                public void onCancelled(Callback.CancelledException cex) {
                }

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
                        // As in BaseExecutor.request, the HTTP error body goes into the url field,
                        // and any non-HTTP failure becomes id -1.
                        resource.setUrl(errorResult);

                    } else {
                        resource.setId(-1);
                        resource.setTitle(ResponseCode.CONNECT_FAILED_TIP);
                        LogUtil2.logInfo(TAG, "http-onError:" + ex.toString());
                    }
                    handleError(resource);
                }

                @Override
                public void onFinished() {
                }

                @Override
                public void onSuccess(File result) {
                    File file = new File(saveDir + bookId + "/"
                            + "content.opf" + ".kxg");

                    file.renameTo(new File(saveDir + bookId + "/"
                            + "content.opf"));

                    LogUtil.d("content.opf-download success...");
                    // The listener receives null; the saved file has to be found through saveDir
                    // and the id, not through the callback argument.
                    handleResult(null);
                }
            });

        }
    }

    @Override
    public Object parseResponse(String result) {
        return null;
    }
}
