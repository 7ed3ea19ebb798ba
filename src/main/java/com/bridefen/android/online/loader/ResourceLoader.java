/*
 * Coordinates one item's download. LayoutController fetches page layouts, ResourceManager fetches
 * resource files, and BookManifest tracks which pages and files are done. Both controllers report
 * back to this object, which updates the manifest and forwards progress, errors and completion to
 * the listener. ResourceManager pulls its next target through getLocation, which also detects the
 * end of the download.
 */
package com.bridefen.android.online.loader;

import android.util.Log;

import com.bridefen.android.online.cache.layout.LayoutListener;
import com.bridefen.android.online.cache.layout.LayoutController;
import com.bridefen.android.online.cache.resource.OnlineItem;
import com.bridefen.android.online.cache.resource.ResourceManager;
import com.bridefen.android.online.download.OnlineConstants;
import com.bridefen.android.online.models.BookManifest;
import com.bridefen.android.online.models.HiddenContentFilter;
import com.bridefen.android.online.models.PageLocation;
import com.bridefen.android.online.models.Turn;

/**
 * Drives page layouts and resource files for one book and reports progress to a ResourceListener.
 */
public class ResourceLoader implements LayoutListener,OnlineItem {
    private static final String TAG = "DownManager";
    private LayoutController layoutController;
    private ResourceManager resourceManager;
    private BookManifest records;
    private Turn currentTurn; // 用户当前可见的页面
    /**
     * Must be set through setListener before loading starts, because most callbacks call it
     * without a null check.
     */
    private ResourceListener downloadItem;

    public ResourceLoader(int transType, int version, String merchantId,
            HiddenContentFilter filter, String savePath) {
        layoutController = new LayoutController(merchantId, version);
        // This object is registered as both layout callbacks and as the resource manager's
        // listener, so every progress event comes back through here.
        layoutController.setCallbacks(this,this);
        resourceManager = new ResourceManager(merchantId, version, savePath);
        resourceManager.setListener(this);
        records= new BookManifest();
        records.init(merchantId, version, filter);
    }


    public void setListener(ResourceListener control) {
    	this.downloadItem = control;
    }
    public BookManifest getRecords() {
        return records;
    }

    // 设置用户渲染到哪一页面
    public void setCurrentTurn(Turn turn) {
        this.currentTurn = turn;
    }

    // 该页面的layout是否已就绪
    public boolean isRequestable(Turn turn) {
        return layoutController.isTurnReady(turn);
    }

    /**
     * 判断该页面的文件是否已下载
     */
    public boolean markLoading(Turn turn) {
    	// The turn's own xml name is used when it is non-empty; otherwise the manifest resolves
    	// the file name for the turn.
    	if(turn!=null&&turn.getXmlName()!=null&&!"".equals(turn.getXmlName())){
    		return resourceManager.isDownloaded(turn.getXmlName());
    	}
        return resourceManager.isDownloaded(records.getPageLocation(turn)
                .getXmlName());
    }

    public void load(Turn turn) {
        // Set before loading so that onPageLoaded can match the finished page to the request.
        this.currentTurn = turn;
        Log.d(TAG, "request page ：" + turn.getPageId() + "--"
                + turn.getSubPageId());
        layoutController.startLoading(turn);
    }

    /**
     * 如果指定页面的layout已经成功下载，下载相应的资源文件
     * 
     * @param turn
     */
    public void loadAll(Turn turn) {
        // Resources are downloaded only after the layout is ready, because the page location
        // depends on it.
        if (!layoutController.isTurnReady(turn))
            return;
        resourceManager.downloadLayout(records.getPageLocation(turn));
    }

    @Override
    public void onPageLoaded(int pageId) {
        // 当请求的页已下载，去下载资源文件
        if (currentTurn != null && currentTurn.getPageId() == pageId) {
            downloadItem.onProgress(pageId);
            loadAll(currentTurn);
            Log.d(TAG, "goto down page ：" + currentTurn.getPageId() + "--"
                    + currentTurn.getSubPageId());
        }
    }

    /**
     * 下载出错时分两种情况：1. 如果是因为layout没有资源而自动翻页，调不需要做任何事情 2. 如果是layout文件本身的问题，则需要终止下载，处理出错。
     */
    @Override
    public void onError(int what, String error) {
        downloadItem.onError(what, error);
        // A null message is only reported; a non-null message also stops both the layout and
        // resource downloads.
        if (error != null){
            stop();
        }
    }

    @Override
    public void onLocationReady(PageLocation location) {
        records.markPageRead(location);
        if (downloadItem != null&&location!=null) {
        	// The listener receives a fresh Turn copied from the location's page, subpage and xml
        	// name.
        	Turn turn=new Turn();
        	turn.setPageId(location.getPageId());
        	turn.setSubPageId(location.getSubPageId());
        	turn.setXmlName(location.getXmlName());
        	downloadItem.onTurnLoaded(turn);
        }
    }
    public void onRefreshError(int errorCode, String errorMsg) {
        downloadItem.onError(errorCode, errorMsg);
        // Same rule as onError: the download stops only when a message is present.
        if (errorMsg != null) {
            stop();
        }
    }

    /**
     * 获取下一个需要装载的PageLocation：如果Layout xml已下载并选中第一个未下载的
     */
    @Override
    public PageLocation getLocation() {
        PageLocation selected = null;

        selected = records.findPage(currentTurn);
        // No page left means the whole item is done: the resources stop, the manifest is marked
        // complete and the listener is told.
        if (selected == null) {
            resourceManager.stop();
            records.setComplete(true);
            downloadItem.onComplete();
        } else {
            // A location with both ids -1 is returned at once. Other locations wait until their
            // page layout is ready, and null means there is nothing to fetch yet.
            if (selected.getPageId() == -1 && selected.getSubPageId() == -1)
                return selected;// 资源下载状态
            if (layoutController.isPageReady(selected.getPageId()))
                return selected;// 页面装载状态
        }
        return null;
    }

    @Override
    public void onTurnReady(Turn turn) {
        // Marked read in the manifest before the listener is notified, so the listener sees
        // updated records.
        records.markRead(turn.getXmlName());
        downloadItem.onTurnLoaded(turn);
    }

    @Override
    public void onHiddenTurn(Turn turn) {
        downloadItem.onTurnLoaded(turn);
    }

    public void onDownloadDone() {
        downloadItem.onFinished();
    }


    public String getPageValue(String bookVersion) {
        // "0" without a manager, "100" once the file is downloaded, otherwise the manager's own
        // progress string.
        String ret = "0";
        if (resourceManager != null) {
            if (resourceManager.isDownloaded(bookVersion)) {
                ret = "" + 100;
            } else {
                ret = resourceManager.getProgress(bookVersion);
            }
        }
        OnlineConstants.logProgress("DownManager:" + bookVersion + "-" + ret);
        return ret;
    }

    public void storeTurn(Turn turn,String merchantId) {
        // Hands the turn to the resource manager to refresh.
        resourceManager.startRefresh(turn,merchantId);
    }
    public void stop() {
        System.out.println("DownManager 停止下载线程 .......");
        // Layout loading stops before resource downloads.
        layoutController.stopLoading();
        resourceManager.stop();
    }


}
