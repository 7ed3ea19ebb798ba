package com.bridefen.android.reader.model;

import java.util.ArrayList;
import java.util.List;

/**
 * video: interrupt is read as getTitle ("pause"/"stop"), poster as getCover, action_type as
 * getActionType and end_action as getIcon ("first_frame", "close", "poster"). The file comes from
 * the FileName param.
 */
public class MediaElement extends Element {

	private static final long serialVersionUID = 1L;

	private String title;

	private String cover;

	private String actionType;

	private String icon;

	private List<ElementAttribute> attributes = new ArrayList<ElementAttribute>();

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getCover() {
		return cover;
	}

	public void setCover(String cover) {
		this.cover = cover;
	}

	public String getActionType() {
		return actionType;
	}

	public void setActionType(String actionType) {
		this.actionType = actionType;
	}

	public String getIcon() {
		return icon;
	}

	public void setIcon(String icon) {
		this.icon = icon;
	}

	/**
	 * Params keep the order in which they are added, duplicates included.
	 */
	public void addAttribute(ElementAttribute attribute) {
		attributes.add(attribute);
	}

	public List<ElementAttribute> getAttributes() {
		return attributes;
	}

	/** the value of the FileName param, or null */
	public String getFileName() {
		// The first FileName param wins, matched ignoring case. Later duplicates are ignored, and
		// null comes back when there is none.
		for (ElementAttribute attribute : attributes) {
			if ("FileName".equalsIgnoreCase(attribute.getName())) {
				return attribute.getValue();
			}
		}
		return null;
	}

	/**
	 * The vcad material, null until setVcadInfo.
	 */
	public AdMaterial getVcadDtd() {
		return vcad;
	}
}
