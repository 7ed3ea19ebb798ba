package com.bridefen.android.reader.model;

/**
 * bg_img: the page background image. Its file name is read as getFileName, getSrc or getKey.
 */
public class Background extends Element {

	private static final long serialVersionUID = 1L;

	private String source;

	/**
	 * This is the only writer of source, so getFileName, getSrc and getKey always agree.
	 */
	public void setSource(String source) {
		this.source = source;
	}

	public String getFileName() {
		return source;
	}

	public String getSrc() {
		return source;
	}

	public String getKey() {
		return source;
	}

	/**
	 * The same vcad material as getLink, null until setVcadInfo.
	 */
	public AdMaterial getGroup() {
		return vcad;
	}

	/** the vcad ad material, as the e-paper reads it */
	public AdMaterial getLink() {
		return vcad;
	}
}
