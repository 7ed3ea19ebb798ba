/*
 * Holds an elements group from a page layout: its event type, mode, direction, action, auto-play
 * flag, auto-play interval, and the groups it switches between. The hit area accessors reuse
 * Element's left, top, width and height, so setHitLeft and setX write the same field. Sections are
 * kept in insertion order.
 */
package com.bridefen.android.reader.model;

import java.util.ArrayList;
import java.util.List;

/**
 * elements_group: a set of groups shown one at a time. set_type is read as getType ("slip" for a
 * swipe view); the groups are read as getSections and getItems.
 */
public class Interaction extends Element {

	private static final long serialVersionUID = 1L;

	private String eventType;

	private String mode;

	private String direction;

	private String action;

	private boolean consumed;

	private long timestamp;

	/**
	 * This list is never replaced after construction, so both getters hand out the same live list
	 * and never return null.
	 */
	private List<Section> sections = new ArrayList<Section>();

	public String getEventType() {
		return eventType;
	}

	public void setEventType(String eventType) {
		this.eventType = eventType;
	}

	public String getMode() {
		return mode;
	}

	public void setMode(String mode) {
		this.mode = mode;
	}

	public String getDirection() {
		return direction;
	}

	public void setDirection(String direction) {
		this.direction = direction;
	}

	/**
	 * getType returns the same action field that getAction returns.
	 */
	public String getType() {
		return action;
	}

	public String getAction() {
		return action;
	}

	public void setAction(String action) {
		this.action = action;
	}

	public int getHitLeft() {
		return left;
	}

	public void setHitLeft(int hitLeft) {
		this.left = hitLeft;
	}

	public int getHitTop() {
		return top;
	}

	public void setHitTop(int hitTop) {
		this.top = hitTop;
	}

	public int getHitWidth() {
		return width;
	}

	public void setHitWidth(int hitWidth) {
		this.width = hitWidth;
	}

	public int getHitHeight() {
		return height;
	}

	public void setHitHeight(int hitHeight) {
		this.height = hitHeight;
	}

	/** auto_play="true" */
	public boolean isConsumed() {
		return consumed;
	}

	/**
	 * getConsumed reads the same flag as isConsumed, under a second getter name.
	 */
	public boolean getConsumed() {
		return consumed;
	}

	public void setConsumed(boolean consumed) {
		this.consumed = consumed;
	}

	/** internal: the auto play interval */
	public long getTimestamp() {
		return timestamp;
	}

	/**
	 * The interval is stored as given, and no unit is applied here.
	 */
	public void setTimestamp(long timestamp) {
		this.timestamp = timestamp;
	}

	public void addSection(Section section) {
		sections.add(section);
	}

	public List<Section> getSections() {
		return sections;
	}

	public List<Section> getItems() {
		return sections;
	}

	public AdMaterial getGroup() {
		return vcad;
	}
}
