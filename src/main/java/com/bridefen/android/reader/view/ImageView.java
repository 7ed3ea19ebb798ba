package com.bridefen.android.reader.view;

import android.content.Context;

/**
 * The reader's image view; its tag holds the cache path of the bitmap it shows
 * (LayoutItem.clearViews releases it by that path).
 */
public class ImageView extends android.widget.ImageView {

	/**
	 * Only a code constructor, so this view cannot be inflated from layout XML.
	 */
	public ImageView(Context context) {
		super(context);
	}
}
