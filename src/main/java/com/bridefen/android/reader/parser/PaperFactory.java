package com.bridefen.android.reader.parser;

import com.bridefen.android.vcpaper.data.ChannelInfo;

/**
 * Makes the e-paper block a nav node's type describes: "code" or "code#url" (the url being the
 * page of the channel the block links to).
 */
public class PaperFactory {

	public ChannelInfo create(String type) {
		ChannelInfo block = new ChannelInfo();
		// Splits at the first '#': "a#b#c" gives code "a" and url "b#c"; with no '#' the url stays
		// unset.
		int mark = type.indexOf('#');
		if (mark < 0) {
			block.setCode(type);
		} else {
			block.setCode(type.substring(0, mark));
			block.setUrl(type.substring(mark + 1));
		}
		return block;
	}
}
