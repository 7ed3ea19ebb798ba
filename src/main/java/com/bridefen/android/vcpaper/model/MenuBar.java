package com.bridefen.android.vcpaper.model;

import java.io.Serializable;

/**
 * menubar: the title bar of an e-paper page; height is its height in page units.
 */
public class MenuBar implements Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * 0 until setHeight is called.
	 */
	private int height;

	public void setHeight(int height) {
		this.height = height;
	}

	public int getHeight() {
		return height;
	}
}
