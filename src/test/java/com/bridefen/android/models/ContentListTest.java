/*
 * Feeds ContentList small XML replies and checks the total attribute, the number of contents read,
 * cover and package URLs decoded from percent-encoding, and package fees parsed as floats.
 */
package com.bridefen.android.models;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class ContentListTest {

	@Test
	public void readsTotalContentsAndTheirPackages() throws Exception {
		ContentList list = new ContentList("<R><contents total=\"25\">"
				+ "<content id=\"7\" name=\"Book\" cover=\"%3Faction%3DcontentCover%26t%3D0%26id%3D7\">"
				+ "<package id=\"70\" fee=\"1.5\" url=\"%3Faction%3Ddownload%26id%3D70\"/>"
				+ "<package id=\"71\" fee=\"0\"/></content>"
				+ "<content id=\"8\" name=\"Other\"/></contents></R>");

		assertEquals(25, list.getTotal());
		assertEquals(2, list.getCount());
		Content first = list.getContents().get(0);
		assertEquals(7, first.getId());
		assertEquals("?action=contentCover&t=0&id=7", first.getCover());
		assertEquals(2, first.getPackages().size());
		assertEquals("?action=download&id=70", first.getPackages().get(0).getUrl());
		assertEquals(1.5f, first.getPackages().get(0).getFee(), 0.0001f);
	}

	@Test
	public void ignoresContentsAtAnotherDepth() throws Exception {
		ContentList list = new ContentList("<R><contents total=\"1\"><group><content id=\"9\"/></group></contents>"
				+ "<content id=\"10\"/></R>");

		assertEquals(0, list.getCount());
	}
}
