/*
 * Reuses the search screen's layout, hides its search box and button, sets the favourites title,
 * and fills the list with the favourites stored in NewsDatabase.
 */
package com.bridefen.android.vcpaper;

import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.bridefen.android.pad.test.R;
import com.bridefen.android.storage.NewsDatabase;

/**
 * 收藏的新闻列表：与搜索界面同一布局（不显示搜索框），列表为本地收藏，点击打开新闻正文
 */
public class FaviateListActivity extends SearchNewsActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The views exist only after super.onCreate has set the layout, so these lookups must come
		// after it.
		findViewById(R.id.vc_reader_search_edit).setVisibility(View.GONE);
		findViewById(R.id.vc_reader_search_btn).setVisibility(View.GONE);
		((TextView) findViewById(R.id.newsfavilatelisttitle_title)).setText(getString(R.string.vc_reader_faviate));
		NewsDatabase db = new NewsDatabase(this);
		ListView list = (ListView) findViewById(R.id.faviateNewsListItem);
		((NewsAdapter) list.getAdapter()).updateItems(db.getFavorites());
		db.close();
	}
}
