package com.bridefen.android.online.state;

import com.bridefen.android.online.download.OnlineConstants;
import com.bridefen.android.online.loader.ResourceListener;
import com.bridefen.android.online.models.Turn;

/**
 * 开始下载状态
 *
 */
public class StartDownloadState  implements State ,ResourceListener{

	private DownloadTask task;
	
	@Override
	public void enter(DownloadTask cm) {
		task = cm;
		startDownload();
	}
    
	
	public void startDownload() {
		task.getOwner().onStart(task.itemId); 
		//把当前头布局 Page设置为： 正在下载状态
		if (task.loader.markLoading(task.turn)) {
			task.getOwner().onTurnLoaded(task.itemId, task.turn);
		}
		//下载头布局对应的 Page 数据，返回Turn; the loader fetches the page's resources once its
		// layout is in (loadAll from onPageLoaded), so they are not asked for a second time here
		task.loader.setListener(this);
		task.loader.load(task.turn);
	}
	
	@Override
	public void describe() {
	 System.out.println(" \n 开始下载布局文件源状态...");		
		
	}

	@Override
	public void onTurnLoaded(Turn turn) {
		if (task != null) {
			task.getOwner().onTurnLoaded(task.itemId, turn);
		}
	}

	/**
	 * 网络错误   交给  ErrorState 处理
	 */
	@Override
	public void onError(int code, String message) {
		// 400 goes straight to the owner without moving into ErrorState.
		if ( code == 400 ) {
			task.getOwner().onError(task.itemId, code, message);
		}	
		else if (message != null 
				&& code != OnlineConstants.IN_PROGRESS
				&& code != -2) {
			task.setState(new ErrorState(code, message));
			task.applyState();
		}		
	}

	@Override
	public void onComplete() {
		task.setState(new CompleteState());
		task.applyState();		
	}


	@Override
	public void onProgress(int progress) {
		task.getOwner().onProgress(task.itemId, progress);		
	}


	@Override
	public void onFinished() {
		task.getOwner().onFinished();		
	}

}
