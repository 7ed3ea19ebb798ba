/*
 * Keeps an ordered queue of book downloads, decides which one runs next, and relays download
 * events to a remote callback. attach and setTasks fill the queue, and the item being read is
 * moved to the front. Each DownloadItem reports back through the listener methods here, which pass
 * events on only for currentId. onComplete records the id in finishedIds and calls startNext.
 * finishedIds is shared with the progress and pending-count queries, so removals must update it
 * together with items.
 */
package com.bridefen.android.online.service;

import android.annotation.SuppressLint;
import android.os.RemoteException;
import android.util.Log;

import com.bridefen.android.online.download.NetCallBack;
import com.bridefen.android.online.download.OnlineConstants;
import com.bridefen.android.online.DownloadItem;
import com.bridefen.android.online.DownloadListener;
import com.bridefen.android.online.models.Task;
import com.bridefen.android.online.models.Turn;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;

public class OnlineDownloadConsole implements DownloadListener{
	
	private String rootDir;
	private int bookId;
	private static final String TAG = "OnlineMainConsole";
	private OnlineCallBack callback;
	private NetCallBack logon;
	private Vector<DownloadItem> items;
	
	/**
	 * Ids known to be fully downloaded. It is created lazily, so every reader checks for null, and
	 * each add checks contains first, so an id appears at most once.
	 */
	private Vector<Integer> finishedIds;
	
	private int currentId;   //正在阅读
	/**
	 * Zero means no download is tracked. onError and removeItem reset it, and getPendingCount then
	 * returns 0.
	 */
	private int downloadingId;  //正在下载
	
	public OnlineDownloadConsole() {
		if(items == null)items = new Vector<DownloadItem>();
	}
	
	public void setLogon(NetCallBack logon){
		// The first non-null logon is kept and later ones are ignored, while passing null leaves
		// the field open.
		if(this.logon == null)
			this.logon = logon;
	}
	
	public void attach(OnlineCallBack callback,String rootDir,int currentId,int bookId){
		this.callback = callback;
		this.currentId = currentId;
		this.rootDir = rootDir;
		this.bookId = bookId;
		
		// The item being read is also taken as the downloading one, so startNext tries it first.
		this.downloadingId = currentId;
		
		// If the current id has already finished, attach returns early and the queue order and
		// running downloads stay untouched.
		if(finishedIds !=null){
			for(int id : finishedIds){
				if(id == currentId){
					return;
				}
			}
			prioritize(this.currentId);
		}else{
			prioritize(this.currentId);
		}
	}
	
	/**
	 * Moves the item for currentId to index 0. An existing item stops every download before the
	 * move, while a new item is inserted without stopping the others. Nothing is started here.
	 */
	private void prioritize(int currentId){
		Iterator<DownloadItem> it = items.iterator();
		while(it.hasNext()){
			DownloadItem item = it.next();
			if(currentId == item.getId()){
				//当前的任务，要放到下载队列的首位
				stopAll(); //将所有下载停下
				// Changing the Vector inside the loop is fine only because the method returns at
				// once; iterating further would throw ConcurrentModificationException.
				items.remove(item);//从现有队列中删除，
				items.add(0, item);//在首位插入现在需要下载的内容
				return ;
			}
		}
		//新建一个下载项，扔到下载队列的首位
		items.add(0, new DownloadItem(this.bookId, currentId, this.rootDir, this));
	}
	
	/**
	 * Starts the turn only on the item for currentId; if no such item is queued, the turn is
	 * dropped.
	 */
	public void setTurn(Turn turn){
		Iterator<DownloadItem> it = items.iterator();
		while(it.hasNext()){
			DownloadItem item = it.next();
			if(currentId == item.getId()){
				item.startTurn(turn);
				break;
			}
		}
	}
	
	public void finishTurn(Turn turn){
		Iterator<DownloadItem> it = items.iterator();
		while(it.hasNext()){
			DownloadItem item = it.next();
			if(currentId == item.getId()){
				item.finishTurn(turn);
				break;
			}
		}
	}
	
	/**
	 * Returns "path;status", with status defaulting to "1" when no item has the id. For example,
	 * path "p1" with a matching item reporting "0" gives "p1;0".
	 */
	public String queryItem(int id,String path){
		String status = "1";
		Iterator<DownloadItem> it = items.iterator();
		while(it.hasNext()){
			DownloadItem item = it.next();
			if(id == item.getId()){
				status = item.getStatus(path);
			}
		}
		OnlineConstants.logProgress("OnLineControl:"+path+"-"+status);
		return (new StringBuilder(String.valueOf(path))).append(";").append(status).toString();
	}
	
	public void stop(int id){
		Iterator<DownloadItem> it = items.iterator();
		while(it.hasNext()){
			DownloadItem item = it.next();
			if(id == item.getId()){
				item.stop();
				break;
			}
		}
	}
	
	public void stopAll(){
		Iterator<DownloadItem> it = items.iterator();
		while(it.hasNext()){
			DownloadItem item = it.next();
			if(item !=null)
				item.stop();
		}
	}
	
	/**
	 * Stops everything, then prepends each task whose id is not yet queued. Walking mTasks
	 * backwards while inserting at 0 keeps the given order, so tasks A and B end up as A, B, then
	 * the older items.
	 */
	public void setTasks(List<Task> tasks){
		stopAll();
		List<Task> mTasks = null;
		int count = tasks.size();
		for(int i=0;i<count;i++){
			boolean finded = false;
			Iterator<DownloadItem> it = items.iterator();
			while(it.hasNext()){
				DownloadItem item = it.next();
				if(item == null)continue;
				if(tasks.get(i).getId() == item.getId()){
					finded = true;
					break;
				}
			}
			if(!finded){
				if(mTasks == null)mTasks = new ArrayList<Task>();
				mTasks.add(tasks.get(i));
			}
		}
		if(mTasks != null){
			for(int i=mTasks.size()-1;i>=0;i--){
				Task mTask = mTasks.get(i);
				items.add(0, new DownloadItem(mTask.getBookId(),mTask.getId(),mTask.getRootPath(),this));
			}
		}
		
		//记录已下载完成的项
		Iterator<DownloadItem> it = items.iterator();
		// Finished items are only added here, never removed, so their ids stay recorded until
		// removeItem or clear.
		while(it.hasNext()){
			DownloadItem mDownloadItem = it.next();
			if(mDownloadItem == null)continue;
			if(mDownloadItem.isFinished()){
				if(finishedIds == null)finishedIds = new Vector<Integer>();
				if(!finishedIds.contains(mDownloadItem.getId())){
					finishedIds.add(mDownloadItem.getId());
				}
			}
		}
		
	}

	/**
	 * This and the listener methods below report only events for currentId, and a RemoteException
	 * from the callback is logged, not rethrown.
	 */
	@Override
	public void onPrepare(int id) {
		try {
			if(currentId == id){
				if(callback != null){
					callback.onStart();
				}
			}
		} catch (RemoteException e) {
			OnlineConstants.logException("OnlineMainConsole - RemoteException - onPrepare()");
			e.printStackTrace();
		}
		
	}

	@Override
	public void onStart(int id) {
		try {
			if(currentId == id){
				if(callback != null){
					callback.onFinish();
				}
			}
		} catch (RemoteException e) {
			OnlineConstants.logException("OnlineMainConsole - RemoteException - onStartDown()");
			e.printStackTrace();
		}
		
	}

	@Override
	public void onStop(int id) {
		try {
			if(currentId == id){
				if(callback != null){
					callback.onCancel();
				}
			}
		} catch (RemoteException e) {
			OnlineConstants.logException("OnlineMainConsole - RemoteException - onStopDown()");
			e.printStackTrace();
		}
		
	}

	@Override
	public void onTurnLoaded(int id, Turn turn) {
		try {
			if(currentId == id){
				if(callback != null && turn != null && turn.getXmlName()!=null){
					callback.onPageLoaded(turn);
				}
			}
		} catch (RemoteException e) {
			OnlineConstants.logException("OnlineMainConsole - RemoteException - onFinishedResOfXml()");
			e.printStackTrace();
		}
		
	}
	
	@Override
	public void onError(int id, int code,String message) {
		try {
			if(currentId == id){
				if(callback != null){
					callback.onError(code,message);
				}
			}
			// Reset for any id, including background items, so getPendingCount returns 0. It is
			// skipped if the callback throws.
			downloadingId = 0;
		} catch (RemoteException e) {
			OnlineConstants.logException("OnlineMainConsole - RemoteException - onException()");
			e.printStackTrace();
		}
		
	}
	
	@Override
	public void onComplete(int id) {
		Log.d(TAG,"onComplete 下载完成："+id);
		try {
			if(currentId == id){
				if(callback != null){
					callback.onClose();
				}
			}
			
			// Recorded before startNext so its first two branches do not restart the item that
			// just completed.
			if (finishedIds == null)
				finishedIds = new Vector<Integer>();
			if (!finishedIds.contains(id)) {
				finishedIds.add(id);
			}
			
			try {
				// Blocks the thread that delivered the completion for 1.5 seconds before the next
				// item starts.
				Thread.sleep(1500);// 停顿1.5秒
			} catch (InterruptedException e) {
				Log.d(TAG,"sleep complete for progress . . . ");
			}
			
			// A RemoteException from onClose skips the bookkeeping above and this call, so the
			// queue does not advance.
			startNext();
		} catch (RemoteException e) {
			OnlineConstants.logException("OnlineMainConsole - RemoteException - onComplete()");
			e.printStackTrace();
		}
		
	}
	
	@Override
	public void onProgress(int id, int length) {
		try {
			if(currentId == id){
				if(callback!=null){
					callback.onProgress(id, length);
				}
			}
		} catch (RemoteException e) {
			OnlineConstants.logException("OnlineMainConsole - RemoteException - onFinishedXml()");
			e.printStackTrace();
		}
	}

	/** The loader's end of work; the queue moves on at onComplete, so nothing waits on this. */
	@Override
	public void onFinished() {
	}

	/**
	 * Returns the logon's code, or -1 when there is no logon; any code other than 200 is also sent
	 * to the callback with a null message.
	 */
	public int onLogon2() {
		int code = -1;
		try {
			if(logon != null){
				code = logon.getCode();
			}else {
				code = -1;
			}
			if(code != 200){
				if(callback != null){
					callback.onError(code,null);
				}
			}
		} catch (RemoteException e) {
			OnlineConstants.logException("OnlineMainConsole - RemoteException - onLogon()");
			e.printStackTrace();
		}
		return code;
	}

	@Override
	public String getErrorMessage(int code) {
		String message = null;
		try {
			if(this.logon != null){
				message = logon.getMessageByCode(code);
			}
			if(callback != null){
				callback.onError(code,null);
			}
		} catch (RemoteException e) {
			OnlineConstants.logException("OnlineMainConsole - RemoteException - onExceptionExplain()");
			e.printStackTrace();
		}
		return message;
	}
	
	/**
	 * Starts one item from offset 0 with length 0. It tries downloadingId if nonzero and
	 * unfinished, then currentId by the same test, then the first unfinished item from the front;
	 * if none qualifies, nothing starts. Example: downloadingId 0, currentId 5 finished, queue [5,
	 * 8] with 8 unfinished starts 8.
	 */
	void startNext(){
		if(downloadingId != 0 && (finishedIds ==null || !finishedIds.contains(downloadingId))){
			Iterator<DownloadItem> it = items.iterator();
			while(it.hasNext()){
				DownloadItem item = it.next();
				if(item == null)continue;
				if(downloadingId == item.getId()){
					//在阅读的队列中，找到这个下载项，并且不存在于完成队列中
					downloadingId = item.getId();
					Log.d(TAG, "正在下载："+downloadingId);
					Turn turn = new Turn();
					turn.setBookId(item.getBookId());
					turn.setId(item.getId());
					turn.setOffset(0);
					turn.setLength(0);
					item.startTurn(turn);
					return ;
				}
			}
		}
		
		if(currentId !=0 && (finishedIds ==null || !finishedIds.contains(currentId))){
			Iterator<DownloadItem> it = items.iterator();
			while(it.hasNext()){
				DownloadItem item = it.next();
				if(item == null)continue;
				if(currentId == item.getId()){
					downloadingId = item.getId();
					Log.d(TAG, "正在阅读下载："+downloadingId);
					Turn turn = new Turn();
					turn.setBookId(item.getBookId());
					turn.setId(item.getId());
					turn.setOffset(0);
					turn.setLength(0);
					item.startTurn(turn);
					return ;
				}
			}
		}
		
		//当前及后台书籍，都下载完成，从未下载完成的队列中，找到前面的开始下载
		Iterator<DownloadItem> it = items.iterator();
		DownloadItem item = null;
		while(it.hasNext()){
			item = it.next();
			if(item == null)continue;
			if(finishedIds !=null && finishedIds.contains(item.getId()))continue;//如果已经下载过了，不再进行下载
			downloadingId = item.getId();
			Log.d(TAG, "顺序下载："+downloadingId);
			Turn turn = new Turn();
			turn.setBookId(item.getBookId());
			turn.setId(item.getId());
			turn.setOffset(0);
			turn.setLength(0);
			item.startTurn(turn);
			break;
		}
	}
	
	@SuppressLint("UseValueOf")
	public String getProgress(int id){
		String progress = "0";
		if(finishedIds !=null && finishedIds.contains(id)){
			progress = "100";
			return (new StringBuilder(String.valueOf(id))).append(";").append(progress).toString();
		}
		
		Iterator<DownloadItem> it = items.iterator();
		while(it.hasNext()){
			DownloadItem item = it.next();
			if(item == null)continue;
			if(id == item.getId()){
				progress = item.getProgress(id);
				return (new StringBuilder(String.valueOf(id))).append(";").append(progress).toString();
			}
		}
		return (new StringBuilder(String.valueOf(id))).append(";").append(progress).toString();
	}
	
	@SuppressLint("UseValueOf")
	public String getCurrentProgress(){
		String progress = "0";
		if(finishedIds !=null && finishedIds.contains(downloadingId)){
			progress = "100";
			return (new StringBuilder(String.valueOf(downloadingId))).append(";").append(progress).toString();
		}
		
		Iterator<DownloadItem> it = items.iterator();
		while(it.hasNext()){
			DownloadItem item = it.next();
			if(item == null)continue;
			if(downloadingId == item.getId()){
				progress = item.getProgress(downloadingId);
				return (new StringBuilder(String.valueOf(downloadingId))).append(";").append(progress).toString();
			}
		}
		
		return (new StringBuilder(String.valueOf(downloadingId))).append(";").append(progress).toString();
	}
	
	/**
	 * 移除一个下载项，并下载下一个。
	 */
	public void removeItem(int id){
		// The item is stopped, then dropped from the queue and from finishedIds. Any of the two
		// ids that pointed at it is reset to 0, and startNext picks a replacement.
		stop(id);//停止下载
		//移除下载项
		if(this.items !=null){
			Iterator<DownloadItem> it = this.items.iterator();
			while(it.hasNext()){
				DownloadItem item = it.next();
				if(item.getId() == id){
					this.items.remove(item);
					break;
				}
			}
		}
		if(finishedIds !=null){
			Iterator<Integer> it = this.finishedIds.iterator();
			while(it.hasNext()){
				int itemId = it.next();
				if(itemId == id){
					it.remove();
				}
			}
		}
		if(downloadingId==id)downloadingId=0;
		if(currentId == id)currentId=0;
		
		startNext();
	}
	
	/**
	 * The id is ignored. With callback cleared, later events go unreported until attach sets a new
	 * one.
	 */
	public void unbind(int id){
		this.callback = null;
	}
	
	/**
	 * Returns queued items minus finished ids, but only while a download is tracked. For example,
	 * 5 items, 2 finished and downloadingId 3 give 3, while downloadingId 0 gives 0.
	 */
	public int getPendingCount(){
		if(this.items!=null){
			if(finishedIds!=null){
				int count = items.size() - finishedIds.size();
				if(count >= 0 && downloadingId > 0){
					return count;
				}
			}else{
				if(downloadingId>0)return items.size();
			}
		}
		return 0;
	}
	
	/**
	 * 清空下载列表
	 */
	public void clear(){
		// currentId and downloadingId are left unchanged, so a later startNext still tries them
		// first.
		stopAll();//停止所有下载
		if(finishedIds !=null){
			finishedIds.removeAllElements();
		}
		
		if(items !=null){
			items.removeAllElements();
		}
	}
}
