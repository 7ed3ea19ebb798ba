/*
 * Shows a modal message box with the given text and a single confirm button as soon as it is
 * constructed. The window is sized to four fifths of the display width and has a transparent
 * background, so the inflated layout supplies its look. The button only dismisses; the listener's
 * onConfirm is called from the dismiss listener, so it also runs when the dialog closes some other
 * way, such as the back key.
 */
package com.bridefen.android.dialog;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import com.bridefen.android.screen.phone.sjywb.R;

/**
 * Title: 起始内容页介绍提示框
 */
public class StartPageDialog {
	
	/**
	 * 确定按钮
	 */
	private Button confirmButton;
	
	/**
	 * 内容
	 */
	private TextView contentText;
	
	/**
	 * 上下文
	 */
	private Context context;
	
	/**
	 * 内容
	 */
	private String content;
	
	/**
	 * 对话框
	 */
	private AlertDialog dialog;
	
	/**监听器*/
	private StartPageListener listener;

	public StartPageDialog(Context context, String content){
		this.context = context;
		this.content = content;
		this.dialog = new AlertDialog.Builder( this.context ).create();
		dialog.setCanceledOnTouchOutside( false );
		dialog.show();
		Window window = dialog.getWindow();
		window.setBackgroundDrawable( new ColorDrawable( Color.argb( 0, 0, 0, 0 ) ) );
		window.setContentView( createContentView() );
	}
	
	@SuppressLint("InflateParams")
	private View createContentView(){
		View v = LayoutInflater.from(context).inflate(R.layout.dialog_startpage, null);
		WindowManager wm = (WindowManager)context.getSystemService(Context.WINDOW_SERVICE);
		// Divides before multiplying, e.g. a 1080-pixel wide display gives 1080 / 5 = 216, then
		// 216 * 4 = 864.
		int width = wm.getDefaultDisplay().getWidth() / 5 * 4;
		dialog.getWindow().setLayout(width, WindowManager.LayoutParams.WRAP_CONTENT);
		initContentTv( v );
		return v;
	}
	
	private void initContentTv( View v ){
		confirmButton = (Button) v.findViewById(R.id.startpage_btn);
		contentText = (TextView) v.findViewById(R.id.startpage_content);
		bindEvents();
	}
	
	private void bindEvents(){
		// A plain space and a full-width space are put before the text as an indent.
		contentText.setText(" 　" + content);
		confirmButton.setOnClickListener( new View.OnClickListener() {
			
			@Override
			public void onClick( View v ) {
				// Confirm dismisses the dialog; onDismiss then calls onConfirm once.
				dialog.dismiss();
			}
		} );
		dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
			
			@Override
			public void onDismiss(DialogInterface dialog) {
				// The listener is read at dismiss time, so one set after construction is still
				// called.
				if ( listener != null ) {
					listener.onConfirm();
				}
			}
		});
	}
	
	public void setListener( StartPageListener listener ) {
		this.listener = listener;
	}
	
	public interface StartPageListener {
		/**
		 * 确定按钮
		 */
		void onConfirm();
	}

}
