/*
 * A title-less spinner dialog: onCreate puts a single progress bar in the centre of a 70 by 70
 * pixel layout, and touches outside the dialog don't close it.
 */
package com.bridefen.android.reader.view;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

public class BusyDialog extends Dialog {
	private Context context;
	
	protected BusyDialog(Context context, boolean cancelable,
			OnCancelListener cancelListener) {
		super(context, cancelable, cancelListener);
		this.context = context;
	}
	
	public BusyDialog(Context context, int theme) {
		super(context, theme);
		this.context = context;
	}
	
	/**
	 * onCreate builds its views from the stored context, which every constructor sets.
	 */
	public BusyDialog(Context context) {
		super(context);
		this.context = context;
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The no-title feature has to be requested before any content is set, which is why it
		// comes before super.onCreate and setContentView.
		requestWindowFeature(Window.FEATURE_NO_TITLE);		
		super.onCreate(savedInstanceState);
		LinearLayout layout = new LinearLayout(context); 
		setContentView(layout);  
		setCanceledOnTouchOutside(false);
		ProgressBar bar = new ProgressBar(context);
        layout.addView(bar);
        // The layout params exist only once setContentView has attached the layout, and these
        // sizes are raw pixels with no density scaling.
        layout.getLayoutParams().width = 70;
        layout.getLayoutParams().height = 70;
        layout.setGravity(Gravity.CENTER);
	}
	
	@Override
	public void show() {
		super.show();
	}
	
	@Override
	public void dismiss() {
		super.dismiss();
	}
}
