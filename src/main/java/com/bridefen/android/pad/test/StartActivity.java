/*
 * Launch screen that goes straight to the book reader. It shows the start layout full screen
 * without a title bar, opens Reader with the book key, a fixed root path and the incoming next
 * value, then finishes so it does not stay on the back stack.
 */
package com.bridefen.android.pad.test;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.Window;
import android.view.WindowManager;

import com.bridefen.android.reader.mainfile.Reader;

public class StartActivity extends Activity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);  
        overridePendingTransition(R.anim.my_scale_action, R.anim.my_alpha_action);
        setContentView(R.layout.start);
        
        // Defaults to 0 when the launching intent has no next extra.
        int next = getIntent().getIntExtra("next",0);
        Intent intent = new Intent(this, Reader.class);
		Bundle extras = new Bundle();
		extras.putString("key", this.getString(R.string.book_key));
		extras.putString("rootPath", "singlebook");
		extras.putInt("next", next);
		intent.putExtras(extras);
		startActivity(intent);
		//加入切换动画
		overridePendingTransition(R.anim.my_scale_action, R.anim.my_alpha_action);
		finish();
	}
	
}
