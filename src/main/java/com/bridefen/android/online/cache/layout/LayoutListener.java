package com.bridefen.android.online.cache.layout;

/** Hears when the layout XMLs of a page (and its sub-pages) are in, or a layout failed. */
public interface LayoutListener {
	void onPageLoaded(int pageId);

	void onError(int code, String message);
}
