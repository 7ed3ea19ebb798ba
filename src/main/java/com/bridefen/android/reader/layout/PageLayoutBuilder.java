package com.bridefen.android.reader.layout;

import com.bridefen.android.reader.mainfile.CommonApplication;
import com.bridefen.android.reader.model.Book;
import com.bridefen.android.reader.model.Node;
import com.bridefen.android.reader.model.PageDtd;

/**
 * The Reader's layout object for the open book; the online loader has it load a page once its
 * layout XML has arrived.
 */
public class PageLayoutBuilder extends ReaderConfig {
	/** the page of this nav node id, its layout parsed if it was not yet */
	public PageDtd loadNode(Book book, String id) {
		PageDtd page = find(id, true);
		if (page != null) {
			load(CommonApplication.context, book, page);
		}
		return page;
	}

	/** the page whose layout XML is this file of the book's manifest, or null */
	public PageDtd findNodeByXml(Book book, String xml) {
		Node item = findNode(book.getManifest().getNodes(), xml, true);
		return item == null ? null : find(item.getId(), true);
	}
}
