package com.bridefen.android.online.state;

import android.annotation.SuppressLint;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.widget.Toast;

import com.bridefen.android.online.download.OnlineConstants;
import com.bridefen.android.reader.mainfile.CommonApplication;

/**
 *异常状态  
 *
 */
public class ErrorState  implements State {

	private int code = OnlineConstants.SUCCESS;
	private String message;

	public ErrorState(int code, String message) {
		this.code = code;
		this.message = message;
		
	}

	/**
	 * A Toast needs a Looper, so this thread prepares its own and keeps it looping until the toast
	 * has had its time.
	 */
	class ErrorToastThread extends Thread {
		/** longer than a short toast is shown (2 s) and hidden */
		private static final long TOAST_TIME = 3500;
		public Handler handler;
		public String text;

		public ErrorToastThread(String txt) {
			text = txt;
		}

		//在带 Looper 的线程中显示 Toast
		@Override
		@SuppressLint("HandlerLeak")
		public void run() {
			Looper.prepare();
			
			handler = new Handler() {
				public void handleMessage(Message msg) {
					Toast.makeText(CommonApplication.context, text, Toast.LENGTH_SHORT).show();
					// the toast shows and hides through this looper, so it quits after the toast
					postDelayed(new Runnable() {
						public void run() {
							getLooper().quit();
						}
					}, TOAST_TIME);
				}
			};
			Message msg = new Message();
			msg.arg1 = code;
			handler.sendMessage(msg); 
			
			/**
			 * 启动消息循环
			 */
			Looper.loop();
		}
	}

	@Override
	public void enter(DownloadTask cm) {
		// The owner hears about every code, even those that show no toast.
		cm.getOwner().onError(cm.itemId, code,message);

		// Status and non-HTTP codes (-1, -2, ±200, 1, 2) return without a toast.
		if ((code == OnlineConstants.READY) || (code == -1)
				|| (code == OnlineConstants.ERROR)
				|| (code == OnlineConstants.IN_PROGRESS)
				|| (code == -2)) {
			return;
		}
				
		String localErrorMsg = cm.getOwner().getErrorMessage(code);
		new Thread(new ErrorToastThread(localErrorMsg)).start();
		
	}

	@Override
	public void describe() {
      System.out.println(" \n 抛出异常状态...");		
	}

}
