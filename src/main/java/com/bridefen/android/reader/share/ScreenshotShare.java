/*
 * Captures the current reader layout as a bitmap, writes it to the screenshots folder off the main
 * thread, then opens a share popup for the saved file. SaveShotTask grabs the drawing cache in
 * onPreExecute on the UI thread behind a busy dialog, saves it in doInBackground through
 * ShotFileUtil.saveBitmap, and in onPostExecute dismisses the dialog and anchors the popup to the
 * view given to the constructor.
 */
package com.bridefen.android.reader.share;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.View;

import com.bridefen.android.reader.mainfile.Reader;
import com.bridefen.android.reader.storage.StoragePaths;
import com.bridefen.android.reader.view.BusyDialog;
import com.bridefen.share.popu.SharePopupWindow;

//处理截屏，保存，弹出分享
public class ScreenshotShare {
	
	private View view;
	/**
	 * Private and never assigned in this class, so it stays null and the save in saveScreenshot
	 * always runs.
	 */
	private Bundle extras;
	
	public ScreenshotShare()
	{
	}
	
	public ScreenshotShare(View view)
	{
		this.view = view; 
	}
	
	public void saveAndShare(Context context) {
		SaveShotTask task = new SaveShotTask(context);
		task.execute();
	}
	
	public class SaveShotTask extends AsyncTask<String, Void, Integer>{
		private Bitmap shotBitmap;
		public Context context;
		public BusyDialog dialog;
		
		public SaveShotTask(Context c)
		{
			context = c;
		}

		@Override
		protected void onPreExecute() {
			dialog = new BusyDialog(context);
			dialog.show();
			
			Reader.currentLayout.setDrawingCacheEnabled(true);
			Reader.currentLayout.buildDrawingCache();
			shotBitmap = Reader.currentLayout.getDrawingCache();
		}
		
		protected Integer saveScreenshot(String... urls) {
			// 开始保存截屏图片
			if(extras == null)ShotFileUtil.saveBitmap(shotBitmap);
			
			return 0;
		}
		
		protected void showPopup(Integer in) {
			dialog.dismiss();
			//开始弹出分享
			SharePopupWindow s = new SharePopupWindow(context);
			// This is the same path saveBitmap writes, so the popup shares the file that was just
			// saved.
			s.setImagePath(StoragePaths.shotsDir + "shots.jpg");
			Log.i("", "url: " + StoragePaths.shotsDir + "shots.jpg");
			s.showAtLocation(view, Gravity.BOTTOM, 0, 0);
		}
		
		@Override
		protected Integer doInBackground(String... params) {
			return saveScreenshot(params);
		}
		@Override
		protected void onPostExecute(Integer result) {
			showPopup(result);
		}
		
	}
	
}
