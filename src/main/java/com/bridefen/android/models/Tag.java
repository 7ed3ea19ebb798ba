/*
 * A serializable holder for a single name string with plain accessors.
 */
package com.bridefen.android.models;

import java.io.Serializable;

/**
 * 各种标签对象
 */
public class Tag implements Serializable {

	private String name;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}
}
