/*
 * Holds an image layer from a page layout: its source, target, float area box, type, rotation
 * angle, view point and path points, each stored as given. addPanel appends hot spots in call
 * order. The vcad material set on Element is returned under three getter names.
 */
package com.bridefen.android.reader.model;

import java.util.ArrayList;
import java.util.List;

/**
 * img: an image layer. action_type is kept as the target. focus elements inside the img become its
 * panels.
 */
public class Frame extends Element {

	private static final long serialVersionUID = 1L;

	private String source;

	private String target;

	private int floatAreaX;

	private int floatAreaY;

	private int floatAreaWidth;

	private int floatAreaHeight;

	private String type;

	private String rotationAngle;

	private String viewPoint;

	private String pathPoints;

	/**
	 * This list is created empty and never replaced, so getPanels never returns null. It returns
	 * the live list, so changes made through it show in this frame.
	 */
	private List<BookInfo> panels = new ArrayList<BookInfo>();

	public String getSource() {
		return source;
	}

	public void setSource(String source) {
		this.source = source;
	}

	public void setTarget(String target) {
		this.target = target;
	}

	public void setFloatAreaX(int floatAreaX) {
		this.floatAreaX = floatAreaX;
	}

	public void setFloatAreaY(int floatAreaY) {
		this.floatAreaY = floatAreaY;
	}

	public void setFloatAreaWidth(int floatAreaWidth) {
		this.floatAreaWidth = floatAreaWidth;
	}

	public void setFloatAreaHeight(int floatAreaHeight) {
		this.floatAreaHeight = floatAreaHeight;
	}

	public void setType(String type) {
		this.type = type;
	}

	public void setRotationAngle(String rotationAngle) {
		this.rotationAngle = rotationAngle;
	}

	public void setViewPoint(String viewPoint) {
		this.viewPoint = viewPoint;
	}

	public void setPathPoints(String pathPoints) {
		this.pathPoints = pathPoints;
	}

	public void addPanel(BookInfo panel) {
		panels.add(panel);
	}

	public List<BookInfo> getPanels() {
		return panels;
	}

	/**
	 * getGroup, getAdMaterial and getLink all return the same vcad field, which stays null until
	 * setVcadInfo is called.
	 */
	public AdMaterial getGroup() {
		return vcad;
	}

	public AdMaterial getAdMaterial() {
		return vcad;
	}

	/** the vcad ad material, as the e-paper reads it */
	public AdMaterial getLink() {
		return vcad;
	}
}
