/*
 * Channel news list embedded in a reader page. parseItems turns the first section's image source
 * strings into ChannelItem entries, and render builds a pull-to-refresh list for the channel whose
 * id is the first item's cover, registers it in PaperCache and adds it to the root. Pull-down
 * starts RefreshTask, which refetches the head of the list; pull-up either reveals more cached
 * entries or starts LoadMoreTask to fetch from the adapter's current maximum. Both tasks write
 * into the channel's meta news list shared with PagedAdapter and then stop the list's indicator.
 * parseItems must run before render, which reads items.get(0).
 */
package com.bridefen.android.vcpaper.menu;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import com.bridefen.android.exception.CodedException;
import com.bridefen.android.exception.HttpException2;
import com.bridefen.android.exception.WrappedException;
import com.bridefen.android.models.Channel;
import com.bridefen.android.models.NewsContentList;
import com.bridefen.android.net.ApiClient;
import com.bridefen.android.pad.test.R;
import com.bridefen.android.reader.layout.LayoutItem;
import com.bridefen.android.reader.layout.ReaderConfig;
import com.bridefen.android.reader.model.ImageItem;
import com.bridefen.android.reader.model.Interaction;
import com.bridefen.android.reader.model.LoadOptions;
import com.bridefen.android.reader.view.AbsoluteLayout;
import com.bridefen.android.reader.view.PaperListView;
import com.bridefen.android.storage.NewsDatabase;
import com.bridefen.android.vcpaper.NetworkErrorMessages;
import com.bridefen.android.vcpaper.PaperCache;
import com.bridefen.android.vcpaper.data.ChannelItem;

import java.util.ArrayList;
import java.util.List;

public class PaperListLayout extends LayoutItem implements PaperListView.ListViewListener {

	/**
	 * Number of extra entries revealed or fetched per pull-up.
	 */
	private static int pageSize = 10;
	private List<ChannelItem> items;
	private Interaction paperData;
	private PaperListView listView;
	private AbsoluteLayout listLayout;
	private Context context;
	private PagedAdapter adapter;
	private ReaderConfig channelProvider;
	private String channelId;

	/**
	 * Fetches on a background thread and applies the result on the UI thread; the channel given to
	 * the constructor is replaced by a fresh lookup in requestPage.
	 */
	class RefreshTask extends AsyncTask<String, Void, Integer> {
		NewsContentList response = null;
		Channel channel = null;

		@Override
		protected void onPreExecute() {
		}

		@Override
		protected Integer doInBackground(String... params) {
			// Do the long-running work here
			return requestPage(params);
		}

		@Override
		protected void onPostExecute(Integer code) {
			// This is called when doInBackground() is finished
			handleResult(code);
		}

		public RefreshTask(Channel ch) {
			this.channel = ch;
		}

		/**
		 * Returns 0 on success, 1 for HttpException2, 2 for WrappedException, or the
		 * CodedException's own code, which handleResult hands to NetworkErrorMessages. The request
		 * starts at offset 0 and asks for the count held in a string resource, parsed as an
		 * integer.
		 */
		protected Integer requestPage(String... params) {
			channel = channelProvider.findChannel(channelId);
			// request data
			ApiClient client = ApiClient.getInstance(context);
			try {
				response = client.getNewsList(channel.getCode(), 0,
						new Integer(context.getString(R.string.vc_reader_newscontent_countl)), false,
						true);
			} catch (HttpException2 e) {
				return 1;
			} catch (WrappedException e) {
				return 2;
			} catch (CodedException e) {
				return e.getErrorCode();
			}
			return 0;
		}

		protected void handleResult(Integer result) {
			int code = result.intValue();
			if (code == 0) {
				NewsContentList meta = channel.getMeta();
				if (response != null && meta != null && response.count > 0) {
					// The cached list is replaced only when it is empty or its first news id
					// differs from the response's; otherwise only the refresh indicator is
					// stopped.
					if(meta.count==0||meta.news.get(0).getId()!=response.getNews().get(0).getId()){
					meta.news.clear();
					meta.news.addAll(response.getNews());
					// update head
					meta.count = response.count;
					PaperCache.updateNews(channel);
					// update ui
					adapter.setMaxPage(response.count);
					adapter.notifyDataSetChanged();
					// update database
					NewsDatabase ndb = new NewsDatabase(context);
					ndb.saveNewsContent(response, channel.getCode());
					Log.e("onPostExecute", "33333");
					// Pull-up stays on only if the response count reaches the number in the first
					// item's code; e.g. code "20" with 15 entries returned turns it off.
					if (response.count < new Integer(items.get(0).getCode())) {
						listView.setPullLoadEnable(false);
					} else {
						listView.setPullLoadEnable(true);
					}
					}
				}
			} else {
				NetworkErrorMessages.showResultToast(context, result);
			}
			// Reached on success and error alike, so the refresh indicator is stopped either way.
			listView.stopRefresh();
		}

	}

	class LoadMoreTask extends AsyncTask<String, Void, Integer> {
		NewsContentList response = null;
		Channel channel = null;
		/**
		 * Offset of the fetch, read from the adapter's maximum when the request starts;
		 * handleResult splices the response in at this index.
		 */
		int start = 0;

		@Override
		protected void onPreExecute() {
		}

		@Override
		protected Integer doInBackground(String... params) {
			// Do the long-running work here
			return requestPage(params);
		}

		@Override
		protected void onPostExecute(Integer code) {
			// This is called when doInBackground() is finished
			handleResult(code);
		}

		public LoadMoreTask(Channel ch) {
			this.channel = ch;
		}

		protected Integer requestPage(String... params) {
			channel = channelProvider.findChannel(channelId);
			// request data
			ApiClient client = ApiClient.getInstance(context);
			try {
				// The offset is the number of entries currently shown, so the server returns the
				// entries that follow them.
				start = adapter.getMaxPage();
				response = client.getNewsList(channel.getCode(), start,
						pageSize, false, true);
			} catch (HttpException2 e) {
				return 1;
			} catch (WrappedException e) {
				return 2;
			} catch (CodedException e) {
				return e.getErrorCode();
			}
			return 0;
		}

		protected void handleResult(Integer result) {
			int code = result.intValue();
			if (code == 0) {
				NewsContentList meta = channel.getMeta();
				if (meta != null && response != null) {
					// Drops cached entries at or past start before appending, so they are not
					// duplicated; e.g. with 25 cached, start 20 and 10 returned, entries 20 to 24
					// are cleared and the list ends with 30.
					if (meta.news.size() > start) {
						meta.news.subList(start, meta.news.size()).clear();
					}
					meta.news.addAll(response.getNews());
					// update head
					meta.count = start + response.count;
					// update ui
					adapter.setMaxPage(start + response.count);
					adapter.notifyDataSetChanged();
					// A short page means the server has nothing more, so pull-up is turned off; a
					// full page leaves it as it was.
					if (response.count < pageSize) {
						listView.setPullLoadEnable(false);
					}
					
				}
			} else {
				NetworkErrorMessages.showResultToast(context, result);
			}
			listView.stopLoadMore();
		}

	}

	public PaperListLayout(Interaction paperData) {
		this.paperData = paperData;
		items = new ArrayList<ChannelItem>();
	}

	/**
	 * Each image source in the first section yields one ChannelItem, an empty one if neither
	 * prefix matches. Items accumulate, since the list is never cleared between calls.
	 */
	public List<ChannelItem> parseItems() {
		for (ImageItem image : paperData.getSections().get(0).getImages()) {
			String str = image.getSource();
			ChannelItem item = new ChannelItem();

			String temp = str.trim();
			// The part before the first '>' holds the cover after '#'; the second part holds the
			// title between its first and last '#', the new count between '[' and ',' and the code
			// between ',' and ']'. E.g. "<栏目#12>#News#[5,20]" gives cover "12", title "News", new
			// count "5" and code "20".
			if (temp.startsWith("<栏目")) {
				String[] array = str.split(">");
				int index = array[0].indexOf("#");
				if (index != -1) {
					String id = array[0].substring(index + 1, array[0].length());
					item.setCover(id);

				}
				index = array[1].indexOf("#");
				int index1 = array[1].lastIndexOf("#");
				if (index != -1 && index1 != -1) {
					String title = array[1].substring(index + 1, index1);
					item.setTitle(title);
				}

				index = array[1].indexOf("[");
				int index2 = array[1].indexOf(",");
				if (index != -1 && index2 != -1) {
					String newCount = array[1].substring(index + 1, index2);
					item.setNewCount(newCount);

				}
				// When no comma was found index2 is -1, so the code runs from the start of the
				// part up to ']'.
				index1 = array[1].indexOf("]");
				if (index1 != -1) {
					String code = array[1].substring(index2 + 1, index1);
					item.setCode(code);

				}

			} else if (temp.startsWith("<")) {
				// Here every field is read from the part before the first '>'.
				String[] array = str.split(">");
				int index = array[0].indexOf("#");
				int index1 = array[0].lastIndexOf("#");
				if (index != -1 && index1 != -1) {
					String title = array[0].substring(index + 1, index1);
					item.setTitle(title);
		
				}else if(array[0].contains("时间")){
					item.setTitle("时间");
					if(array[0].contains("0")){
						item.setNewCount("-1");
					}
				}

				index = array[0].indexOf("[");
				int index2 = array[0].indexOf(",");
				if (index != -1 && index2 != -1) {
					String newCount = array[0].substring(index + 1, index2);
					item.setNewCount(newCount);

				}
				index1 = array[0].indexOf("]");
				if (index1 != -1) {
					String code = array[0].substring(index2 + 1, index1);
					item.setCode(code);

				}

			}
			items.add(item);

		}
		return items;
	}

	

	/**
	 * Returns false after adding the list. channelId is fixed here from the first item's cover and
	 * is what onRefresh, onLoadMore and both tasks look up.
	 */
	@Override
	public boolean render(Context ctx, AbsoluteLayout root,
			ReaderConfig config, LoadOptions params) {
		context = ctx;
		channelProvider = config;
		listView = new PaperListView(ctx);
		listView.setXListViewListener(this);
		adapter = new PagedAdapter(ctx, config, paperData, items, params,
				listLayout);
		listView.setAdapter(adapter);
		listView.setPullRefreshEnable(true);
		listView.setPullLoadEnable(true);
		channelId = items.get(0).getCover();
		Channel channel = channelProvider.findChannel(channelId);
		if (channel != null && channel.getMeta() != null) {
			int count = channel.getMeta().count;
			// When the cached channel holds fewer entries than the adapter would show, the adapter
			// is capped to that count and pull-up is turned off.
			if (count < adapter.getMaxPage()) {
				adapter.setMaxPage(count);
				adapter.notifyDataSetChanged();
				listView.setPullLoadEnable(false);
			}
		}
		// The list is registered under the channel's cover id, the same value stored in channelId.
		PaperCache.getListViews().put(items.get(0).getCover(), listView);
		android.widget.AbsoluteLayout.LayoutParams lp =  createLayoutParams(config, paperData.getHitLeft(), paperData.getHitTop(), paperData.getHitWidth(),paperData.getHitHeight());
		if(listView != null) {
			root.addView(listView, lp);
		}
		return false;
	}

	public AbsoluteLayout getListLayout() {
		return listLayout;
	}

	public void setListLayout(AbsoluteLayout listLayout) {
		this.listLayout = listLayout;
	}

	@Override
	public void onRefresh() {
		// find channel
		Channel channel = channelProvider.findChannel(channelId);
		// With no channel the indicator is stopped at once, so the list does not stay in its
		// refreshing state.
		if (channel == null) {
			listView.stopRefresh();
		} else {
			new RefreshTask(channel).execute();
		}

	}

	@Override
	public void onLoadMore() {
		int currentPage = adapter.getMaxPage();
		Channel channel = channelProvider.findChannel(channelId);

		if (channel == null || channel.getMeta() == null) {
			listView.stopLoadMore();
		} else {
			int count = channel.getMeta().count;

			// fetch from the server only when the cached news run out
			if ((currentPage + pageSize) > count) {
				// E.g. showing 20 with 25 cached: 20 + 10 > 25, so the server is asked; with 40
				// cached the maximum just becomes 30.
				new LoadMoreTask(channel).execute();
			} else {
				adapter.setMaxPage(currentPage + pageSize);
				adapter.notifyDataSetChanged();
				listView.stopLoadMore();
			}
		}

	}

}
