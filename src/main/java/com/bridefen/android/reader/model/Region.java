package com.bridefen.android.reader.model;

import java.util.ArrayList;
import java.util.List;

/**
 * img_series: frames played as an animation or swiped. repeat is the loop count (getLevel, -1 =
 * forever), switch_method="true" makes it scrollable, autoplay="true" clickable (plays by itself),
 * reverse="true" visible (plays back and forth), delay_time the first delay and slip_action the
 * swipe direction (alias "horizontal" / "vertical").
 */
public class Region extends Element {

	private static final long serialVersionUID = 1L;

	private int level;

	private String name;

	private boolean scrollable;

	private boolean clickable;

	private boolean visible;

	/**
	 * Holds delay_time, the delay before the first frame; 0 until set.
	 */
	private long timestamp;

	private String alias;

	/**
	 * Frames in the order addItem was called. getItems hands out this list itself, so changes made
	 * through it change the region.
	 */
	private List<ImageSeriesElement> items = new ArrayList<ImageSeriesElement>();

	public int getLevel() {
		return level;
	}

	public void setLevel(int level) {
		this.level = level;
	}

	public void setName(String name) {
		this.name = name;
	}

	public boolean isScrollable() {
		return scrollable;
	}

	public void setScrollable(boolean scrollable) {
		this.scrollable = scrollable;
	}

	public boolean isClickable() {
		return clickable;
	}

	public void setClickable(boolean clickable) {
		this.clickable = clickable;
	}

	public boolean isVisible() {
		return visible;
	}

	public void setVisible(boolean visible) {
		this.visible = visible;
	}

	public long getTimestamp() {
		return timestamp;
	}

	public void setTimestamp(long timestamp) {
		this.timestamp = timestamp;
	}

	public String getAlias() {
		return alias;
	}

	public void setAlias(String alias) {
		this.alias = alias;
	}

	public void addItem(ImageSeriesElement item) {
		items.add(item);
	}

	public List<ImageSeriesElement> getItems() {
		return items;
	}
}
