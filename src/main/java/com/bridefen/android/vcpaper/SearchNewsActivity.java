/*
 * Searches news by keyword and lists the results. A search starts from the soft keyboard's action
 * or the search button. It runs on a background AsyncTask that calls ApiClient, stores the
 * response in searchResult and returns an error code; back on the main thread, showResult either
 * fills the adapter or shows a toast. Tapping a row opens NewsContentActivity for that item.
 */
package com.bridefen.android.vcpaper;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.AsyncTask.Status;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.TextView.OnEditorActionListener;
import android.widget.Toast;

import com.bridefen.android.exception.WrappedException;
import com.bridefen.android.models.NewsContentList;
import com.bridefen.android.models.NewsItem;
import com.bridefen.android.net.ApiClient;
import com.bridefen.android.exception.CodedException;
import com.bridefen.android.exception.HttpException2;
import com.bridefen.android.pad.test.R;

import java.text.SimpleDateFormat;
import java.util.List;

/**
 * 新闻搜索界面
 */
public class SearchNewsActivity extends Activity {

	private ListView resultList;
	private NewsAdapter adapter;
	private EditText searchEdit;
	/**
	 * The most recent task; its keyword field holds the text it searched for and is used to skip
	 * repeated searches.
	 */
	private SearchTask searchTask;
	/**
	 * Written by the background search and read by showResult once the task finishes.
	 */
	private NewsContentList searchResult;
	private ProgressBar loadingBar;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.vc_reader_news_search);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		Button backButton = (Button) findViewById(R.id.newsfavilatelisttitle_back);
		searchEdit = (EditText) findViewById(R.id.vc_reader_search_edit);
		Button searchBtn = (Button) findViewById(R.id.vc_reader_search_btn);
		TextView txtTitle = (TextView) findViewById(R.id.newsfavilatelisttitle_title);
		txtTitle.setText(getString(R.string.vc_reader_search));

		resultList = (ListView) findViewById(R.id.faviateNewsListItem);
		adapter = new NewsAdapter();
		resultList.setAdapter(adapter);
		resultList.setItemsCanFocus(false);
		resultList.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
		loadingBar = (ProgressBar) findViewById(R.id.loading_progress);

		backButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});

		searchEdit.setFocusable(true);
		searchEdit.requestFocus();

		// 设置搜软键盘的搜索事件
		searchEdit.setOnEditorActionListener(new OnEditorActionListener() {

			@Override
			public boolean onEditorAction(TextView view, int actionId,
					KeyEvent keyEvent) {
				return performSearch();
			}
		});

		// 搜索按钮搜索事件
		searchBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				performSearch();
			}
		});
	}

	protected boolean performSearch() {

		// Empty or whitespace-only input only shows a toast.
		if (TextUtils.isEmpty(searchEdit.getText().toString().trim())) {
			Toast.makeText(this,
					getString(R.string.vc_reader_search_content_cannot_null),
					Toast.LENGTH_SHORT).show();
		} else {
			// search key.
			InputMethodManager imm = (InputMethodManager) super
					.getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(searchEdit.getWindowToken(), 0);

			// With no earlier task, the search starts at once. Otherwise a new one starts only if
			// the trimmed input differs, ignoring case, from the last keyword, so repeating a
			// keyword does nothing even after that search has finished.
			if (searchTask == null) {
				startSearch();
			} else {
				// 上次搜索内容与此次搜索内容不同
				if (searchTask.keyword == null
						|| !searchTask.keyword.equalsIgnoreCase(searchEdit
								.getText().toString().trim())) {
					// An unfinished task is cancelled first; a cancelled AsyncTask never reaches
					// onPostExecute, so its result is not shown.
					if (searchTask.getStatus() != null
							&& searchTask.getStatus() != Status.FINISHED) {
						// 上次搜索未完成，则取消。
						searchTask.cancel(true);
					}
					startSearch();
				}
			}
		}

		// Always true, so every editor action is consumed.
		return true;
	}

	public void startSearch() {
		searchTask = new SearchTask();
		searchTask.execute(new String[0]);
	}

	/**
	 * A raw AsyncTask whose result Object is an Integer error code, 0 meaning success.
	 */
	public class SearchTask extends AsyncTask {

		public String keyword;

		@Override
		protected Object doInBackground(Object... params) {
			return search((String[]) params);
		}

		@Override
		protected void onPostExecute(Object errorCode) {
			showResult((Integer) errorCode);
		}

		@Override
		protected void onPreExecute() {
			// Clears the old results and shows the spinner before the background work begins.
			adapter.setItems(null);
			adapter.notifyDataSetChanged();
			loadingBar.setVisibility(View.VISIBLE);
		}

		protected Integer search(String... params) {
			// 1 for HttpException2, 2 for WrappedException, otherwise the code carried by a
			// CodedException; each of these leaves searchResult null.
			int errorCode = 0;
			ApiClient apiClient = ApiClient.getInstance(SearchNewsActivity.this);
			try {
				searchResult = null;
				keyword = searchEdit.getText().toString();
				searchResult = apiClient.searchNews(PaperReader.channelCode,
						keyword, 0, 20, false, true, true);
			} catch (HttpException2 e) {
				errorCode = 1;
			} catch (WrappedException e) {
				errorCode = 2;
			} catch (CodedException e2) {
				errorCode = e2.getErrorCode();
			}

			return errorCode;
		}

		protected void showResult(Integer errorCode) {
			loadingBar.setVisibility(View.GONE);
			// Success with a null result or a zero count shows the empty-result toast; any nonzero
			// code goes to NetworkErrorMessages.
			if (errorCode == 0) {
				if (searchResult == null || searchResult.count == 0) {
					Toast.makeText(
							SearchNewsActivity.this,
							getString(R.string.vc_reader_search_content_is_null),
							Toast.LENGTH_SHORT).show();
				} else {
					adapter.setItems(searchResult.getNews());
					adapter.notifyDataSetChanged();
				}
			} else {
				NetworkErrorMessages.showResultToast(SearchNewsActivity.this,
						errorCode);
			}
		}
	}

	@Override
	public void finish() {
		super.finish();
		// Every finish, the back button included, plays the push_right_out exit animation.
		overridePendingTransition(0, R.anim.push_right_out);
	}
	
	class NewsAdapter extends BaseAdapter {
		private List<NewsItem> items;

		public void updateItems(List<NewsItem> newItems) {
			setItems(newItems);
		}

		@Override
		public int getCount() {
			// A null list counts as empty.
			return getItems() == null ? 0 : getItems().size();
		}

		@Override
		public Object getItem(int position) {
			// Returns the position, not the NewsItem.
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			// A new row is inflated on every call; convertView is not reused.
			if (getItems() == null || position <= getItems().size() - 1) {
				convertView = ((LayoutInflater) SearchNewsActivity.this
						.getSystemService(Context.LAYOUT_INFLATER_SERVICE))
						.inflate(R.layout.vc_reader_news_searchitem, null);

				TextView title = (TextView) convertView
						.findViewById(R.id.faviateNewsItemTitle);
				title.setText(getItems().get(position).getName());
				title.getPaint().setFakeBoldText(true);

				TextView time = (TextView) convertView
						.findViewById(R.id.faviateNewsItemPubishedTime);
				if (getItems().get(position).getTime() == null) {
					time.setText("");
				} else {
					// A missing publish time shows as an empty string; otherwise it is formatted
					// as yyyy-MM-dd HH:mm:ss.
					time.setText(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss")
							.format(getItems().get(position).getTime()));
				}

				// The click passes both the item name and the item itself to NewsContentActivity
				// and enters it with the push_left_in animation.
				convertView.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View arg0) {
						System.out.println("newsContent"
								+ String.valueOf(getItems().get(position)));
						Intent intent = new Intent(SearchNewsActivity.this,
								NewsContentActivity.class);
						intent.putExtra("titleName", getItems().get(position)
								.getName());
						intent.putExtra("newsContent", getItems()
								.get(position));
						startActivity(intent);
						overridePendingTransition(R.anim.push_left_in, 0);
					}
				});
			} else {
				convertView = null;
			}
			return convertView;
		}

		public List<NewsItem> getItems() {
			return items;
		}

		public void setItems(List<NewsItem> items) {
			this.items = items;
		}
	}
	
}
