/*
 * Asks the user to confirm clearing the news cache directory, showing its current size in
 * megabytes, and clears it off the UI thread. The constructor measures the directory with
 * computeSize and then wires the two buttons. Confirming dismisses this dialog, shows a
 * ProgressDialog and starts a thread that runs deleteContents. That thread reports success or
 * failure through handler, which runs on the thread that created the dialog, closes the progress
 * dialog and shows the message as a toast.
 */
package com.bridefen.android.reader.dialog;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.bridefen.android.AppConfig;
import com.bridefen.android.pad.test.R;

import java.io.File;
import java.io.IOException;

public class ClearCacheDialog extends Dialog {

	private ProgressDialog progressDialog;

	/**
	 * 清空缓存完毕处理
	 */
	Handler handler = new Handler() {

		// progressDialog is assigned by the confirm click before the worker thread starts, so it
		// is set by the time a message arrives.
		@Override
		public void handleMessage(Message msg) {
			// Returns early if the handler field has been cleared to null.
			if(ClearCacheDialog.this.handler==null) return;

			progressDialog.dismiss();
			super.handleMessage(msg);
			// The worker thread puts the toast text into the Bundle under the key "msg".
			String messgage = msg.getData().getString("msg");
			Toast.makeText(getContext(), messgage, Toast.LENGTH_SHORT)

			.show();
		}

	};

	public ClearCacheDialog(Context context, int theme) {
		super(context, theme);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.vc_reader_news_clear_cache_dialog);
		setCanceledOnTouchOutside(true);

		TextView message = (TextView) this.findViewById(R.id.message);
		Button positive = (Button) this.findViewById(R.id.positiveButton);
		Button negative = (Button) this.findViewById(R.id.negativeButton);

		// 缓存文件夹
		final File cacheDir = new File(AppConfig.getNewsDir(getContext()));

		// 缓存文件夹大小
		long folderSize = 0;

		// Any failure leaves the size at 0. The size is shown in MB to one decimal: 1572864 bytes
		// / 1048576 = 1.5, times 10 rounds to 15, and 15 / 10f gives 1.5.
		try {
			// 计算缓存大小
			folderSize = computeSize(cacheDir);
		} catch (Exception e) {
		}

		// 弹出对话框
		message.setText(getContext().getString(
				R.string.vc_reader_news_clear_cache_yes_or_no)
				+ Math.round(folderSize / 1048576.0 * 10.0) / 10f + "M");

		// 取消按钮
		negative.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				ClearCacheDialog.this.dismiss();
			}
		});

		// 确定按钮
		positive.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// If the directory does not exist, the click does nothing and this dialog stays
				// open.
				if (cacheDir.exists()) {

					ClearCacheDialog.this.dismiss();
					// 正在清除缓存提示
					progressDialog = new ProgressDialog(getContext());
					// 显示等待的框
					progressDialog.show();

					// 开启线程清空缓存
					new Thread(new Runnable() {

						@Override
						public void run() {

							// Exactly one message is sent on either path, so the progress dialog
							// is dismissed once.
							Message msg = new Message();
							Bundle data = new Bundle();

							try {
								// 删除缓存文件夹
								deleteContents(cacheDir);
							} catch (Exception e) {
								data.putString(
										"msg",
										getContext()
												.getString(
														R.string.vc_reader_news_clear_cache_fail));
								msg.setData(data);
								handler.sendMessage(msg);
								// Returning here keeps the success message from also being sent.
								return;
							}

							data.putString("msg",
									getContext().getString(
											R.string.vc_reader_news_clear_cache_success));
							msg.setData(data);
							handler.sendMessage(msg);

						}
					}).start();
				}
			}
		});
	}

	/**
	 * 计算文件夹大小
	 */
	public long computeSize(File dir) throws Exception {
		// Adds the lengths of all regular files below dir, recursing into subdirectories. A
		// directory that cannot be listed throws, which also aborts the whole sum.
		long size = 0;

		File[] files = dir.listFiles();

		if (files == null) {
			throw new IllegalArgumentException("not a directory: " + dir);
		}

		for (int i = 0; i < files.length; i++) {
			File file = files[i];

			if (file.isDirectory()) {

				// 递归文件夹
				size += computeSize(file);
			} else {

				// 累加文件大小
				size += file.length();
			}
		}
		return size;

	}

	/**
	 * 删除文件夹
	 */
	public void deleteContents(File dir) throws Exception {
		// Deletes everything beneath dir but keeps dir itself. Subdirectories are emptied first
		// because File.delete fails on a non-empty directory. The first failed delete throws, and
		// the remaining entries are left in place.
		File[] files = dir.listFiles();
		if (files == null) {
			throw new IllegalArgumentException("not a directory: " + dir);
		}
		for (File file : files) {

			if (file.isDirectory()) {
				deleteContents(file); // 递归调用删除自己下的文件
			}

			if (!file.delete()) {// 判断删除没有
				throw new IOException("failed to delete file: " + file);
			}
		}

	}

}
