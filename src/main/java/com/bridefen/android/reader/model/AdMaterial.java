package com.bridefen.android.reader.model;

import java.io.Serializable;

/**
 * vcad ad material attached to a page element: its (encrypted) ad key and name.
 */
public class AdMaterial implements Serializable {

	private static final long serialVersionUID = 1L;

	private String key;

	private String name;

	private int page;

	/** the ad key, as AdConfig.decryptValue expects it */
	public String getId() {
		// There is no separate id field: getId returns key, so setKey changes what getId gives.
		return key;
	}

	public void setKey(String key) {
		this.key = key;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public int getPage() {
		return page;
	}
}
