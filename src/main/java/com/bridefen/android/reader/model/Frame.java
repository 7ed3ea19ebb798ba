package com.bridefen.android.reader.model;

import java.util.ArrayList;
import java.util.List;

/**
 * img: an image layer. action_type is kept as the target, float_area_* as grid and span, type as
 * title, rotation_angle as subtitle, view_point as caption and path_points as tag. focus elements
 * inside the img become its panels.
 */
public class Frame extends Element {

	private static final long serialVersionUID = 1L;

	private String source;

	private String target;

	private int gridX;

	private int gridY;

	private int spanX;

	private int spanY;

	private String title;

	private String subtitle;

	private String caption;

	private String tag;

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

	public void setGridX(int gridX) {
		this.gridX = gridX;
	}

	public void setGridY(int gridY) {
		this.gridY = gridY;
	}

	public void setSpanX(int spanX) {
		this.spanX = spanX;
	}

	public void setSpanY(int spanY) {
		this.spanY = spanY;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public void setSubtitle(String subtitle) {
		this.subtitle = subtitle;
	}

	public void setCaption(String caption) {
		this.caption = caption;
	}

	public void setTag(String tag) {
		this.tag = tag;
	}

	public void addPanel(BookInfo panel) {
		panels.add(panel);
	}

	public List<BookInfo> getPanels() {
		return panels;
	}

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
