package com.bridefen.android.reader.parser;

import com.bridefen.android.reader.model.Book;
import com.bridefen.android.reader.model.Node;
import com.bridefen.android.reader.model.PageDtd;

import org.xml.sax.Attributes;
import org.xml.sax.helpers.DefaultHandler;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.SAXParserFactory;

/**
 * Reads a book's content.opf into a {@link Book}, and a page layout XML into a {@link PageDtd}
 * through {@link PageLayoutHandler}.
 *
 * content.opf:
 * <pre>
 * &lt;package&gt;
 *   &lt;metadata&gt;&lt;display width=".." height=".." dpi=".." orientation="vertical|horizontal"/&gt;&lt;/metadata&gt;
 *   &lt;manifest&gt;&lt;item id=".." path="page.xml" type="media type"&gt;(child items)&lt;/item&gt;&lt;/manifest&gt;
 *   &lt;spine&gt;&lt;itemref idref=".."/&gt;&lt;/spine&gt;
 *   &lt;navMap&gt;&lt;navPoint id=".." label=".." path=".." type=".." url=".." description=".." expanded="true"&gt;(child navPoints)&lt;/navPoint&gt;&lt;/navMap&gt;
 * &lt;/package&gt;
 * </pre>
 * (see {@link Node} for what each attribute means). A file that cannot be read or parsed gives
 * null.
 */
public class OpfParser {

	public Book parse(InputStream in) {
		OpfHandler handler = new OpfHandler();
		return read(in, handler) ? handler.book : null;
	}

	/**
	 * A file that cannot be opened gives null; the stream is closed whether parsing succeeds or
	 * not.
	 */
	public Book parse(File file) {
		try {
			InputStream in = new FileInputStream(file);
			try {
				return parse(in);
			} finally {
				in.close();
			}
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		}
	}

	/**
	 * Adds the elements of a layout XML to page (a new page when null) and returns it; a stream
	 * that cannot be parsed leaves what was read so far.
	 */
	public PageDtd parse(InputStream in, PageDtd page) {
		PageLayoutHandler handler = new PageLayoutHandler();
		handler.page = page;
		read(in, handler);
		return handler.page;
	}

	/**
	 * If the file cannot be opened, the page passed in comes back as it was, which may be null.
	 */
	public PageDtd parse(File file, PageDtd page) {
		try {
			InputStream in = new FileInputStream(file);
			try {
				return parse(in, page);
			} finally {
				in.close();
			}
		} catch (IOException e) {
			e.printStackTrace();
			return page;
		}
	}

	/** the layout XML at this file path */
	public PageDtd parse(String path, PageDtd page) {
		return parse(new File(path), page);
	}

	/**
	 * Namespace-aware, so the handlers get local names at both start and end tags.
	 */
	private boolean read(InputStream in, DefaultHandler handler) {
		// Any failure (I/O, malformed XML, a non-numeric number) is printed and reported as false,
		// so parse(InputStream) drops the half-filled Book.
		try {
			SAXParserFactory factory = SAXParserFactory.newInstance();
			factory.setNamespaceAware(true);
			factory.newSAXParser().parse(in, handler);
			return true;
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
	}

	private static class OpfHandler extends DefaultHandler {

		Book book = new Book();

		/** the open item or navPoint elements, innermost last */
		List<Node> open = new ArrayList<Node>();

		@Override
		public void startElement(String uri, String localName, String qName, Attributes atts) {
			// A non-numeric width, height or dpi throws out of number and makes the whole parse
			// fail.
			if (localName.equals("display")) {
				Book.DisplayInfo info = new Book.DisplayInfo();
				info.setWidth(number(atts.getValue("width")));
				info.setHeight(number(atts.getValue("height")));
				info.setDpi(number(atts.getValue("dpi")));
				info.setOrientation(atts.getValue("orientation"));
				book.setDisplayInfo(info);
			} else if (localName.equals("itemref")) {
				// Spine entries keep document order; an itemref without idref adds null.
				book.getStringListHolder().getStrings().add(atts.getValue("idref"));
			} else if (localName.equals("item") || localName.equals("navPoint")) {
				Node node = new Node();
				node.setId(atts.getValue("id"));
				node.setPath(atts.getValue("path"));
				node.setType(atts.getValue("type"));
				node.setLabel(atts.getValue("label"));
				node.setUrl(atts.getValue("url"));
				node.setDescription(atts.getValue("description"));
				// A missing expanded, or any value but "true" ignoring case, reads as false.
				node.setExpanded(Boolean.parseBoolean(atts.getValue("expanded")));
				// An item or navPoint inside another open one becomes its child, whatever its own
				// tag; only top-level ones go to the manifest or the navMap.
				if (!open.isEmpty()) {
					open.get(open.size() - 1).getChildren().add(node);
				} else if (localName.equals("item")) {
					book.getManifest().getNodes().add(node);
				} else {
					book.getNavMap().getNodes().add(node);
				}
				// Pushed even at top level so its own children find it as their parent.
				open.add(node);
			}
		}

		/** 0 for a value left out */
		private static int number(String value) {
			return value == null ? 0 : Integer.parseInt(value);
		}

		@Override
		public void endElement(String uri, String localName, String qName) {
			if (localName.equals("item") || localName.equals("navPoint")) {
				// Item and navPoint tags nest, so the last node pushed is the one this end tag
				// closes.
				open.remove(open.size() - 1);
			}
		}
	}
}
