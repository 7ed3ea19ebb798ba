/*
 * Shows a modal password prompt as soon as it is constructed, and reports the outcome through
 * PasswordDownloadListener. The constructor creates and shows an AlertDialog, then replaces its
 * window content with a freshly inflated layout whose input field and two buttons are wired to
 * this object's onClick. Clicks are told apart by the string tags "left" and "right" set in
 * initContentTv. Left calls onLeftClick and closes; right closes only when the trimmed input is
 * non-empty and passes that text to onPasswordConfirmed.
 */
package com.bridefen.android.dialog;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.TextView;

import com.bridefen.android.common.ToastUtil;
import com.bridefen.android.screen.phone.sjywb.R;
import com.bridefen.android.util.StringUtil;

/**
 * Title: 密码输入框
 * 下载时输入密码
 */
public class PasswordDownloadDialog implements View.OnClickListener {

	/**
	 * 内容
	 */
	private EditText passwordInput;

	/**
	 * 左侧按钮
	 */
	private TextView leftButton;

	/**
	 * 右侧按钮
	 */
	private TextView rightButton;

	/**
	 * 上下文
	 */
	private Context context;

	/**
	 * 对话框
	 */
	private AlertDialog dialog;

	/**
	 * 监听器
	 */
	private PasswordDownloadListener listener;

	/**
	 * Builds, shows and fills the dialog in one step, so the caller gets an already visible
	 * prompt; touching outside does not close it, so one of the two buttons has to.
	 */
	@SuppressLint("InflateParams")
	public PasswordDownloadDialog( Context context ) {
		this.context = context;
		this.dialog = new AlertDialog.Builder( this.context ).create();
		dialog.setCanceledOnTouchOutside( false );
		dialog.setView(LayoutInflater.from(context).inflate(R.layout.dialog_pswd_download, null));
		dialog.show();
		Window window = dialog.getWindow();
		// A fully transparent background lets the inflated layout draw its own frame.
		window.setBackgroundDrawable( new ColorDrawable( Color.argb( 0, 0, 0, 0 ) ) );
		// The window content becomes the view from createContentView, which is where the input and
		// button fields are assigned; setLeftText and setRightText rely on those fields being set
		// here.
		window.setContentView( createContentView() );
	}

	@SuppressLint("InflateParams")
	private View createContentView() {
		View v = LayoutInflater.from( this.context ).inflate( R.layout.dialog_pswd_download, null );
		initContentTv( v );
		return v;
	}

	private void initContentTv( View v ) {
		passwordInput = (EditText) v.findViewById( R.id.popup_pswd_down_et );
		leftButton = (TextView) v.findViewById( R.id.popup_pswd_down_left );
		// onClick tells the buttons apart by this tag, not by the view id.
		leftButton.setTag( "left" );
		leftButton.setOnClickListener( this );
		rightButton = (TextView) v.findViewById( R.id.popup_pswd_down_right );
		rightButton.setTag( "right" );
		rightButton.setOnClickListener( this );
	}

	@Override
	public void onClick( View v ) {
		// A view with no tag or an empty tag is ignored.
		String tag = (String) v.getTag();
		if ( tag != null && !"".equals( tag ) ) {
			// 左侧按钮
			if ( tag.equals( "left" ) ) {
				if ( listener != null ) {
					listener.onLeftClick();
				}
				dialog.dismiss();
			} else if ( tag.equals( "right" ) ) {
				// 右侧按钮：密码非空时回调
				String pass = passwordInput.getText().toString().trim();
				// Whitespace-only input counts as empty after trim, e.g. "  " shows the toast and
				// leaves the dialog open.
				if ( StringUtil.isEmpty( pass ) ) {
					ToastUtil.show( context.getResources().getString( R.string.vc_toast_user_pswd_null ) );
				} else {
					if ( listener != null ) {
						listener.onPasswordConfirmed( pass );
					}
					dialog.dismiss();
				}
			}
		}
	}
	
	/**
	 * @param rightText 右边按钮文字
	 */
	public PasswordDownloadDialog setRightText(String rightText){
		// Returns this so both label setters can be chained after construction.
		rightButton.setText(rightText);
		return this;
	}
	
	/**
	 * @param leftText 左边按钮文字
	 */
	public PasswordDownloadDialog setLeftText(String leftText){
		leftButton.setText(leftText);
		return this;
	}

	/**
	 * The listener may be set after the dialog is already showing; without one, the buttons still
	 * close the dialog but report nothing.
	 */
	public void setListener( PasswordDownloadListener listener ) {
		this.listener = listener;
	}

	/**
	 * Title: 密码下载监听
	 * Description: 密码下载监听
	 */
	public interface PasswordDownloadListener {

		/**
		 * 左边按钮点击监听
		 */
		void onLeftClick();

		/**
		 * 密码确定监听
		 * @param pswd 密码
		 */
		void onPasswordConfirmed( String pswd );
	}
}
