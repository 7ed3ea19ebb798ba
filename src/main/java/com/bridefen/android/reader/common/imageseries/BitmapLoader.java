/*
 * Background thread that decodes every image of a region into a linked list of FrameNode entries,
 * then tells its SeriesView to start auto play. The view walks the list through nextFrame, or
 * reads it by position through frameAt and bitmapAt. A frame whose image fails to decode still
 * gets a node, with a null bitmap.
 */
package com.bridefen.android.reader.common.imageseries;

import android.content.Context;
import android.graphics.Bitmap;
import android.widget.AbsoluteLayout;

import com.bridefen.android.reader.layout.ReaderConfig;
import com.bridefen.android.reader.model.ImageSeriesElement;
import com.bridefen.android.reader.model.LoadOptions;
import com.bridefen.android.reader.model.Region;
import com.bridefen.android.reader.util.ImageFactory;

import java.util.List;

public class BitmapLoader extends Thread {
	public static final int STATE_OK = 0;
	public static final int STATE_MISSING = 1;
	public static final int STATE_ERROR = 2;
	public static final int STATE_UNKNOWN = -1;

	private Context context;
	private AbsoluteLayout.LayoutParams layoutParams;
	private ReaderConfig layout;
	private LoadOptions settings;
	private Region pageSource;
	private SeriesView callback;
	private boolean started = false;
	private FrameNode head = null;
	private FrameNode current;
	private int status;

	public BitmapLoader(Context ctx, AbsoluteLayout.LayoutParams params,
			ReaderConfig layout, LoadOptions settings, Region src,
			SeriesView callback) {
		this.context = ctx;
		this.layoutParams = params;
		this.layout = layout;
		this.settings = settings;
		this.pageSource = src;
		this.callback = callback;
	}

	@Override
	public void run() {
		// With no region nothing is loaded and the view is never told to start auto play.
		if (this.pageSource != null) {
			loadPages();
		}
	}

	public void loadPages() {
		this.status = STATE_OK;
		List<ImageSeriesElement> items = pageSource.getItems();
		for (int i = 0; i < items.size(); i++) {
			ImageSeriesElement src = items.get(i);
			Bitmap image = new ImageFactory().decodeBitmap(layout, context, src
					.getSource(), settings, this.layoutParams);
			if (image == null) {
				this.status = STATE_MISSING;
			}

			// Appends at the tail by walking from head, so each image walks every frame already
			// loaded.
			if (head != null) {
				FrameNode node = head;
				while (node.next != null) {
					node = node.next;
				}
				node.next = new FrameNode(image, src.getDuration());
			} else {
				head = new FrameNode(image, src.getDuration());
				current = head;
			}
		}
		// Loading ends with status STATE_UNKNOWN whatever happened, so later nextFrame calls take
		// the wrapping branch.
		this.status = STATE_UNKNOWN;

		// Runs on this loader thread, not the UI thread.
		callback.startAutoPlay();
	}

	public FrameNode nextFrame() {
		// The first call returns head without moving current, which loading already set to head.
		if (!started) {
			started = true;
			return head;
		}

		// STATE_OK is seen only while loading is still running with no missing image so far; then
		// current stops at the last loaded frame instead of wrapping.
		if (this.status == STATE_OK) {
			if (this.current.next != null) {
				this.current = this.current.next;
			}
		} else {
			// Advances and wraps to head after the last frame, so frames A, B, C give A, B, C, A
			// and so on.
			this.current = this.current.next;
			if (this.current == null) {
				this.current = head;
			}
		}

		return this.current;
	}

	/**
	 * Zero-based walk from head; a negative index or one past the end returns null.
	 */
	public FrameNode frameAt(int index) {
		FrameNode node = head;
		int _index = 0;
		while (node != null) {
			if (_index == index) {
				return node;
			}

			node = node.next;
			_index++;
		}

		return null;
	}

	public Bitmap bitmapAt(int index) {
		FrameNode node = frameAt(index);
		return node == null ? null : node.bitmap;
	}

}
