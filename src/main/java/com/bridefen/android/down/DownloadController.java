/*
 * Declares a start and stop pair for a controllable download.
 */
package com.bridefen.android.down;

public interface DownloadController{

	public void start();
	public void stop();
	
}
