package com.bridefen.android.reader.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Gallery;

/** The thumbnail strip of the reader's control menu. */
@SuppressWarnings("deprecation")
public class MyGallery extends Gallery {

	/**
	 * The (Context, AttributeSet) constructor is what lets layout XML inflate this view.
	 */
	public MyGallery(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
