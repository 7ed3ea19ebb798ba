/*
 * Shows a progress dialog in MyProgressDialogStyle with changeable text. The text view is only
 * looked up in onCreate, so setMessage works only after the dialog has been created, for example
 * by show().
 */
package com.bridefen.android.reader.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.widget.TextView;

import com.bridefen.android.pad.test.R;

/**
 * 自定义进度条（加载中...）样式
 * 
 */
public class LoadingDialog extends Dialog {

	private TextView messageText;

	public LoadingDialog(Context context) {
		super(context, R.style.MyProgressDialogStyle);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.common_progress_dialog);
		messageText = (TextView) this.findViewById(R.id.message_text);

	}

	public void setMessage(String text) {
		// Concatenating with "" turns a null argument into the text "null".
		messageText.setText("" + text);
	}
}
