/*
 * Builds, for one page, a list of column titles taken from the page's image sources and from the
 * images in every section of its interactions, with duplicates dropped. The list is memoized in a
 * static map keyed by page id, so later calls for that page return the same list object. A second
 * static map holds a per-page boolean flag, and clearAll empties both maps together. findChannel
 * is a separate lookup over a channel list by name.
 */
package com.bridefen.android.vcpaper;

import com.bridefen.android.models.Channel;
import com.bridefen.android.reader.model.ImageItem;
import com.bridefen.android.reader.model.Interaction;
import com.bridefen.android.reader.model.PageDtd;
import com.bridefen.android.reader.model.Section;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 主要作用是处理报纸主界面的文章标题的提取。
 * 
 */
public class ArticleIndex {

	/**
	 * Titles collected by this instance; this same list object is what gets stored in newsCache.
	 */
	private ArrayList<String> titles = new ArrayList<String>();
	public static HashMap<String, ArrayList<String>> newsCache = new HashMap<String, ArrayList<String>>();
	public static HashMap<String, Boolean> flagCache = new HashMap<String, Boolean>();

	public ArticleIndex() {

	}

	/**
	 * 从报纸配置中获取文章标题索引
	 * 
	 * @param page
	 *            PageDTD对象
	 * @return 标题列表
	 */
	public ArrayList<String> getTitles(PageDtd page) {
		if (page == null)
			return null;
		String pageId = page.getPageId();
		// 读取标题地图
		if (newsCache.containsKey(pageId)) {
			return newsCache.get(pageId);
		}
		// 解析标题地图
		// 冲配置中获取,读取图片列表
		List<ImageItem> images = page.getImageList();
		// Top-level images are scanned before interaction sections, so their titles come first in
		// the list.
		if (images != null && images.size() > 0)
			collectTitles(pageId, images);

		// 获取互动列表
		List<Interaction> interactions = page.getInteractions();
		if (interactions != null && interactions.size() > 0) {
			int s = interactions.size();
			for (int i = 0; i < s; i++) {
				Interaction action = interactions.get(i);
				if (action != null && action.getSections() != null) {
					List<Section> sections = action.getSections();
					int ss = sections.size();
					for (int j = 0; j < ss; j++) {
						Section section = sections.get(j);
						if (section != null && section.getImages() != null) {
							collectTitles(pageId, section.getImages());
						}
					}
				}

			}
		}

		newsCache.put(pageId, titles);
		return titles;
	}

	/**
	 * 筛选标题
	 * 
	 * @param pid
	 * @param images
	 */
	private void collectTitles(String pid, List<ImageItem> images) {
		int length = images.size();
		for (int i = 0; i < length; i++) {
			ImageItem image = images.get(i);
			// Only sources of the form "<栏目...#title>..." yield a title: splitting on ">" keeps
			// the opening tag, and the text after its first "#" is the title, e.g. "<栏目#要闻>x"
			// gives "要闻"; a tag without "#" is skipped.
			String actKey = image.getSource().trim();
			if (actKey.startsWith("<栏目")) {
				String[] sources = actKey.split(">");
				String tag = "#";
				int index = sources[0].indexOf(tag);
				if (index == -1) {
					continue;
				}
				String title = sources[0].substring(index + 1, sources[0].length());
				addTitle(pid, title);
			}
		}
	}

	/**
	 * 添加到列表
	 * 
	 * @param title
	 */
	private void addTitle(String pageId, String title) {

		// A title already present is not added again, so first-seen order is kept.
		if (!titles.contains(title)) {
			titles.add(title);
		}

	}

	public static boolean isFlagged(String pageId) {
		// Returns false when the page was never flagged; setFlag only ever stores true.
		return flagCache.containsKey(pageId) && flagCache.get(pageId).booleanValue();
	}

	public static void setFlag(String pageId) {
		flagCache.put(pageId, true);
	}

	public static Channel findChannel(List<Channel> channels, String channelName) {
		if (channels == null || channels.size() == 0)
			return null;
		int s = channels.size();
		for (int i = 0; i < s; i++) {
			Channel temp = channels.get(i);
			// The first channel whose name equals channelName wins; null entries and unnamed
			// channels are skipped, and a null channelName matches nothing.
			if (temp != null && temp.getName() != null && temp.getName().equals(channelName))
				return channels.get(i);
		}
		return null;
	}

	public static void clearAll() {
		newsCache.clear();
		flagCache.clear();
	}
}
