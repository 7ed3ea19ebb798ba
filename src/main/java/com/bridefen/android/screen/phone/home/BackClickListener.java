package com.bridefen.android.screen.phone.home;

import android.app.Activity;
import android.view.View;

import com.bridefen.android.screen.phone.sjywb.R;

/**
 * The head's back button: closes the screen the way its back key does, sliding it out.
 */
public class BackClickListener implements View.OnClickListener {
	private Activity activity;

	public BackClickListener(Activity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		activity.finish();
		// Called straight after finish so this animation, not the default one, closes the screen.
		activity.overridePendingTransition(R.anim.vc_fa_activity_left_in, R.anim.vc_fa_activity_right_out);
	}
}
