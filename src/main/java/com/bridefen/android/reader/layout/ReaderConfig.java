package com.bridefen.android.reader.layout;

import com.bridefen.android.models.Channel;
import com.bridefen.android.models.ChannelList;
import com.bridefen.android.models.NewsItem;
import com.bridefen.android.reader.model.Book;
import com.bridefen.android.vcpaper.ArticleIndex;

import java.util.List;

/**
 * The per-book settings every layout item renders with. The book's folder name (chapter id) is
 * also the id of its title page, which the catalogue button opens when the book has one.
 */
public class ReaderConfig extends ReaderLayout {

	private String chapterId;

	private ChannelList bookModel;

	public void setChapterId(String chapterId) {
		this.chapterId = chapterId;
	}

	public String getTitleKey() {
		return chapterId;
	}

	public Book getChapterInfo() {
		return getBook();
	}

	/** the news channel list of the open paper (PaperReader), or null for a book */
	public void setBookModel(ChannelList bookModel) {
		this.bookModel = bookModel;
	}

	public ChannelList getChannelData() {
		return bookModel;
	}

	/** the paper's channel of this name, or null */
	public Channel findChannel(String name) {
		return bookModel == null ? null : ArticleIndex.findChannel(bookModel.getChannels(), name);
	}

	/** the news at this index of the named channel's loaded news, or null */
	public NewsItem findChannelItem(int index, String name) {
		Channel channel = findChannel(name);
		if (channel == null || channel.getMeta() == null || channel.getMeta().getNews() == null || index < 0)
			return null;
		List<NewsItem> news = channel.getMeta().getNews();
		return index < news.size() ? news.get(index) : null;
	}
}
