/*
 * A serializable pair of a name and an integer index, read and set through plain accessors without
 * checks.
 */
package com.bridefen.android.models;

import java.io.Serializable;

/**
 * 选项
 */
public class Option implements Serializable {
	private String name;
	private int index;
	
	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
	public int getIndex() {
		return index;
	}
	public void setIndex(int index) {
		this.index = index;
	}
	
	
}
