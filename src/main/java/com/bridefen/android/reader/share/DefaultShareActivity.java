/*
 * Shows a share editor that fills an EditText with text from the launching intent plus a formatted
 * app-name suffix, and previews an optional image decoded from a file path. A TextWatcher keeps a
 * 140-character remaining count in a label, though the label is hidden unless shareType is 10 or
 * 4. The submit button hands the text to the system chooser through an ACTION_SEND intent, along
 * with the image file when it decoded and still exists, and then closes the activity. Static
 * fields outlive the activity instance, so finish() clears the shared text before the next
 * opening.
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

import com.bridefen.android.pad.test.R;
import com.bridefen.android.reader.mainfile.ReaderConfig;

import java.io.File;

public class DefaultShareActivity extends Activity{
	/**
	 * The count below is not clamped, so it goes negative once the text is longer than this
	 * budget: 150 characters gives -10.
	 */
	final int maxChars=140;
	int remainingChars = maxChars;
	
	private static String logTag = "WeiboShareActivity";
	/**
	 * Static, so it survives between instances; onCreate appends the suffix to it, and finish()
	 * empties it so that an opening without CONTENT starts from an empty string.
	 */
	private static String shareText = "";
	/**
	 * Private and never assigned in this class, so it stays 0 and the remaining-count label is
	 * always hidden.
	 */
	private static int shareType=0;	
	private static String shareTitle;
	String imagePath = null;	
	private TextView remainView; 
	private static EditText editText;
	private ImageView imageView;
	private Bitmap bitmap; 
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Loaded first because isPhone picks the theme, and setTheme only takes effect when called
		// before super.onCreate and setContentView.
		ReaderConfig.loadFromResources(this);
		if(ReaderConfig.isPhone)setTheme(android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
		super.onCreate(savedInstanceState);
		// Must come before setContentView, since Android throws if a window feature is requested
		// after content is set.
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
			// An empty path is treated like a missing one, so no decode is tried.
			if( null != imagePath && !imagePath.equalsIgnoreCase("") )
			{
				bitmap = BitmapFactory.decodeFile(imagePath);
			}
			
			// A path that fails to decode is dropped, so the preview leaves the layout and the
			// submit button later takes the text-only branch.
			if( null == bitmap )
			{
				imagePath = null;
				imageView.setVisibility(View.GONE);
			}
			else
			{
				imageView.setImageBitmap(bitmap);
			}
			
			shareTitle=getString(R.string.weibo_share);
		}
		
		remainView = (TextView)this.findViewById(R.id.text_remain);
		/**
		 * 如果不是推特或者分享到新浪微博功能，将不显示剩余字数。
		 */
		if(shareType != 10 && shareType != 4)
		{
			remainView.setVisibility(View.GONE);
		}
		
		editText = (EditText)this.findViewById(R.id.edit_text);
		// 添加msgFormat
		shareText += String.format(getString(R.string.weibo_share_text_format), getString(R.string.app_name));
		editText.setText(shareText);
        
		remainingChars = maxChars - editText.getText().length();
		final String remainingFormat = getString(R.string.weibo_remaining_number_words);
		remainView.setText(String.format(remainingFormat, remainingChars));
		// Android calls beforeTextChanged, then onTextChanged, then afterTextChanged. The count is
		// recomputed in onTextChanged, so afterTextChanged shows the current value, while
		// beforeTextChanged repaints the value from before the edit.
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
		
		Button subButton = (Button)this.findViewById(R.id.weibo_share);
		Button back = (Button)this.findViewById(R.id.newsfavilatelisttitle_back);
		back.setOnClickListener(new View.OnClickListener()
		{	
			@Override
			public void onClick(View v)
			{
				finish();
			}
		});
		
		
		TextView title=(TextView) this.findViewById(R.id.Bind);
		TextView shareTextTitle=(TextView) this.findViewById(R.id.newsfavilatelisttitle_title);
		shareTextTitle.setText(shareTitle);
		title.setText(getString(R.string.weibo_binded));
		subButton.setBackgroundResource(R.drawable.submit);
		subButton.setText(getString(R.string.weibo_share));
	    subButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String message = editText.getText().toString();
				Intent i = new Intent(Intent.ACTION_SEND);
				
				// With an image, an empty message is replaced by the share label so the chooser
				// still receives text. Without an image, an empty message only shows a toast and
				// the activity stays open.
				if(null != imagePath)
				{
					if(TextUtils.isEmpty(message))message = getString(R.string.weibo_share);
					File f = new File(imagePath);
					// Checked again because the file may have been removed since it was decoded;
					// in that case only the text extras are sent.
					if(null != f && f.exists() && f.isFile()){
						i.setType("image/png");
						i.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(f));
					}
					i.putExtra(Intent.EXTRA_SUBJECT, "Share");
					i.putExtra(Intent.EXTRA_TEXT, message);
					i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					startActivity(Intent.createChooser(i, "Share"));
					// Closing right after the chooser starts means returning from the target app
					// does not land back on this editor.
					finish();
				}
				else
				{
					if(TextUtils.isEmpty(message))
					{
						Toast.makeText(DefaultShareActivity.this, getString(R.string.share_cannot_null), Toast.LENGTH_SHORT).show();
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
		});
		return;
	}
	@Override
	public void finish() {
		// Clearing the static text here keeps the next opening from appending to it. The
		// transition is overridden after super.finish() so the exit animation matches the device
		// layout: slide right on phone, fade otherwise.
		shareText="";
		super.finish();
		if(ReaderConfig.isPhone) overridePendingTransition(0, R.anim.push_right_out);
		else overridePendingTransition(0, R.anim.fade_out);
	}
}
