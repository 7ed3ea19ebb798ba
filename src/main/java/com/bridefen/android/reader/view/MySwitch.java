package com.bridefen.android.reader.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Switch;

/**
 * The on/off switch of a share platform row (vc_reader_item_setting_share).
 */
public class MySwitch extends Switch {

	/**
	 * The (Context, AttributeSet) constructor is what lets layout XML inflate this view.
	 */
	public MySwitch(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
