/*
 * Small fixed-size waiting dialog that fades its host activity by setting that window's alpha to
 * 0.5 when built and restores 1.0 on dismiss. It shows an optional message, ignores touches
 * outside, and can block the back key through setBackKeyCancelable.
 */
package com.bridefen.android.widget;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.bridefen.android.common.DisplayUtil;
import com.bridefen.android.common.StringUtil;
import com.bridefen.android.screen.phone.sjywb.R;

public class WaitingDialog extends Dialog {
	private Window activityWindow;
	private LayoutInflater inflater;
	private boolean backKeyCancelable = true;

	@SuppressLint("InflateParams")
	public WaitingDialog(Context context, String message) {

		super(context, R.style.style_dialog_waiting_bar);
		// The context must be an Activity, since its window is faded.
		Activity activity = (Activity) context;
		activityWindow = activity.getWindow();
		WindowManager.LayoutParams lp = activityWindow
				.getAttributes();
		// Applied in the constructor, so the host fades as soon as the dialog is created, even
		// before show.
		lp.alpha = 0.5f;
		activityWindow.setAttributes(lp);

		inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		View view = inflater.inflate(R.layout.dialog_waiting, null);
		setContentView(view);

		// A blank message hides the text view entirely.
		if (StringUtil.isBlank(message)) {
			view.findViewById(R.id.style_dialog_waiting_text).setVisibility(
					View.GONE);
		} else {
			TextView textView = (TextView) view.findViewById(R.id.style_dialog_waiting_text);
			textView.setVisibility(View.VISIBLE);
			textView.setText(message);
		}

		WindowManager.LayoutParams dialogLp = getWindow().getAttributes();
		// Fixed 90 dp square centred on screen.
		dialogLp.height = DisplayUtil.dpToPx(getContext(), 90.0f);
		dialogLp.width = DisplayUtil.dpToPx(getContext(), 90.0f);
		dialogLp.gravity = Gravity.CENTER;
		
		// No system dimming behind the dialog; the activity's own alpha provides the fade.
		dialogLp.dimAmount = 0.0f;
		dialogLp.alpha = 1.0f;
		
		getWindow().setAttributes(dialogLp);
		setCanceledOnTouchOutside(false);
		
		setOnKeyListener( new OnKeyListener() {
			
			@Override
			public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
				// Returning true consumes back so the dialog stays; false lets the default cancel
				// proceed.
				if (keyCode == KeyEvent.KEYCODE_BACK && backKeyCancelable == false) {
					return true;
				} else {
					return false;
				}
			}
		});
		
		setOnDismissListener(new OnDismissListener() {
			
			@Override
			public void onDismiss(DialogInterface dialog) {
				// Restores full opacity on any dismissal, including cancel.
				WindowManager.LayoutParams updateLp = activityWindow.getAttributes();
				updateLp.alpha = 1.0f;
				activityWindow.setAttributes(updateLp);
			}
		});

	}

	/**
	 * Returns this for chaining; the flag is read at key time, so it can change after show.
	 */
	public WaitingDialog setBackKeyCancelable(boolean backKeyCancelable) {
		this.backKeyCancelable = backKeyCancelable;
		return this;
	}
}
