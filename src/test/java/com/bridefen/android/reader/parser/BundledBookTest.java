/*
 * Parses the bundled sample book from the app's assets and checks what the parsers build from it.
 * The package file content.opf becomes a Book with page order, display size, navigation tree and
 * manifest. Each page layout file becomes a PageDtd through the two-argument parse, covering
 * frames, panels, media, groups, image series, ad links and the list of resource files it names.
 * Two inline XML strings cover a malformed package and a page with two ad placeholders.
 */
package com.bridefen.android.reader.parser;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;


import com.bridefen.android.reader.model.Book;
import com.bridefen.android.reader.model.BookInfo;
import com.bridefen.android.reader.model.Frame;
import com.bridefen.android.reader.model.Interaction;
import com.bridefen.android.reader.model.MediaElement;
import com.bridefen.android.reader.model.Node;
import com.bridefen.android.reader.model.PageDtd;
import com.bridefen.android.reader.model.Region;
import com.bridefen.android.reader.model.Section;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.util.Arrays;

/**
 * The bundled book in assets/default/ read through OpfParser and PageLayoutHandler.
 */
@RunWith(RobolectricTestRunner.class)
public class BundledBookTest {

	/**
	 * Opens a file under default/ in the assets Robolectric serves for the app; the stream goes
	 * straight to the parser that asks for it.
	 */
	private InputStream asset(String name) throws Exception {
		return RuntimeEnvironment.getApplication().getAssets().open("default/" + name);
	}

	/**
	 * A fresh PageDtd goes into the two-argument parse, and the filled page it returns is what
	 * each page test reads back.
	 */
	private PageDtd page(String name) throws Exception {
		return new OpfParser().parse(asset(name), new PageDtd());
	}

	@Test
	public void readsTheBookOrderNavigationAndDisplay() throws Exception {
		Book book = new OpfParser().parse(asset("content.opf"));

		// The catalog gives the page order as ids, the same three pages the navigation nodes below
		// name: cover, story, notes.
		assertEquals(Arrays.asList("cover", "story", "notes"), book.getCatalog().getPageIds());
		assertEquals(480, book.getDisplayInfo().getWidth());
		assertEquals(800, book.getDisplayInfo().getHeight());
		assertEquals(160, book.getDisplayInfo().getDpi());
		assertEquals("vertical", book.getDisplayInfo().getOrientation());

		// Only top-level nodes count: story2 hangs under story as a child, so the list holds
		// three, not four.
		assertEquals(3, book.getNavMap().getNodes().size());
		Node story = book.getNavMap().getNodes().get(1);
		assertEquals("story", story.getLabel());
		assertEquals("故事", story.getType());
		assertEquals("images/story_bg.png", story.getUrl());
		assertTrue(story.isExpanded());
		assertEquals(1, story.getChildren().size());
		assertEquals("story2", story.getChildren().get(0).getId());
		Node notes = book.getNavMap().getNodes().get(2);
		// The hidden notes page is told apart by this path value and starts collapsed, unlike
		// story.
		assertEquals("Application/x-BrideFen-Hidden", notes.getPath());
		assertFalse(notes.isExpanded());

		// the manifest gives each page its layout file; an item's children are its extra screens
		Node storyItem = book.getManifest().getNodes().get(1);
		assertEquals("story.xml", storyItem.getPath());
		assertEquals("story2.xml", storyItem.getChildren().get(0).getPath());
	}

	@Test
	public void aBrokenOpfGivesNoBook() {
		// The input stops inside an unclosed manifest, so the XML is malformed and parse yields
		// null instead of a partial Book.
		assertNull(new OpfParser().parse(new ByteArrayInputStream("<package><manifest>".getBytes())));
	}

	@Test
	public void coverPageHoldsItsElementsAndAttachesVcadAndFocus() throws Exception {
		// The first assertions cover the page-level parts: binding height, the background style
		// with its group id, and the template's sound source, type and delay.
		PageDtd cover = page("cover.xml");

		assertEquals(60, cover.getBinding().getHeight());
		assertEquals("images/bg.png", cover.getStyle().getSrc());
		assertEquals(480, cover.getStyle().getWidth());
		assertEquals("120e4a475250", cover.getStyle().getGroup().getId());
		assertEquals("media/silence.wav", cover.getTemplate().getSource());
		assertEquals(1, cover.getTemplate().getType());
		assertEquals(500, cover.getTemplate().getDelay());

		// a focus inside an img belongs to the image, the other one to the page
		Frame title = cover.getFrames().get(0);
		assertEquals(40, title.getLeft());
		assertEquals(80, title.getTop());
		// The title frame's first panel is the jump to story.xml, carrying its type, interactive
		// flag, dot position and repeat count.
		BookInfo jump = title.getPanels().get(0);
		assertEquals("story.xml", jump.getFileName());
		assertEquals("page", jump.getType());
		assertTrue(jump.isInteractive());
		assertEquals(420, jump.getDotX());
		assertEquals(3, jump.getRepeatCount());
		// The page itself keeps exactly one panel, the focus outside any img, which leads to
		// notes.xml.
		assertEquals(1, cover.getPanels().size());
		assertEquals("notes.xml", cover.getPanels().get(0).getFileName());

		// Literal text lands in the image list with its font size; the keywords assertion below
		// shows such text stays out of the resource list.
		assertEquals("第一期 · 样书", cover.getImageList().get(0).getSource());
		assertEquals(24, cover.getImageList().get(0).getFontSize());
		assertEquals("catalog", cover.getHeaders().get(0).getName());
		// An ad placeholder becomes a link that carries its ad id and its position.
		assertEquals("ad_cover", cover.getLinks().get(0).getAdId());
		assertEquals(600, cover.getLinks().get(0).getY());

		// every resource file the page names, and no literal text
		assertEquals(Arrays.asList("images/bg.png", "media/silence.wav", "images/title.png", "story.xml",
				"notes.xml", "images/button.png"), cover.getKeywords());
	}

	@Test
	public void storyPageHoldsVideoParamsRichTextAndTouchAudio() throws Exception {
		PageDtd story = page("story.xml");

		// The rich text points at an HTML file, and the video element carries its title, poster,
		// icon, four attributes, file and vcad id.
		assertEquals("text/story.html", story.getTexts().get(0).getSource());
		MediaElement video = story.getMediaList().get(0);
		assertEquals("pause", video.getTitle());
		assertEquals("images/poster.png", video.getCover());
		assertEquals("poster", video.getIcon());
		// Attributes keep document order; index 1 is PlayCount, and its value is kept as the
		// string 1.
		assertEquals(4, video.getAttributes().size());
		assertEquals("PlayCount", video.getAttributes().get(1).getName());
		assertEquals("1", video.getAttributes().get(1).getValue());
		assertEquals("media/clip.mp4", video.getFileName());
		assertEquals("120e4a475253", video.getVcadDtd().getId());
		assertEquals(1, story.getSegments().size());
		// containsAll instead of equals, so extra entries or a different order in the keyword list
		// still pass.
		assertTrue(story.getKeywords().containsAll(Arrays.asList("text/story.html", "images/poster.png",
				"media/clip.mp4", "images/play.png", "images/pause.png")));
	}

	@Test
	public void groupsAndImageSeriesCollectTheirChildren() throws Exception {
		PageDtd page = page("story2.xml");

		// The slip interaction's two groups become its items and sections.
		Interaction slides = page.getInteractions().get(0);
		assertEquals("slip", slides.getType());
		assertEquals(3000, slides.getTimestamp());
		assertTrue(slides.isConsumed());
		assertEquals(2, slides.getItems().size());
		Section first = slides.getSections().get(0);
		// Each section keeps its z-index, its two tab images, its frames and its text images; the
		// first group has no vcad, so its ad material is null.
		assertEquals(1, first.getZIndex());
		assertEquals("images/tab_on.png", first.getName());
		assertEquals("images/tab_off.png", first.getAlias());
		assertEquals("images/photo1.png", first.getFrames().get(0).getSource());
		assertEquals("图一", first.getImages().get(0).getSource());
		assertNull(first.getAdMaterial());
		// the vcad after the second group's img attaches to the group, not to the img
		Section second = slides.getSections().get(1);
		assertEquals("120e4a475252", second.getAdMaterial().getId());
		assertNull(second.getFrames().get(0).getAdMaterial());
		// nothing inside the groups reaches the page itself
		assertTrue(page.getFrames().isEmpty());
		assertNull(page.getTemplate());

		// The image series becomes a region with level -1, three flags and the horizontal alias;
		// its items keep their own source and duration, 300 for the second frame.
		Region series = page.getRegions().get(0);
		assertEquals(-1, series.getLevel());
		assertTrue(series.isScrollable());
		assertTrue(series.isClickable());
		assertFalse(series.isVisible());
		assertEquals("horizontal", series.getAlias());
		assertEquals(2, series.getItems().size());
		assertEquals("images/frame2.png", series.getItems().get(1).getSource());
		assertEquals(300, series.getItems().get(1).getDuration());
	}

	@Test
	public void hiddenPageHasTheCloseButton() throws Exception {
		PageDtd notes = page("notes.xml");

		// The close button on the hidden page is a panel of type hiddenPage, and the note image is
		// the only resource the page names.
		assertEquals("hiddenPage", notes.getPanels().get(0).getType());
		assertEquals(Arrays.asList("images/note.png"), notes.getKeywords());
	}

	@Test
	public void eachAdPlaceholderKeepsItsOwnSlot() throws Exception {
		// Two placeholders in one page check that the second does not overwrite the first: each
		// gets its own link, in document order.
		PageDtd page = new OpfParser().parse(new ByteArrayInputStream(("<page>"
				+ "<dynamic_ad_placeholder key=\"ad_top\" x=\"0\" y=\"0\" width=\"480\" height=\"80\" img_src=\"images/ad.png\"/>"
				+ "<dynamic_ad_placeholder key=\"ad_bottom\" x=\"0\" y=\"720\" width=\"480\" height=\"80\" img_src=\"images/ad.png\"/>"
				+ "</page>").getBytes("UTF-8")), new PageDtd());

		assertEquals("ad_top", page.getLinks().get(0).getAdId());
		assertEquals("ad_bottom", page.getLinks().get(1).getAdId());
	}
}
