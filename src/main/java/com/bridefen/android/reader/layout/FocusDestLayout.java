package com.bridefen.android.reader.layout;

import android.content.Context;
import android.os.RemoteException;
import android.view.View;
import android.widget.AbsoluteLayout.LayoutParams;

import com.bridefen.android.net.AdStatsKeys;
import com.bridefen.android.reader.mainfile.Reader;
import com.bridefen.android.reader.model.BookInfo;

/**
 * An element that a page button (focus) opens in its destination area (the whole page when the
 * area is not given). A tap on it closes it; closing frees the button for another tap and, for
 * an ad element, reports how long it was open.
 */
public abstract class FocusDestLayout extends LayoutItem {
	protected long startTime;
	protected long endTime;
	protected Context context;
	protected BookInfo item;
	private ButtonElement parent;

	public FocusDestLayout(BookInfo panel, ButtonElement parent) {
		this.item = panel;
		this.parent = parent;
	}

	/** where the element goes */
	protected LayoutParams destParams(ReaderConfig config) {
		// If the width or height is missing, the element falls back to the whole page.
		if (item.getContentWidth() < 1 || item.getContentHeight() < 1)
			return createLayoutParams(config, 0, 0, config.getPageWidth(), config.getPageHeight());
		return createLayoutParams(config, item.getContentX(), item.getContentY(), item.getContentWidth(),
				item.getContentHeight());
	}

	/** shows the view in the destination area; a tap on it closes it */
	protected void show(final com.bridefen.android.reader.view.AbsoluteLayout layout, ReaderConfig config, final View view) {
		// startTime is taken on showing and endTime only on the closing tap, so their difference
		// is the time the element was open.
		startTime = System.currentTimeMillis();
		layout.addView(view, destParams(config));
		view.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				endTime = System.currentTimeMillis();
				layout.removeView(view);
				// The button is freed before the report is sent.
				notifyFocus(false);
				reportFocus();
			}
		});
	}

	/** tells the button whether its element is open */
	protected void notifyFocus(boolean open) {
		parent.setBusy(open);
	}

	/** reports the time the element was open when it carries an ad */
	protected void reportFocus() {
		// Reports only for ad elements (with a record), with an ad service present and a Reader as
		// context. This class never assigns context, so a subclass must set it or nothing is
		// reported.
		if (Reader.adService == null || item.getRecord() == null || !(context instanceof Reader))
			return;
		Reader reader = (Reader) context;
		try {
			// The duration is endTime - startTime in ms: shown at 10 000 and closed at 13 500
			// gives 3 500.
			Reader.adService.saveAd(AdStatsKeys.STAY_TIME, "1", item.getRecord().getId(), startTime,
					endTime - startTime, reader.contentId, reader.currentNode.getPageId());
		} catch (RemoteException e) {
			e.printStackTrace();
		}
	}
}
