/*
 * Shows a per-platform share editor that fills text and an optional image preview from the
 * launching intent, reads a platform code from the ID extra, looks up the matching Platform
 * through ShareConfig and titles the screen after it. Codes 7, 1 and 2 share without binding.
 * Other codes show a bound label when platform.isValid(), and an unbound label otherwise, except
 * code 0, whose label is hidden. ShareClickListener routes a tap to shareContent, to
 * ShareConfig.share or to authorization, and a completed authorization calls refreshBinding to
 * update the label. Static fields outlive the instance, and finish() empties only shareText.
 */
package com.bridefen.android.reader.share;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;

import com.bridefen.android.pad.test.R;
import com.bridefen.android.reader.mainfile.ReaderConfig;
import com.bridefen.share.ShareConfig;

import java.io.File;
import java.util.HashMap;

public class ShareActivity extends Activity implements PlatformActionListener{
	/**
	 * The remaining count is not clamped: 150 characters gives -10.
	 */
	final int maxChars=140;
	int remainingChars = maxChars;
	
	private static String logTag = "WeiboShareActivity";
	private static String shareText = "";
	/**
	 * Static and not reset in finish(), so an opening without an ID extra reuses the code from the
	 * previous one.
	 */
	private static int shareType=0;	
	private static String shareTitle;
	String imagePath = null;	
	private TextView remainView; 
	private static EditText editText;
	private ImageView imageView;
	private TextView bindView;
	private Bitmap bitmap; 
	private Button shareButton;
	/**
	 * Looked up for the current shareType; null if the lookup finds no platform.
	 */
	private Platform platform;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		ReaderConfig.loadFromResources(this);
		if(ReaderConfig.isPhone)setTheme(android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		Log.v(logTag, "----------------:"+ReaderConfig.isPhone);
		if(ReaderConfig.isPhone)this.setContentView(R.layout.phone_weibo_share_text);
		else this.setContentView(R.layout.weibo_share_text);
		Bundle bundle = this.getIntent().getExtras();
		
		if(bundle != null)
		{
			if(bundle.containsKey("CONTENT"))
			{
				shareText = bundle.getString("CONTENT");
			}
			
			if(bundle.containsKey("IMAGE"))
			{
				imagePath = bundle.getString("IMAGE");
			}
			
			imageView = (ImageView) this.findViewById(R.id.weibo_share_image);
			// As in the default editor, an empty or undecodable path ends up null, which hides the
			// preview and means later sharing goes without an image.
			if( null != imagePath && !imagePath.equalsIgnoreCase("") )
			{
				bitmap = BitmapFactory.decodeFile(imagePath);
			}
			
			if( null == bitmap )
			{
				imagePath = null;
				imageView.setVisibility(View.GONE);
			}
			else
			{
				imageView.setImageBitmap(bitmap);
			}
			
			if(bundle.containsKey("ID"))
			{
				shareType = bundle.getInt("ID");
				platform=ShareConfig.getPlatform(getApplicationContext(), shareType);
				// Codes without a case here, such as 0, leave shareTitle at its earlier static
				// value, which starts out null.
				switch(shareType )
				{
				case 4:
					shareTitle=getString(R.string.sina);
					break;
				case 7:
					shareTitle=getString(R.string.email);
					break;
				case 5:
					shareTitle=getString(R.string.qzone);
					break;
				case 6:
					shareTitle=getString(R.string.qq);
					break;
				case 1:
					shareTitle=getString(R.string.weixin);
					break;
				case 2:
					shareTitle=getString(R.string.weixin_moment);
					break;
				case 9:
					shareTitle=getString(R.string.facebook);
					break;
				case 10:
					shareTitle=getString(R.string.twitter);
					break;
				}
			}
		}
		
		// shareType may be left over from an earlier opening, so look up its platform here too.
		if(null == platform)
		{
			platform=ShareConfig.getPlatform(getApplicationContext(), shareType);
		}
		
		remainView = (TextView)this.findViewById(R.id.text_remain);
		/**
		 * 如果不是推特、新浪微博或者邮件分享功能，将不显示剩余字数。
		 */
		if(shareType != 10 && shareType != 4 && shareType != 7)
		{
			remainView.setVisibility(View.GONE);
		}
		editText = (EditText)this.findViewById(R.id.edit_text);
		// 添加msgFormat
		shareText += String.format(getString(R.string.weibo_share_text_format), getString(R.string.app_name));
		editText.setText(shareText);
        
		// Example: 120 characters after the suffix gives a count of 20.
		remainingChars = maxChars - editText.getText().length();
		final String remainingFormat = getString(R.string.weibo_remaining_number_words);
		remainView.setText(String.format(remainingFormat, remainingChars));
		// Callbacks run before, on, after in that order. The count is recomputed in onTextChanged,
		// so afterTextChanged shows the current value, while beforeTextChanged shows the value
		// from before the edit.
		editText.addTextChangedListener(new TextWatcher() {

		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count)
		{
            remainingChars = maxChars - editText.getText().length();
		}


		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after)
		{
			remainView.setText(String.format(remainingFormat, remainingChars));
		}

		@Override
		public void afterTextChanged(Editable s) 
		{
			remainView.setText(String.format(remainingFormat, remainingChars));
		}
		});
		
		shareButton = (Button)this.findViewById(R.id.weibo_share);
		Button back = (Button)this.findViewById(R.id.newsfavilatelisttitle_back);
		back.setOnClickListener(new View.OnClickListener()
		{	
			@Override
			public void onClick(View v)
			{
				finish();
			}
		});
		
		
		bindView=(TextView) this.findViewById(R.id.Bind);
		TextView shareTextTitle=(TextView) this.findViewById(R.id.newsfavilatelisttitle_title);
		shareTextTitle.setText(shareTitle);

		// 邮件、微信、微信朋友圈无需绑定
		if(shareType == 7
				|| shareType == 1 
				|| shareType == 2)
		{
			bindView.setVisibility(View.GONE);
			shareButton.setBackgroundResource(R.drawable.submit);
			shareButton.setText(getString(R.string.weibo_share));
			shareButton.setOnClickListener(new ShareClickListener());
			return;
		}
		// Whatever the branch, the button gets the same background and text; only the binding
		// label differs.
		if(null != platform && platform.isValid())
		{
			bindView.setText(getString(R.string.weibo_binded));
			shareButton.setBackgroundResource(R.drawable.submit);
			shareButton.setText(getString(R.string.weibo_share));
		}
		else
		{
			if(shareType == 0)
			{
				bindView.setVisibility(View.GONE);
				shareButton.setBackgroundResource(R.drawable.submit);
				shareButton.setText(getString(R.string.weibo_share));
			}
			else
			{
				bindView.setText(getString(R.string.weibo_unbinded));
				shareButton.setBackgroundResource(R.drawable.submit);
				shareButton.setText(getString(R.string.weibo_share));
			}
		}
	    shareButton.setOnClickListener(new ShareClickListener());
		return;
	}

	private class ShareClickListener implements View.OnClickListener {

		public void onClick(View v) {
			String content = editText.getText().toString();
			// An empty box shows a toast whatever the platform, and nothing is shared.
			if(TextUtils.isEmpty(content))
			{
				Toast.makeText(ShareActivity.this, getString(R.string.share_cannot_null), Toast.LENGTH_SHORT).show();
			}
			// 默认：通过系统分享
			else if(shareType == 0)
			{
				shareContent();
			}
			// 邮件、微信、微信朋友圈无需绑定
			else if(shareType == 7
					|| shareType == 1 
					|| shareType == 2)
			{
				ShareConfig.share(ShareActivity.this,getApplicationContext(),platform, content, null, null, null, imagePath);
			}
			else
			{
				// A valid platform shares straight away. Otherwise an authorization listener is
				// attached and authorize() starts, and only a completed authorization refreshes
				// the label, so the user taps again to share.
				if(null != platform&& platform.isValid())
				{
					ShareConfig.share(ShareActivity.this,getApplicationContext(),platform, content, null, null, null, imagePath);
				}
				else
				{
					// Cancel and error do nothing here, leaving the label unbound.
					platform.setPlatformActionListener(new PlatformActionListener(){
						@Override
						public void onCancel(Platform authPlatform, int action) {
						}

						@Override
						public void onComplete(Platform authPlatform, int action,
								HashMap<String, Object> res) {
							refreshBinding();
						}

						@Override
						public void onError(Platform authPlatform, int action,
								Throwable t) {
						}
					});
					platform.authorize();
				}
			}
		}
	}
	/**
	 * Builds an ACTION_SEND chooser intent: image/png with the file as EXTRA_STREAM when imagePath
	 * is set and the file still exists, plain text otherwise. The activity finishes once the
	 * chooser starts, but stays open with a toast when there is neither image nor text.
	 */
	private void shareContent()
	{
		String message = editText.getText().toString();
		Intent i = new Intent(Intent.ACTION_SEND);
		if(null != imagePath)
		{
			if(TextUtils.isEmpty(message))message = getString(R.string.weibo_share);
			File f = new File(imagePath);
			// Checked again because the file may be gone since it was decoded; then only the text
			// extras are sent.
			if(null != f && f.exists() && f.isFile()){
				i.setType("image/png");
				i.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(f));
			}
			i.putExtra(Intent.EXTRA_SUBJECT, "Share");
			i.putExtra(Intent.EXTRA_TEXT, message);
			i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			startActivity(Intent.createChooser(i, "Share"));
			finish();
		}
		else
		{
			if(TextUtils.isEmpty(message))
			{
				Toast.makeText(ShareActivity.this, getString(R.string.share_cannot_null), Toast.LENGTH_SHORT).show();
			}
			else
			{
				i.setType("text/plain");
				i.putExtra(Intent.EXTRA_SUBJECT, "Share");
				i.putExtra(Intent.EXTRA_TEXT, message);
				i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				startActivity(Intent.createChooser(i, "Share"));
				finish();
			}
		}
	}
	
	/**
	 * Looks the platform up again, since authorization may have changed its state. If it is still
	 * not valid, the label keeps its unbound text.
	 */
	private void refreshBinding()
	{
		platform=ShareConfig.getPlatform(getApplicationContext(), shareType);
		if(null != platform&& platform.isValid())
		{
			bindView.setText(getString(R.string.weibo_binded));
			shareButton.setBackgroundResource(R.drawable.submit);
			shareButton.setText(getResources().getString(R.string.weibo_share));
		}
	}
		
	@Override
	public void finish() {
		// Only shareText is cleared, so shareType, shareTitle and the static editText keep their
		// values for the next opening. The transition is set after super.finish() to pick the exit
		// animation by device layout.
		shareText="";
		super.finish();
		if(ReaderConfig.isPhone) overridePendingTransition(0, R.anim.push_right_out);
		else overridePendingTransition(0, R.anim.fade_out);
	}
	
	@Override
	public void onCancel(Platform sharePlatform, int action) {}
	
	/**
	 * Any completed platform action reported to this activity closes it, while cancel and error
	 * leave it open.
	 */
	@Override
	public void onComplete(Platform sharePlatform, int action, HashMap<String, Object> res) {
		finish();
	}
	
	@Override
	public void onError(Platform sharePlatform, int action, Throwable t) {}
	
}
