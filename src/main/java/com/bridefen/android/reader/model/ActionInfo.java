/*
 * Holds a command button from a page layout: its name, parameter string and image name. Position,
 * size and vcad material come from Element.
 */
package com.bridefen.android.reader.model;

/**
 * cmd: a command button with its name, parameters and image.
 */
public class ActionInfo extends Element {

	private static final long serialVersionUID = 1L;

	private String name;

	private String paras;

	private String imageName;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setParas(String paras) {
		this.paras = paras;
	}

	public String getImageName() {
		return imageName;
	}

	public void setImageName(String imageName) {
		this.imageName = imageName;
	}
}
