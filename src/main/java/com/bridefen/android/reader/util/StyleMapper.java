package com.bridefen.android.reader.util;

import com.bridefen.android.reader.model.ActionInfo;

/**
 * Maps a page command (cmd element) to the button style that carries it out; 0 = a command the
 * reader has no button for.
 */
public class StyleMapper {
	/** opens the reader's control menu with the contents */
	public static final int STYLE_CATALOG = 1;

	public int mapStyle(ActionInfo action) {
		// A catalog command without an image name also gets 0, so no button is made for it.
		if ("catalog".equals(action.getName()) && action.getImageName() != null)
			return STYLE_CATALOG;
		return 0;
	}

	/** the e-paper's name for mapStyle */
	public int map(ActionInfo action) {
		return mapStyle(action);
	}
}
