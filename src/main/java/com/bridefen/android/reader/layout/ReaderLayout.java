package com.bridefen.android.reader.layout;

import android.content.Context;

import com.bridefen.android.crypto.AssetStore;
import com.bridefen.android.reader.model.Book;
import com.bridefen.android.reader.model.ContentItem;
import com.bridefen.android.reader.model.Node;
import com.bridefen.android.reader.model.PageDtd;
import com.bridefen.android.reader.model.PageItem;
import com.bridefen.android.reader.model.StringListHolder;
import com.bridefen.android.reader.parser.OpfParser;
import com.bridefen.android.vcpaper.data.ChannelInfo;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * The loaded book as ReaderManager lays it out: its pages, catalog, contents and thumbnails, and
 * the display geometry. ReaderManager keeps the display offsets in orientation (x) and view mode
 * (y), the screen width in font size and the screen height in column count.
 */
public class ReaderLayout extends LayoutConfig {

	private Book book;

	private StringListHolder catalog;

	private List<PageDtd> pages = new ArrayList<PageDtd>();

	private List<ContentItem> contentItems;

	private ArrayList<ArrayList<PageItem>> elements;

	private List<ChannelInfo> pageBlocks;

	private List<ChannelInfo> linkedPages;

	private int orientation;

	private int viewMode;

	private int pageWidth;

	private int pageHeight;

	private int columnCount;

	private int fontSize;

	public Book getBook() {
		return book;
	}

	public void setBook(Book book) {
		this.book = book;
	}

	public StringListHolder getCatalog() {
		return catalog;
	}

	public void setCatalog(StringListHolder catalog) {
		this.catalog = catalog;
	}

	public void setPages(List<PageDtd> pages) {
		this.pages = pages;
	}

	public List<ContentItem> getContentItems() {
		return contentItems;
	}

	public void setContentItems(List<ContentItem> contentItems) {
		this.contentItems = contentItems;
	}

	public ArrayList<ArrayList<PageItem>> getElements() {
		return elements;
	}

	public void setElements(ArrayList<ArrayList<PageItem>> elements) {
		this.elements = elements;
	}

	public void setPageBlocks(List<ChannelInfo> pageBlocks) {
		this.pageBlocks = pageBlocks;
	}

	public List<ChannelInfo> getLinkedPages() {
		return linkedPages;
	}

	public void setLinkedPages(List<ChannelInfo> linkedPages) {
		this.linkedPages = linkedPages;
	}

	public int getOrientation() {
		return orientation;
	}

	public void setOrientation(int orientation) {
		this.orientation = orientation;
	}

	public int getViewMode() {
		return viewMode;
	}

	public void setViewMode(int viewMode) {
		this.viewMode = viewMode;
	}

	public int getPageWidth() {
		return pageWidth;
	}

	public void setPageWidth(int pageWidth) {
		this.pageWidth = pageWidth;
	}

	public int getPageHeight() {
		return pageHeight;
	}

	public void setPageHeight(int pageHeight) {
		this.pageHeight = pageHeight;
	}

	public int getColumnCount() {
		return columnCount;
	}

	public void setColumnCount(int columnCount) {
		this.columnCount = columnCount;
	}

	public int getFontSize() {
		return fontSize;
	}

	public void setFontSize(int fontSize) {
		this.fontSize = fontSize;
	}

	/**
	 * The page (or child page) with this page id, its layout XML parsed on first use; null when
	 * the book has no such page.
	 */
	public PageDtd findPage(Context context, String pageId) {
		PageDtd page = find(pageId, false);
		if (page != null) {
			load(context, book, page);
		}
		return page;
	}

	/** the page or child page whose page id (or, with byNode, nav node id) is this one */
	protected PageDtd find(String id, boolean byNode) {
		for (PageDtd page : pages) {
			if (id.equals(byNode ? page.getId() : page.getPageId())) {
				return page;
			}
			if (page.getChildren() == null)
				continue;
			for (PageDtd child : page.getChildren()) {
				if (id.equals(byNode ? child.getId() : child.getPageId())) {
					return child;
				}
			}
		}
		return null;
	}

	/**
	 * Parses the page's layout XML (the manifest item of its nav node id, under the base path) if
	 * that has not been done; the encrypted book's files go through AssetStore. A layout file not
	 * there yet (an online book still downloading) is tried again next time.
	 */
	protected void load(Context context, Book book, PageDtd page) {
		if (page.getStatus() == 1) {
			return;
		}
		Node item = findNode(book.getManifest().getNodes(), page.getId(), false);
		if (item == null) {
			return;
		}
		page.setHiddenPath(item.getPath());
		String path = getBasePath() + item.getPath();
		try {
			if (getSourceType() == 1 && !new File(path).exists()) {
				return;
			}
			InputStream in = AssetStore.openBookFile(context, this, path);
			if (in != null) {
				new OpfParser().parse(in, page);
				page.setStatus(1);
				in.close();
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/** the node (or child node) with this id, or with byPath this path */
	protected static Node findNode(List<Node> nodes, String key, boolean byPath) {
		for (Node node : nodes) {
			if (key.equals(byPath ? node.getPath() : node.getId())) {
				return node;
			}
			Node child = findNode(node.getChildren(), key, byPath);
			if (child != null) {
				return child;
			}
		}
		return null;
	}
}
