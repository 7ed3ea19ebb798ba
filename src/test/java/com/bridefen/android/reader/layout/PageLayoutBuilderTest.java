/*
 * Tests a page-layout builder over the book parsed from the bundled assets' content.opf. builder()
 * turns the book's nav map into top-level pages with child pages, the way a loader does, and the
 * tests then ask the builder to find and load pages by id, by node, or by layout file name. The
 * first test reads straight from the asset folder; the next two read a temp-folder copy of four
 * layouts and one image, the last of them AES-encrypted with a resource key and read back both
 * through the builder and through AssetStore. The last two tests check tab-group rules on
 * hand-built Interaction sections.
 */
package com.bridefen.android.reader.layout;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.bridefen.android.crypto.AssetStore;
import com.bridefen.android.crypto.SecretUtil;
import com.bridefen.android.pad.test.R;
import com.bridefen.android.reader.model.Book;
import com.bridefen.android.reader.model.Interaction;
import com.bridefen.android.reader.model.LoadOptions;
import com.bridefen.android.reader.model.Node;
import com.bridefen.android.reader.model.PageDtd;
import com.bridefen.android.reader.model.Section;
import com.bridefen.android.reader.parser.OpfParser;
import com.bridefen.android.reader.view.AbsoluteLayout;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * PageLayoutBuilder over the bundled book, set up the way ReaderManager.loadBook sets it up.
 */
@RunWith(RobolectricTestRunner.class)
public class PageLayoutBuilderTest {

	/**
	 * JUnit makes this folder fresh for each test and deletes it afterwards, so copyBook's fixed
	 * "book" name does not clash between tests.
	 */
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	private Context context;

	private Book book;

	@Before
	public void readBook() throws Exception {
		context = RuntimeEnvironment.getApplication();
		// The book is parsed again before each test, so every test starts from a freshly built
		// Book.
		book = new OpfParser().parse(context.getAssets().open("default/content.opf"));
	}

	/** a page for each nav node and its children, as ReaderManager.loadBook makes them */
	private PageLayoutBuilder builder(String basePath, int sourceType, int loadMode, String key) {
		List<PageDtd> pages = new ArrayList<PageDtd>();
		// Only nav-map nodes become list entries; their children are attached to the parent page,
		// so a child screen such as story2 can only be reached through its parent.
		for (Node node : book.getNavMap().getNodes()) {
			PageDtd page = pageOf(node);
			for (Node child : node.getChildren()) {
				page.addChild(pageOf(child));
			}
			pages.add(page);
		}
		PageLayoutBuilder builder = new PageLayoutBuilder();
		builder.setCacheDir(key);
		builder.setLoadMode(loadMode);
		builder.setSourceType(sourceType);
		builder.setBasePath(basePath);
		builder.setBook(book);
		builder.setCatalog(book.getCatalog());
		builder.setPages(pages);
		return builder;
	}

	private PageDtd pageOf(Node node) {
		PageDtd page = new PageDtd();
		page.setStatus(0);
		page.setNodeId(node.getId());
		page.setIndexPath(node.getPath());
		// findPage matches on this id, so lookups such as "story" or "notes" name nav labels.
		page.setPageId(node.getLabel());
		return page;
	}

	@Test
	public void findsAPageByIdAndLoadsItOnce() {
		// Source type 0 with the asset-relative base "default/", load mode 0 and no key is the
		// plain bundled book.
		PageLayoutBuilder builder = builder("default/", 0, 0, null);

		PageDtd story = builder.findPage(context, "story");
		assertEquals("story.xml", story.getXmlName());
		assertEquals("media/clip.mp4", story.getMediaList().get(0).getFileName());
		// found again, not parsed again
		assertSame(story, builder.findPage(context, "story"));
		// After the second lookup the media list still holds one entry, so the page was not parsed
		// again and its media were not added twice.
		assertEquals(1, story.getMediaList().size());

		// a child screen is found through its parent, and knows which screen it is
		PageDtd second = builder.findPage(context, "story2");
		assertEquals(1, second.getChildPageIndex());
		assertEquals(2, second.getInteractions().get(0).getSections().size());

		assertEquals("Application/x-BrideFen-Hidden", builder.findPage(context, "notes").getType());
		assertNull(builder.findPage(context, "missing"));
	}

	@Test
	public void theOnlineLoaderFindsPagesByNodeAndLayoutFile() throws Exception {
		File dir = copyBook(null);
		// Source type 1 with a filesystem folder; the base path keeps a trailing slash, as
		// "default/" does.
		PageLayoutBuilder builder = builder(dir.getPath() + "/", 1, 0, null);
		// a layout file not downloaded yet leaves the page to be loaded later
		new File(dir, "notes.xml").delete();
		// The layout file was deleted just before this lookup, so notes comes back as a page with
		// no panels instead of null.
		PageDtd notes = builder.findPage(context, "notes");
		assertTrue(notes.getPanels().isEmpty());

		// The layout file name resolves to the same PageDtd object, and after the file is copied
		// in, loadNode fills that object rather than making a new one.
		assertSame(notes, builder.findNodeByXml(book, "notes.xml"));
		copy("notes.xml", new File(dir, "notes.xml"), null);
		assertSame(notes, builder.loadNode(book, "notes"));
		assertEquals("hiddenPage", notes.getPanels().get(0).getType());
	}

	@Test
	public void readsAnEncryptedBookWithItsKey() throws Exception {
		// The same resource string encrypts the copies and is passed to the builder and to
		// AssetStore.
		String key = context.getString(R.string.book_key);
		File dir = copyBook(key);
		PageLayoutBuilder builder = builder(dir.getPath() + "/", 1, 1, key);

		PageDtd cover = builder.findPage(context, "cover");
		assertEquals("120e4a475250", cover.getStyle().getGroup().getId());
		assertEquals("story.xml", cover.getFrames().get(0).getPanels().get(0).getFileName());

		byte[] image = read(context.getAssets().open("default/images/title.png"));
		assertArrayEquals(image, AssetStore.readBytes(context, 1, key, dir + "/images/title.png"));
		File out = new File(folder.getRoot(), "out/title.png");
		AssetStore.extractToFile(context, 1, key, dir + "/images/title.png", out.getPath());
		assertArrayEquals(image, read(new java.io.FileInputStream(out)));
		// another key does not decrypt it
		assertNull(AssetStore.readBytes(context, 1, "another-key-0000", dir + "/images/title.png"));
	}

	/** the bundled book's layouts and title image in a folder, encrypted with key when given */
	private File copyBook(String key) throws Exception {
		File dir = folder.newFolder("book");
		new File(dir, "images").mkdirs();
		// Only these four layouts and one image are copied, so a page needing any other file
		// cannot load from this copy.
		for (String name : new String[] {"cover.xml", "story.xml", "story2.xml", "notes.xml", "images/title.png"}) {
			copy(name, new File(dir, name), key);
		}
		return dir;
	}

	private void copy(String name, File to, String key) throws Exception {
		byte[] data = read(context.getAssets().open("default/" + name));
		if (key != null) {
			// With "AES" alone the provider picks the mode and padding. The key bytes come from
			// padKey in the platform charset; with a null key the bytes are copied unchanged.
			Cipher cipher = Cipher.getInstance("AES");
			cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(SecretUtil.padKey(key).getBytes(), "AES"));
			data = cipher.doFinal(data);
		}
		FileOutputStream out = new FileOutputStream(to);
		out.write(data);
		out.close();
	}

	@Test
	public void aGroupNamingOnlyOneOfItsButtonImagesIsChecked() {
		Interaction tabs = new Interaction();
		Section section = new Section();
		section.setName("images/tab_on.png");
		tabs.addSection(section);
		// A single section with a name is not an empty entry; neither is one with no name and an
		// empty alias.
		assertFalse(PageValidator.hasEmptyEntries(tabs));
		section.setName(null);
		section.setAlias("");
		assertFalse(PageValidator.hasEmptyEntries(tabs));
	}

	@Test
	public void aTabAfterAGroupWithoutButtonImagesSwitchesToItsOwnGroup() {
		Interaction tabs = new Interaction();
		// The first section has no button images, which is the case where the second tab has to
		// switch to its own group.
		tabs.addSection(new Section());
		Section second = new Section();
		second.setAlias("images/tab_off.png");
		second.setName("images/tab_on.png");
		second.setWidth(80);
		second.setHeight(40);
		tabs.addSection(second);
		AbsoluteLayout page = new AbsoluteLayout(context);

		MultiItemLayout layout = new MultiItemLayout(tabs);
		assertTrue(layout.render(context, page, builder("default/", 0, 0, null), new LoadOptions()));
		// the two groups' layers and the second group's button
		assertEquals(3, page.getChildCount());
		// Child 2 is the second group's button; clicking it makes that section the current group.
		page.getChildAt(2).performClick();
		assertSame(second, layout.getGroupData());
	}

	private static byte[] read(InputStream in) throws Exception {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buffer = new byte[4096];
		int n;
		// read returns -1 at end of stream, which ends the loop; with a 4096-byte buffer it does
		// not return 0 before then.
		while ((n = in.read(buffer)) > 0) {
			out.write(buffer, 0, n);
		}
		in.close();
		return out.toByteArray();
	}
}
