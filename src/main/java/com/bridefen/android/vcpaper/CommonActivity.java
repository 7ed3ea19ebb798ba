/*
 * Base Activity for the paper screens; onCreate only calls super, and each subclass sets its own
 * content view.
 */
package com.bridefen.android.vcpaper;

import android.app.Activity;
import android.os.Bundle;

/**
 * 报纸部分各界面的基类（普通 Activity，内容视图由子类设置）
 */
public class CommonActivity extends Activity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
}
