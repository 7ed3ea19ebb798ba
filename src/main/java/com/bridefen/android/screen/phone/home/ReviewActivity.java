/*
 * Hosts the review screen for one piece of content, whose id comes from the "contentId" extra and
 * defaults to 0 when that extra is missing. It sets the header title and wires the back button,
 * and closes with a slide-out transition on back.
 */
package com.bridefen.android.screen.phone.home;

import android.os.Bundle;
import android.view.KeyEvent;
import android.widget.ImageView;
import android.widget.TextView;

import com.bridefen.android.screen.act.BaseActivity;
import com.bridefen.android.screen.phone.sjywb.R;

public class ReviewActivity extends BaseActivity {
	private TextView titleText;
	private ImageView backButton;

	public int contentId;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_review);
		Bundle bundle = getIntent().getExtras();
		if(bundle != null){
			contentId = bundle.getInt("contentId");
		}
		initViews();
		bindListeners();
	}
	
	private void initViews(){
		backButton = (ImageView) findViewById(R.id.vc_frame_head_back);
		titleText = (TextView) findViewById(R.id.head_text);
		titleText.setText(R.string.book_comment);
	}
	
	private void bindListeners(){
		backButton.setOnClickListener(new BackClickListener(this));
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean result = false;
		// Finishing first and then overriding the transition plays the left-in/right-out animation
		// for this close.
		if ((keyCode == KeyEvent.KEYCODE_BACK) && (event.getAction() == KeyEvent.ACTION_UP)) {
			finish();
			overridePendingTransition(R.anim.vc_fa_activity_left_in, R.anim.vc_fa_activity_right_out);
			result = true;
		} else {
			result = super.onKeyDown(keyCode, event);
		}
		return result;
	}
}
