package com.bridefen.android.reader.model;

import com.bridefen.android.vcpaper.model.MenuBar;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * One page of a book: what its nav node says (set by ReaderManager) and, once its layout XML is
 * parsed (status 1), the elements PageLayoutHandler added. Each list is read under the name the
 * reader gives it (placeholders as links, elements groups as interactions, texts as the image
 * list, rich texts as texts, videos as the media list).
 */
public class PageDtd implements Serializable {

	private static final long serialVersionUID = 1L;

	private int status;

	private String nodeId;

	private String pageId;

	/** the page kind from the nav node, "Application/x-BrideFen-Hidden" for an overlay page */
	private String indexPath;

	/** the nav node's type: the page title, or the descriptor of its e-paper block */
	private String coverPath;

	/** the thumbnail url */
	private String url;

	private String description;

	private String code;

	/** listed in the contents */
	private boolean expanded;

	/** the layout XML file, relative to the book folder */
	private String xmlName;

	/** the layout has been downloaded and parsed (always so for a local book) */
	private boolean generated;

	private int level;

	private boolean child;

	/**
	 * Written only by the parent's addChild, so it stays 0 for a page never added as a child.
	 */
	private int childPageIndex;

	/**
	 * addChild does not set this, so a caller linking a child must call setParent as well.
	 */
	private PageDtd parent;

	/** null while the page has no child screens (Reader checks for null) */
	private List<PageDtd> children;

	private MenuBar menuBar;

	private Background style;

	private Audio template;

	/**
	 * Every element list starts empty and has no setter. The add methods append in call order and
	 * the getters return the live lists.
	 */
	private List<String> keywords = new ArrayList<String>();

	private List<AudioItemData> segments = new ArrayList<AudioItemData>();

	private List<BookInfo> panels = new ArrayList<BookInfo>();

	private List<Frame> frames = new ArrayList<Frame>();

	private List<ImageItem> images = new ArrayList<ImageItem>();

	private List<ImageContent> texts = new ArrayList<ImageContent>();

	private List<MediaElement> media = new ArrayList<MediaElement>();

	private List<CheckGroup> checkGroups = new ArrayList<CheckGroup>();

	private List<ActionInfo> headers = new ArrayList<ActionInfo>();

	private List<Interaction> interactions = new ArrayList<Interaction>();

	private List<Region> regions = new ArrayList<Region>();

	private List<AdPlaceholder> links = new ArrayList<AdPlaceholder>();

	public int getStatus() {
		return status;
	}

	/**
	 * Status starts at 0, and 1 marks the layout as parsed.
	 */
	public void setStatus(int status) {
		this.status = status;
	}

	/**
	 * Returns nodeId, set by setNodeId. It is a different field from getPageId.
	 */
	public String getId() {
		return nodeId;
	}

	public void setNodeId(String nodeId) {
		this.nodeId = nodeId;
	}

	public String getPageId() {
		return pageId;
	}

	public void setPageId(String pageId) {
		this.pageId = pageId;
	}

	public String getIndexPath() {
		return indexPath;
	}

	public void setIndexPath(String indexPath) {
		this.indexPath = indexPath;
	}

	/**
	 * The same value as getIndexPath.
	 */
	public String getType() {
		return indexPath;
	}

	public String getCoverPath() {
		return coverPath;
	}

	/** the page title, as the e-paper's column name */
	public String getColumnName() {
		return coverPath;
	}

	public void setCoverPath(String coverPath) {
		this.coverPath = coverPath;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	/**
	 * getName and getImagePath both return the thumbnail url set by setUrl.
	 */
	public String getName() {
		return url;
	}

	public String getImagePath() {
		return url;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public String getCode() {
		return code;
	}

	public void setCode(String code) {
		this.code = code;
	}

	/**
	 * Returns the contents flag, not whether the layout is parsed. For that, use getStatus or
	 * isGenerated.
	 */
	public boolean isLoaded() {
		return expanded;
	}

	public void setExpanded(boolean expanded) {
		this.expanded = expanded;
	}

	public String getXmlName() {
		return xmlName;
	}

	public String getHiddenPath() {
		return xmlName;
	}

	/**
	 * This is the only writer of xmlName, so getXmlName and getHiddenPath always agree.
	 */
	public void setHiddenPath(String xmlName) {
		this.xmlName = xmlName;
	}

	public boolean isGenerated() {
		return generated;
	}

	/**
	 * The same flag as isGenerated.
	 */
	public boolean isReadOnly() {
		return generated;
	}

	public void setGenerated(boolean generated) {
		this.generated = generated;
	}

	public int getLevel() {
		return level;
	}

	public void setLevel(int level) {
		this.level = level;
	}

	public void setChild(boolean child) {
		this.child = child;
	}

	/** the screen of a child page below its parent's first screen (1, 2, ...), 0 for a top page */
	public int getChildPageIndex() {
		return childPageIndex;
	}

	public PageDtd getParent() {
		return parent;
	}

	public void setParent(PageDtd parent) {
		this.parent = parent;
	}

	/**
	 * The list is made on the first child, so getChildren stays null until then. The index is the
	 * size after adding: the first child gets 1, the second 2. Adding one page twice leaves it the
	 * later index. The child's parent and child flag are not set here.
	 */
	public void addChild(PageDtd page) {
		if (children == null)
			children = new ArrayList<PageDtd>();
		children.add(page);
		page.childPageIndex = children.size();
	}

	public List<PageDtd> getChildren() {
		return children;
	}

	/**
	 * This replaces any earlier menu bar rather than adding one, and getBinding returns the last
	 * one set.
	 */
	public void addMenuBar(MenuBar menuBar) {
		this.menuBar = menuBar;
	}

	public MenuBar getBinding() {
		return menuBar;
	}

	/**
	 * The page background, null until setStyle.
	 */
	public Background getStyle() {
		return style;
	}

	public void setStyle(Background style) {
		this.style = style;
	}

	/**
	 * The page's background sound, null until setTemplate.
	 */
	public Audio getTemplate() {
		return template;
	}

	public void setTemplate(Audio template) {
		this.template = template;
	}

	/**
	 * records a resource file the page uses, once; elements without one give null, which is
	 * skipped
	 */
	public void addKeyword(String keyword) {
		// contains is a linear scan, so each add costs the list's length. Empty strings are
		// skipped as well as null.
		if (keyword != null && keyword.length() > 0 && !keywords.contains(keyword)) {
			keywords.add(keyword);
		}
	}

	public List<String> getKeywords() {
		return keywords;
	}

	public void addSegment(AudioItemData segment) {
		segments.add(segment);
	}

	public List<AudioItemData> getSegments() {
		return segments;
	}

	public void addPanel(BookInfo panel) {
		panels.add(panel);
	}

	public List<BookInfo> getPanels() {
		return panels;
	}

	public void addFrame(Frame frame) {
		frames.add(frame);
	}

	public List<Frame> getFrames() {
		return frames;
	}

	public void addImage(ImageItem image) {
		images.add(image);
	}

	public List<ImageItem> getImageList() {
		return images;
	}

	public void addText(ImageContent text) {
		texts.add(text);
	}

	public List<ImageContent> getTexts() {
		return texts;
	}

	public void addMedia(MediaElement element) {
		media.add(element);
	}

	public List<MediaElement> getMediaList() {
		return media;
	}

	public void addCheckGroup(CheckGroup group) {
		checkGroups.add(group);
	}

	public void addHeader(ActionInfo header) {
		headers.add(header);
	}

	public List<ActionInfo> getHeaders() {
		return headers;
	}

	public void addInteraction(Interaction interaction) {
		interactions.add(interaction);
	}

	public List<Interaction> getInteractions() {
		return interactions;
	}

	public void addRegion(Region region) {
		regions.add(region);
	}

	public List<Region> getRegions() {
		return regions;
	}

	public void addAdPlaceholder(AdPlaceholder placeholder) {
		links.add(placeholder);
	}

	public List<AdPlaceholder> getLinks() {
		return links;
	}
}
