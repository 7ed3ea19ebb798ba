package com.bridefen.android.reader.layout;

import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.View;
import android.widget.PopupWindow;

import com.bridefen.android.reader.model.BookInfo;
import com.bridefen.android.reader.view.AbsoluteLayout;

/**
 * A popup a page button opens over the page, in the button's destination area (centred on the
 * page when no area is given). One popup is open at a time: popup (the reader closes it on
 * leaving the page); a tap on its content closes it.
 */
public class BasePopupWindow {
	/**
	 * Static, so opening any popup closes the one open before it, even if that one came from
	 * another page.
	 */
	public static PopupWindow popup;

	protected void show(AbsoluteLayout layout, ReaderConfig config, BookInfo item, View content) {
		if (popup != null && popup.isShowing())
			popup.dismiss();
		float scale = config.getLineSpacing();
		// Without a content size the popup is half of getFontSize() wide and half of
		// getColumnCount() high: 1280 gives 640.
		int width = item.getContentWidth() > 0 ? (int) (item.getContentWidth() * scale) : config.getFontSize() / 2;
		int height = item.getContentHeight() > 0 ? (int) (item.getContentHeight() * scale) : config.getColumnCount() / 2;
		// Focusable with a background drawable, so both the back key and a touch outside dismiss
		// it.
		final PopupWindow window = new PopupWindow(content, width, height, true);
		window.setBackgroundDrawable(new ColorDrawable(0xffffffff));
		window.setOutsideTouchable(true);
		content.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				window.dismiss();
			}
		});
		// Placed at the area only when both sides are given. With one side missing it is centred,
		// although that side still set the size. The x and y offsets are getOrientation() and
		// getViewMode().
		if (item.getContentWidth() > 0 && item.getContentHeight() > 0)
			window.showAtLocation(layout, Gravity.LEFT | Gravity.TOP,
					config.getOrientation() + (int) (item.getContentX() * scale),
					config.getViewMode() + (int) (item.getContentY() * scale));
		else
			window.showAtLocation(layout, Gravity.CENTER, 0, 0);
		popup = window;
	}
}
