/*
 * GridView that, unless setHaveScrollbar(true) is called, measures its height with an AT_MOST spec
 * of Integer.MAX_VALUE >> 2, so it reports the full height of all its rows and can sit inside a
 * scrolling parent without scrolling itself.
 */
package com.bridefen.android.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.GridView;

/**
 * Android自定义GridView，重写onMeasure函数, 完美解决与ScrollView的冲突
 * 
 */
public class MyGridView extends GridView {

	public MyGridView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public MyGridView(Context context) {
		super(context);
	}

	public MyGridView(Context context, AttributeSet attrs, int defStyle) {

		super(context, attrs, defStyle);
	}

	/**
	 * False by default, so the expanded measurement applies unless turned off.
	 */
	private boolean haveScrollbar = false;
	
	public void setHaveScrollbar(boolean b) {
		haveScrollbar = b ;
	}
	
	@Override
	protected void onMeasure(int widthSpec, int heightSpec) {
		// Shifting by 2 keeps the size within the 30 bits a MeasureSpec has for its size.
		if (haveScrollbar == false) {
			// 关键点：解决与ScrollView的冲突
			int expandSpec = MeasureSpec.makeMeasureSpec(
					Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST);
			super.onMeasure(widthSpec, expandSpec);
		} else {
			super.onMeasure(widthSpec, heightSpec);
		}
	}
}
