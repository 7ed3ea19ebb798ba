/*
 * Parses one fixed XML tree with ChannelList under two values of the static AppConfig.versionNum
 * to show which nesting depth becomes the top level. The field saves the value at construction and
 * restore puts it back after each test, so other tests see it unchanged.
 */
package com.bridefen.android.models;

import static org.junit.Assert.assertEquals;

import com.bridefen.android.AppConfig;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Test;

/**
 * ChannelList keeps a channel at stack depth >= depth + AppConfig.versionNum (root element at 1)
 * under a channel at depth 2; deeper ones become children of the last kept channel above them.
 */
public class ChannelListTest {
	private static final String TREE = "<R><channel code=\"root\">"
			+ "<channel code=\"a\"><channel code=\"a1\"/><channel code=\"a2\"/></channel>"
			+ "<channel code=\"b\"/></channel>"
			+ "<group><channel code=\"x\"/></group></R>";
	private final int versionNum = AppConfig.versionNum;

	@After
	public void restore() {
		AppConfig.versionNum = versionNum;
	}

	@Test
	public void theShopDepthMakesTheRootsChildrenTheTopLevel() throws Exception {
		// With versionNum 1 and depth 2, root's children a and b form the top level and a1 and a2
		// nest under a. x, which sits under group, is not among them, and the total is 2.
		AppConfig.versionNum = 1;
		ChannelList list = new ChannelList(TREE, 2);

		assertEquals("[a, b]", codes(list.getChannels()));
		assertEquals("[a1, a2]", codes(list.getChannels().get(0).getChildren()));
		assertEquals(2, list.getTotal());
	}

	@Test
	public void aLargerVersionNumMovesTheTopLevelDeeper() throws Exception {
		// Raising it to 2 moves the top level one step deeper, so a1 and a2 become the top.
		AppConfig.versionNum = 2;
		ChannelList list = new ChannelList(TREE, 2);

		assertEquals("[a1, a2]", codes(list.getChannels()));
	}

	private static String codes(List<Channel> channels) {
		List<String> codes = new ArrayList<String>();
		for (Channel c : channels) {
			codes.add(c.getCode());
		}
		return codes.toString();
	}
}
