package com.bridefen.android.reader.model;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

/**
 * Exposure record of an elements group: for each shown group (by z-index) the time it came into
 * view.
 */
public class ActionParams implements Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * Never null: it starts empty and has no setter, so callers fill this same map through
	 * getAttributes.
	 */
	private Map<String, String> attributes = new HashMap<String, String>();

	private Interaction interaction;

	public Map<String, String> getAttributes() {
		return attributes;
	}

	public Interaction getInteraction() {
		return interaction;
	}
}
