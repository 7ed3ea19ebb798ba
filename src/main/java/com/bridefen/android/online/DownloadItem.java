/*
 * Controls the download of one item through a single DownloadTask worker made in the constructor.
 * Page turns go to the worker: if it is already downloading it continues, otherwise it is reset to
 * a prepare state and restarted. Queries about completion, status and progress read the worker's
 * loader first. They fall back to BookCache, or to fixed default values, when there is no loader
 * data.
 */
package com.bridefen.android.online;

import com.bridefen.android.online.cache.BookCache;
import com.bridefen.android.online.download.OnlineConstants;
import com.bridefen.android.online.models.BookManifest;
import com.bridefen.android.online.models.Turn;
import com.bridefen.android.online.state.DownloadTask;
import com.bridefen.android.online.state.PrepareState;
import com.bridefen.android.online.state.StartDownloadState;
import com.bridefen.android.online.state.State;
import com.bridefen.android.online.state.StopState;

public class DownloadItem {
    /**
     * Passed to the worker and used as a BookCache key and when storing turns.
     */
    private String merchantId;
    private int version; // 发行版本
    private int transType;// 交易类型
    private Turn lastTurn; // 记录最后一次翻页的位置
    private DownloadListener listener;

    /**
     * Created once by the constructor; stop and startTurn use it without a null check.
     */
    private DownloadTask worker;

    public DownloadItem(int transType, int version, String merchantId,
            DownloadListener listener) {
    	this.transType=transType;
        this.version = version;
        this.merchantId = merchantId;
        this.listener = listener;
        createWorker();
    }

    private void createWorker() {
        // The guard keeps an existing worker from being replaced if createWorker is called again.
        if (worker == null) {
            worker = new DownloadTask(
            		transType,
                    version, merchantId, listener);
        }
    }


    /**
     * Returns transType, and getId returns version, the values given to the constructor.
     */
    public int getBookId(){
    	return transType;
    }
    public int getId(){
    	return version;
    }
    public String getMerchantId(){
    	return merchantId;
    }
    
    public void startTurn(Turn turn) {
        // The first turn is only copied as a baseline. Each later turn gets its direction relative
        // to the previous one before the baseline is overwritten; swapping the two steps would
        // compare the turn with itself.
        if (lastTurn == null) {
            lastTurn = new Turn();
            lastTurn.copyFrom(turn);
        } else {
            // 设置相邻两次翻页的相对位置
            turn.resetDirection(lastTurn);
            lastTurn.copyFrom(turn);
        }
        worker.setTurn(turn);
        State st = worker.getState();
        // An active download continues from the new turn; any other state restarts through
        // PrepareState.
        if (st instanceof StartDownloadState) {
        	((StartDownloadState)st).startDownload();
        } else {
            worker.setState(new PrepareState());
            worker.applyState();
        }
    }

    public State getCurrentState() {
    	if (worker != null){
    		return worker.getState();
    	} else
    		return null;
    }

    public void finishTurn(Turn turn) {
        // A turn with page id -1 is stored straight away. Other turns are stored only while
        // downloading; otherwise they start a new turn.
        if (turn != null && turn.getPageId() == -1) {
            worker.loader.storeTurn(turn, merchantId);
        } else {
            if (worker.getState() instanceof StartDownloadState) {
                if (worker == null || worker.loader == null) {
                    return;
                }
                worker.loader.storeTurn(turn, merchantId);
            } else {
                startTurn(turn);
            }
        }

    }

    public boolean isFinished() {
        // The loader's live manifest comes first; the cached "manifest" keyed by merchantId and
        // version is the fallback, and false means neither exists.
        if (worker != null && worker.loader != null) {
            BookManifest record = worker.loader.getRecords();
            if (record != null) {
                return record.isComplete();
            }
        }
        BookManifest record =(BookManifest) BookCache.get(merchantId, version, "manifest");
    	if (record != null) {
            return record.isComplete();
        }else{
        	return false;
        }
    }

    public String getStatus(String key) {
        if (worker != null && worker.loader != null) {
            String it = worker.loader.getPageValue(key);
            // A null or "0" value from the loader is reported as "1" and logged, so "0" is never
            // returned here.
            if (it != null && !it.equals("0")) {
                return it;
            }
        }
        OnlineConstants.logProgress("OnLineControl:" + key + "-1");
        return "1";
    }

    public String getProgress(int pageId) {
        if (worker != null && worker.loader != null) {
            BookManifest record = worker.loader.getRecords();
            if (record != null) {
                return record.getProgress();
            }
        }
        // This fallback keys the cache by pageId rather than version, and returns "0" when no
        // manifest is cached.
        BookManifest record =(BookManifest) BookCache.get(merchantId, pageId, "manifest");
    	if (record != null) {
            return record.getProgress();
        }else{
        	return "0";
        }
    }

    public void stop() {
        // StopState is applied at once, just as startTurn applies PrepareState.
        worker.setState(new StopState());
        worker.applyState();
    }

}
