package com.bridefen.android.reader.model;

import java.io.Serializable;

/**
 * img_series_element: one frame of an image series and how long it shows (internal, in ms).
 */
public class ImageSeriesElement implements Serializable {

	private static final long serialVersionUID = 1L;

	private String source;

	private long internal;

	private int seq;

	public String getSource() {
		return source;
	}

	public void setSource(String source) {
		this.source = source;
	}

	/**
	 * Returns internal as stored, in ms: 500 shows the frame for half a second.
	 */
	public long getDuration() {
		return internal;
	}

	public void setInternal(long internal) {
		this.internal = internal;
	}

	public void setSeq(int seq) {
		this.seq = seq;
	}
}
