/*
 * Two-button confirmation dialog built on AlertDialog: the constructor shows it at once and then
 * replaces its window content with an inflated layout sized from the screen width. Either button
 * calls the matching listener method, if one is set, and then dismisses. The text setters return
 * this for chaining and take effect while the dialog is already visible.
 */
package com.bridefen.android.widget;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.bridefen.android.screen.phone.sjywb.R;

public class ConfirmDialog implements View.OnClickListener {
	private AlertDialog dialog;
	private Context context;
	private TextView contentText;
	private TextView leftButton;
	private TextView rightButton;
	private ConfirmDialogListener listener;

	public ConfirmDialog(Context context) {
		this.context = context;
		dialog = new AlertDialog.Builder(context).create();
		// Touching outside cancels the dialog without calling either listener method.
		dialog.setCanceledOnTouchOutside(true);
		// Shown before the custom view is set, so the custom view replaces the content AlertDialog
		// installs when first shown.
		dialog.show();
		Window window = dialog.getWindow();
		// A fully transparent background leaves only the inflated layout's own background visible.
		ColorDrawable color = new ColorDrawable(Color.argb(0, 0, 0, 0));
		window.setBackgroundDrawable(color);
		window.setContentView(buildView());

	}

	@SuppressLint("InflateParams")
	private View buildView() {
		LayoutInflater inflater = LayoutInflater.from(context);
		View view = inflater.inflate(R.layout.dialog_my_alert, null);
		WindowManager wm = (WindowManager) context
				.getSystemService(Context.WINDOW_SERVICE);
		// Integer arithmetic: a 1080-pixel-wide display gives 1080 / 5 * 4 = 864 wide and 864 * 3
		// / 5 = 518 high.
		int width = wm.getDefaultDisplay().getWidth() / 5 * 4;
		int height = width * 3 / 5;
		dialog.getWindow().setLayout(width, height);
		initContentTv(view);
		return view;

	}

	private void initContentTv(View view) {

		contentText = (TextView) view.findViewById(R.id.popup_setting_context);
		leftButton = (TextView) view.findViewById(R.id.popup_setting_left);
		// The tags let the shared onClick tell the two buttons apart.
		leftButton.setTag("left");
		leftButton.setOnClickListener(this);
		rightButton = (TextView) view.findViewById(R.id.popup_setting_right);
		rightButton.setTag("right");
		rightButton.setOnClickListener(this);

	}

	@Override
	public void onClick(View v) {
		// Only the two tagged buttons route here; a missing or empty tag is ignored.
		String tag = (String) v.getTag();
		if (tag == null || "".equals(tag))
			return;
		if (tag.equals("left")) {
			if (listener != null) {
				listener.onLeftClick();
			}
			dialog.dismiss();
		} else if (tag.equals("right")) {
			if (listener != null) {
				listener.onRightClick();
			}
			dialog.dismiss();

		}

	}

	public ConfirmDialog setContent(String content) {
		contentText.setText(content);
		return this;
	}

	public ConfirmDialog setRightText(String rightText) {
		rightButton.setText(rightText);
		return this;
	}

	public ConfirmDialog setLeftText(String leftText) {
		leftButton.setText(leftText);
		return this;
	}

	public void setConfirmListener(ConfirmDialogListener listener) {
		this.listener = listener;
	}

	/**
	 * Each method is called before the dialog dismisses.
	 */
	public interface ConfirmDialogListener {
		public void onRightClick();

		public void onLeftClick();
	}
}
