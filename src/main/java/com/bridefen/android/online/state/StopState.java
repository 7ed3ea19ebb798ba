/*
 * Tells the owner the item has stopped, and stops the loader if one has been built.
 */
package com.bridefen.android.online.state;

/**
 *下载停止 状态
 *
 */
public class StopState  implements State {

	@Override
	public void enter(DownloadTask cm) {
		cm.getOwner().onStop(cm.itemId);
		// The loader is null until PrepareState has set up the task.
		if ( cm.loader != null ) {
			cm.loader.stop();
		}
	}

	@Override
	public void describe() {
      System.out.println(" \n 下载停止状态...");		
		
	}

}
