/*
 * Keeps process-wide static state for the paper's news lists: row view holders keyed by channel
 * name and position, list views per channel, a queue of thumbnails waiting to load, and the
 * in-memory favorites list. updateNews rewrites one channel's cached rows from its news meta and
 * queues their thumbnails, and renderPendingImages then starts loading every queued image, so
 * updateNews must run first. It also holds text-fitting helpers and favorite add and delete that
 * keep the database and the memory list in step. Java-serialization file read and write let saved
 * channel meta be merged into a fresh channel list. Fields are created lazily, and clearAll
 * empties all four.
 */
package com.bridefen.android.vcpaper;

import android.content.Context;
import android.graphics.Paint;
import android.util.Log;
import android.widget.HeaderViewListAdapter;

import com.bridefen.android.models.Channel;
import com.bridefen.android.models.ChannelList;
import com.bridefen.android.models.NewsItem;
import com.bridefen.android.pad.test.R;
import com.bridefen.android.reader.layout.ReaderConfig;
import com.bridefen.android.reader.mainfile.ReaderManager;
import com.bridefen.android.reader.model.Frame;
import com.bridefen.android.reader.model.LoadOptions;
import com.bridefen.android.reader.view.ImageView;
import com.bridefen.android.reader.view.PaperListView;
import com.bridefen.android.storage.NewsDatabase;
import com.bridefen.android.vcpaper.data.ChannelData;
import com.bridefen.android.vcpaper.menu.PagedAdapter;
import com.bridefen.android.vcpaper.menu.PaperImageItem;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.StreamCorruptedException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * 
 * 这里用于暂存控件，尤其是ListView里的控件和数据
 * 
 */
public class PaperCache {

	/** 按频道名缓存的列表项控件 */
	private static Map<String, Map<Integer, ItemViewHolder>> holdersByChannel;

	/**
	 * Thumbnails queued by updateNews, each carrying its news id and picture URL in view tags,
	 * until renderPendingImages loads them.
	 */
	private static List<ImageView> pendingImages;

	/**
	 * Favorites in memory; saveNews prepends to it so the newest come first, and deleteNews
	 * removes from it.
	 */
	private static List<NewsItem> newsList;

	/**
	 * List views registered by channel name, read by refreshListViews.
	 */
	private static Map<String, PaperListView> listViews;

	public static Map<String, Map<Integer, ItemViewHolder>> getHolders() {
		if (holdersByChannel == null) {
			holdersByChannel = new HashMap<String, Map<Integer, ItemViewHolder>>();
		}
		return holdersByChannel;
	}

	public static void clearAll() {
		if (null != pendingImages) {
			pendingImages.clear();
		}
		if (null != newsList) {
			newsList.clear();
		}
		clearHolders();
	}

	public static void clearHolders() {
		// Each channel's inner map is emptied before the outer map is cleared, so anyone still
		// holding an inner map also sees it empty.
		Iterator<Map.Entry<String, Map<Integer, ItemViewHolder>>> iterator = getHolders().entrySet().iterator();
		while (iterator.hasNext()) {
			iterator.next().getValue().clear();
		}
		// getHolders above has already created the field, so it is non-null here.
		holdersByChannel.clear();
		if (null != listViews) {
			listViews.clear();
		}
	}

	public static void updateNews(Channel channel) {
		// The log call dereferences channel, so channel must be non-null.
		Log.d("PaperTemp-updateNews", channel.getName());
		// 刷新显示的新闻分页上，下面只是替换item位置数据
		if (getHolders().containsKey(channel.getName())) {
			Map<Integer, ItemViewHolder> map = getHolders().get(channel.getName());
			Set<Integer> set = map.keySet();
			Iterator<Integer> iterator = set.iterator();
			while (iterator.hasNext()) {
				// Only positions that have a cached row and fall inside the channel's news list
				// are updated; e.g. with rows cached at 0-9 and 6 news items, rows 6-9 keep their
				// old content.
				Integer key = iterator.next();
				// 在这个匹配的频道内，查找对应的新闻更新
				if (channel.getMeta() != null && channel.getMeta().count > 0
						&& key < channel.getMeta().getNews().size()) {
					NewsItem n = channel.getMeta().getNews().get(key);

					if (n != null) {
						ItemViewHolder holder = map.get(key);
						if (holder.getTitle() != null) {
							// The title view shows the item's description, with its max length
							// kept as an Integer in tag_third; when that is positive and the text
							// longer, truncateText shortens it, otherwise the full text is shown.
							Integer maxTitleLine = (Integer) holder.getTitle()
									.getTag(R.id.tag_third);

							if (maxTitleLine > 0
									&& n.getDescription().length() > maxTitleLine) {
								holder.getTitle()
										.setText(
												truncateText(
														n.getDescription(),
														maxTitleLine));
								
							} else {
								holder.getTitle().setText(n.getDescription());
							}

						}
						if (holder.getDate() != null) {
							// The date is shown as year-month-day.
							SimpleDateFormat sdf = new SimpleDateFormat(
									"yyyy-MM-dd");
							holder.getDate().setText(
									sdf.format(n.getTime()));
						}
						if (holder.getSummary() != null) {
							// The summary view shows the item's name, capped the same way by its
							// own tag_third value.
							Integer maxTextChoose = (Integer) holder
									.getSummary().getTag(R.id.tag_third);
							if (maxTextChoose > 0
									&& n.getName().length() > maxTextChoose) {
								holder.getSummary().setText(
										truncateText(n.getName(), maxTextChoose));
							} else {
								holder.getSummary().setText(n.getName());
							}

						}
						if (holder.getSource() != null) {
							holder.getSource().setText(n.getShortName());
						}
						if (holder.getAuthor() != null) {
							holder.getAuthor().setText(n.getAuthor());
						}
						// 图片下载回调的tag
						if (holder.getThumbnail() != null
								&& n.getPictureUrl() != null) {
							// These two tags carry what renderPendingImages needs: tag_first holds
							// the news id, tag_second the picture URL, turned into a String by
							// appending "".
							holder.getThumbnail().setTag(R.id.tag_first,
									Integer.valueOf(n.getId()));
							holder.getThumbnail().setTag(R.id.tag_second,
									n.getPictureUrl() + "");
							// 把等待加载的图片收集起来，统一渲染。
							addPendingImage(holder.getThumbnail());
						}

					}
				}
			}
		}
	}

	public static void renderPendingImages(Context context,
			ReaderConfig config, LoadOptions loadOptions) {
		if (pendingImages == null)
			return;
		for (ImageView imageView : pendingImages) {
			// Reads back the tags set in updateNews, puts the news id into ChannelData as the
			// position, and hands loading to PaperImageItem with this view attached. The queue is
			// not emptied here; only clearAll empties it, so a later call loads the same views
			// again.
			Integer willLoadImagePosition = (Integer) imageView
					.getTag(R.id.tag_first);
			String src = (String) imageView.getTag(R.id.tag_second);
			Frame frame = new Frame();
			frame.setSource(src);
			ChannelData controlData = new ChannelData();
			controlData.setPosition(willLoadImagePosition.intValue());
			frame.setResource(controlData);
			PaperImageItem imageItem = new PaperImageItem(frame);
			imageItem.setImageView(imageView);
			imageItem.loadImage(context, null, config, loadOptions);/* 读取图片 */
		}
	}

	/**
	 * 取新闻图片 取出列表显示的新闻图片资源
	 */
	public static List<ImageView> getPendingImages() {
		if (pendingImages == null)
			pendingImages = new ArrayList<ImageView>();
		return pendingImages;
	}

	public static void addPendingImage(ImageView image) {
		if (pendingImages == null)
			pendingImages = new ArrayList<ImageView>();
		pendingImages.add(image);
	}

	public static int calcCharsPerLine(float contentTextSize, int rawHeight,
			int rawWidth, float screenScale) {
		// Converts the size to pixels assuming 96 units per inch, size*dpi/96*scale; e.g.
		// 12*240/96*1 = 30 px.
		float textSize = contentTextSize * ReaderManager.dpi
				/ 96.0F * screenScale;// 转化像素单位
																				// 宽度
		Paint widthPaint = new Paint();
		widthPaint.setTextSize(textSize);
		// One CJK glyph is the width unit, so the result counts full-width characters.
		float charWidth = widthPaint.measureText("你");
		// 高度
		Paint heightPaint = new Paint();
		heightPaint.setTextSize(contentTextSize * ReaderManager.dpi
				/ 96.0F * screenScale);
		Paint.FontMetrics fontMetrics = heightPaint.getFontMetrics();
		// Line height is the top-to-descent span rounded up, plus 2 px spacing.
		float height = (float) Math.ceil(fontMetrics.descent - fontMetrics.top)
				+ 2;
		int lineNum = (int) Math
				.floor((float) rawHeight * screenScale / height);// lineNum为每页行数

		// Returns characters per line times lines, the capacity of the whole area; e.g. width 600
		// with 30 px glyphs gives 20 per line, and height 400 with 40 px lines gives 10 lines, so
		// 200.
		return (int) Math.floor(
				(float) rawWidth * screenScale / charWidth) * lineNum;
	}

	/**
	 * 对字符串进行截取，中文计为一个单位，其他字符计为半个单位
	 * 
	 * @param content
	 *            要截取的字符串
	 * @param length
	 *            根据需要的长度进行截取。
	 * @return 返回截好的字符串
	 */
	public static String truncateText(String content, int length) {
		// The weighted length counts CJK unified ideographs as 1 and any other char as 0.5, and
		// the loop stops once it reaches length.
		double curLength = 0;
		int len = content.length();
		int i = 0;
		for (i = 0; i < len; i++) {
			// double curLength 为当前截取的长度
			if (curLength >= length)
				break;
			String temp = content.substring(i, i + 1);
			if (temp.matches("[\u4e00-\u9fa5]")) {// 判断是否是中文
				curLength++;
			} else {
				curLength += 0.5;// 中文2个字节，英文一个字节
			}
		}

		// Example with "新闻标题内容" and length 4: four ideographs reach 4, the loop breaks at i=4, and
		// since text remains the result keeps i-3 = 1 char plus "...", giving "新..."; a string
		// that fits is returned whole.
		if (i >= len) {
			return content.substring(0, i);
		} else {
			return content.substring(0, i - 3) + "...";
		}
	}

	public static void deleteNews(Context context, int newsId) {
		// The favorite is removed from the database first, then the first in-memory item with the
		// same id.
		NewsDatabase dbBack = new NewsDatabase(context);
		dbBack.removeFavorite(newsId);
		if (getNewsList() != null) {
			Iterator<NewsItem> iterator = getNewsList().iterator();
			while (iterator.hasNext()) {
				NewsItem item = iterator.next();
				if (item.getId() == newsId) {
					getNewsList().remove(item);
					// Breaking right after remove means the iterator is not advanced again, which
					// avoids ConcurrentModificationException.
					break;
				}
			}
		}
	}

	/** 保存收藏新闻 */
	public static boolean saveNews(Context context, NewsItem news) {
		NewsDatabase dbBack = new NewsDatabase(context);
		boolean updateSuccessed = dbBack.addFavorite(news, "");
		if (updateSuccessed) {
			// 立即在内存中增加缓存
			if (PaperCache.getNewsList() == null) {
				PaperCache.setNewsList(new ArrayList<NewsItem>());
			}
			// The memory list changes only after the database insert succeeds; index 0 keeps the
			// newest favorite first.
			PaperCache.getNewsList().add(0, news);
		}
		return updateSuccessed;
	}

	public static List<NewsItem> getNewsList() {
		return newsList;
	}

	public static void setNewsList(List<NewsItem> newsList) {
		PaperCache.newsList = newsList;
	}

	public static Map<String, PaperListView> getListViews() {
		if (listViews == null) {
			listViews = new HashMap<String, PaperListView>();
		}
		return listViews;
	}

	public static void refreshListViews(ReaderConfig config) {
		if (config == null || config.getChannelData() == null)
			return;
		List<Channel> channels = config.getChannelData().getChannels();
		for (Channel channel : channels) {
			// Channels are processed in config order; the first channel with no registered list
			// view ends the whole method, so later channels are not checked.
			if (getListViews().containsKey(channel.getName())) {
				PaperListView listView = getListViews().get(channel.getName());
				if (channel.getMeta() != null) {
					int count = channel.getMeta().count;
					// The adapter is expected to be a HeaderViewListAdapter wrapping a
					// PagedAdapter. The page limit only shrinks: when the meta count is below the
					// current max it becomes the new max, the list redraws and pull-to-load is
					// turned off; e.g. max 5 and count 3 gives max 3.
					PagedAdapter adapter = ((PagedAdapter) ((HeaderViewListAdapter) listView
							.getAdapter()).getWrappedAdapter());
					if (count < adapter.getMaxPage()) {
						adapter.setMaxPage(count);
						adapter.notifyDataSetChanged();
						listView.setPullLoadEnable(false);
					}
				}
			} else {
				return;
			}
		}
	}

	/**
	 * 保存文件
	 * 
	 * @param context
	 * @param filename
	 * @param object
	 */
	public static synchronized void writeObject(Context context, String filename, Object object) {
		try {
			// Serializes the object into an app-private file, replacing earlier content; a
			// non-Serializable object or any IO error is printed and ignored, so the caller cannot
			// tell it failed. The class-level lock is shared with the read methods.
			FileOutputStream fos = context.openFileOutput(filename, Context.MODE_PRIVATE);
			ObjectOutputStream out = new ObjectOutputStream(fos);
			out.writeObject(object);
			out.close();
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 读取底层文件
	 * 
	 * @param context
	 * @param filename
	 * @return
	 */
	public static synchronized Channel readChannel(Context context, String filename) {
		try {
			// Returns null on a missing file, a corrupt stream, an IO error or an unknown class.
			FileInputStream fis = context.openFileInput(filename);
			ObjectInputStream ois = new ObjectInputStream(fis);
			return (Channel) ois.readObject();
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (StreamCorruptedException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (ClassNotFoundException e) {
			e.printStackTrace();
		}
		return null;
	}

	public static synchronized ChannelList readChannelList(Context context, String filename) {
		try {
			FileInputStream fis = context.openFileInput(filename);
			ObjectInputStream ois = new ObjectInputStream(fis);
			return (ChannelList) ois.readObject();
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (StreamCorruptedException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (ClassNotFoundException e) {
			e.printStackTrace();
		}
		return null;
	}

	public static synchronized void mergeChannels(Context context, ChannelList cl) {
		// Runs only when the list reports a total above 0.
		if (cl != null && cl.getTotal() > 0) {
			List<Channel> channels = cl.getChannels();
			for (int i = 0; i < channels.size(); i++) {
				Channel c = channels.get(i);
				// Meta is copied from the file named after each channel, the form writeObject
				// writes; channels without a readable file keep their own meta.
				Channel fchannel = readChannel(context, c.getName());
				if (fchannel != null) {
					c.setMeta(fchannel.getMeta());
				}
			}
		}
	}

}
