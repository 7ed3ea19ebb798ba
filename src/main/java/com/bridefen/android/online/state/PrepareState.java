/*
 * First state of a download. On a thread with its own Looper it removes a stale "online" file,
 * fills in the item's key from the cache, and gets the opf filter from the task, the cache, a
 * content.opf on disk or the server. With a filter in hand it sets up the task's loader. If the
 * turn's page id is within the book's pages, it moves the task to StartDownloadState. The opf
 * field carries the filter from prepare to the handler that runs after it.
 */
package com.bridefen.android.online.state;

import android.annotation.SuppressLint;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.bridefen.android.online.download.DownloadHelper;
import com.bridefen.android.online.download.OnlineConstants;
import com.bridefen.android.online.download.TaskResult;
import com.bridefen.android.online.cache.BookCache;
import com.bridefen.android.online.models.HiddenContentFilter;
import com.bridefen.android.online.models.OnlineKey;
import com.bridefen.android.reader.model.Book;
import com.bridefen.android.reader.parser.OpfParser;

import java.io.File;

/**
 *下载准备状态
 *
 */
public class PrepareState  implements State {

	private DownloadTask task;
	private HiddenContentFilter opf;
	
	/**
	 * The Looper lets the handler message be handled on this thread after prepare has run; the
	 * handler then quits the loop so the thread ends.
	 */
	class PrepareThread extends Thread {

		public Handler handler;
		@Override 
		@SuppressLint("HandlerLeak")
		public void run() {
			Looper.prepare();
			
			handler = new Handler() {
		        @Override
		        public void handleMessage(Message msg) {
		            // Only the opf field is checked here; it is set by the cache lookup or by
		            // downloadOpf.
		            if (opf != null) {
		            	onOpfReady(opf);
		             }
		        	else {
		            	System.out.println("OPF 文件下载错误");
		            } 
		            Looper.myLooper().quit();
		        }
		    };
		    
			removeStaleFiles();
			ensureInfo();
			prepare();
			
			Message msg = new Message();
			handler.sendMessage(msg);
			 
			Looper.loop();
		}
		
	}
	
	@Override
	public void enter(DownloadTask cm) {
		task = cm;
		cm.getOwner().onPrepare(cm.itemId);
		// PrepareThread is used as a Runnable inside a new Thread, so the work runs off the
		// caller's thread.
		new Thread(new PrepareThread()).start();
	}
	
	/**
	 * content.opf 不存在时删除 online 文件
	 * 
	 */
	private void removeStaleFiles() {
		String contentPath = task.getBasePath() + task.itemId + "/" + "content.opf";
		// The basePath "online" file is deleted only when the item has no content.opf.
		if (!new File(contentPath).exists()) {
			contentPath = task.getBasePath() + "online";
			File localFile = new File(contentPath);
			if (localFile.exists())
				localFile.delete();
		}
	}
	
	/**
	 * 确保 OnlineKey信息 
	 * 
	 */
	private void ensureInfo() {
		// Info is looked up only when missing; an info already on the task is kept.
		if (task.getInfo() == null) {
			OnlineKey cachekey = (OnlineKey) BookCache.getOnlineKey(task.itemId);
			task.setInfo(cachekey);
		}
	}
	
	public void prepare() {
		// A task that already has a filter goes straight on, without the cache or the network.
		if (task.getOpf() != null) {
			onOpfReady(task.getOpf());
			return;
		}
		  //先判断缓存中是否已有
		opf = (HiddenContentFilter) BookCache.getOpf(task.itemId, task.getBasePath());
		if (opf == null) {
			// The status code this returns is not used here.
			downloadOpf();
		}
	}
	
	/**
	 * 下载 content.opf 文件,  判断 是否存在 opf 原始文件; 如果存在不再下载,解析成
	 * Book 对象
	 * 
	 */
	public int downloadOpf() {
		String opfPath = task.getBasePath() + task.itemId + "/";
		File FileDir = new File(opfPath);
		// Creates the item folder so the download has somewhere to write.
		if (!FileDir.exists()) {
			FileDir.mkdirs();
		}
		
		int statusCode;
		opfPath += "content.opf";

		File contenOpfFile = new File(opfPath);
		if (contenOpfFile.exists()) {
		    // Parses only when no filter is held yet, then caches the filter under the item id and
		    // base path.
		    if ( this.opf == null ) {
    			Book book = new OpfParser().parse(contenOpfFile);
    			HiddenContentFilter page = new HiddenContentFilter();
    			page.setBook(book);
    			this.opf = page;
    			BookCache.putOpf(this.opf, task.itemId, task.getBasePath());
		    }
		    statusCode = OnlineConstants.SUCCESS;
		} else {
			// fetchOpf returns its result at once and fills it in from the download callback. Data
			// is TRUE here only if that callback has already run; until then the code is -2.
			TaskResult result = DownloadHelper.fetchOpf(task.getOwner(), task.getBasePath(), task.itemId);
			Object opfFile = result.getData();
			if ( opfFile != null && ((Boolean) opfFile).booleanValue() ) {
			    Book book = new OpfParser().parse(contenOpfFile);
                HiddenContentFilter page = new HiddenContentFilter();
                page.setBook(book);
                this.opf = page;
                BookCache.putOpf(this.opf, task.itemId, task.getBasePath());
			}
			statusCode = result.getCode();
		}
		return statusCode;		
	}

	/**
	 * 以 opf 文件做为依据, 判断startIndx是否有效
	 * @param opf
	 */
	private void onOpfReady(HiddenContentFilter opf) {
		// The task keeps its first filter, so the loader is built from task.getOpf() rather than
		// from the argument.
		task.setOpf(opf);
		task.initLoader(task.startIndex, task.itemId, task.getOpf());
		// An out-of-range page leaves the task in this state, with no further call.
		if (!isIndexOutOfRange()) {
			task.setState(new StartDownloadState());
			task.applyState();
		}
	}
	
	/**
	 * Uses the turn's page id, not startIndex. With 10 pages, ids 0 to 9 pass, while 10 or -1 are
	 * out of range.
	 */
	private boolean isIndexOutOfRange(){
		int pageSize = task.getOpf().getBook().getContent().getPages().size();
		int startIndex = task.turn.getPageId();
		return (startIndex >= pageSize) || (startIndex < 0);
	}
	
	
	@Override
	public void describe() {
		System.out.println(" \n 准备状态...");		
	}

}
