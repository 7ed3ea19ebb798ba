/*
 * Final state, entered when the loader reports completion; it tells the owner that this item is
 * done.
 */
package com.bridefen.android.online.state;

/**
 *下载完成   状态
 *
 */
public class CompleteState implements State {

	@Override
	public void enter(DownloadTask cm) {
       
		cm.getOwner().onComplete(cm.itemId);
	}

	@Override
	public void describe() {
	 System.out.println(" \n 下载资源完成状态...");		
		
	}

}
