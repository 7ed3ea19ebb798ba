package com.bridefen.android.reader.model;

/**
 * dynamic_ad_placeholder: the area where an ad of the given key is shown.
 */
public class AdPlaceholder extends Element {

	private static final long serialVersionUID = 1L;

	private String key;

	private String imageSrc;

	/**
	 * Returns the key given to setKey. The ad id and the key are one field.
	 */
	public String getAdId() {
		return key;
	}

	public void setKey(String key) {
		this.key = key;
	}

	public String getImageSrc() {
		return imageSrc;
	}

	public void setImageSrc(String imageSrc) {
		this.imageSrc = imageSrc;
	}
}
