/*
 * One frame of an image series: its bitmap, display time in milliseconds, and the following frame.
 */
package com.bridefen.android.reader.common.imageseries;

import android.graphics.Bitmap;

public class FrameNode {
	public FrameNode next = null;

	public Bitmap bitmap;

	public long duration;

	public FrameNode(Bitmap b, long duration) {
		this.bitmap = b;
		this.duration = duration;
	}

}
