/*
 * Shows the title passed in the "titleName" extra and starts a NewsContentTask that loads the
 * NewsItem from the "newsContent" extra into the WebView, using the progress and error views while
 * it loads.
 */
package com.bridefen.android.vcpaper;

import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.webkit.WebView;
import android.widget.TextView;

import com.bridefen.android.models.NewsItem;
import com.bridefen.android.pad.test.R;
import com.bridefen.android.reader.util.NewsContentTask;

/**
 * 新闻正文：下载新闻包（NewsContentTask）后在 WebView 中显示
 */
public class NewsContentActivity extends CommonActivity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Android requires window features to be requested before setContentView; calling it
		// afterwards throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.vc_reader_news_content);
		((TextView) findViewById(R.id.newsfavilatelisttitle_title)).setText(getIntent().getStringExtra("titleName"));
		findViewById(R.id.newsfavilatelisttitle_back).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		// The intent must carry a serialized NewsItem, whose url and id are passed to the task.
		NewsItem news = (NewsItem) getIntent().getSerializableExtra("newsContent");
		new NewsContentTask(this, (WebView) findViewById(R.id.news_content_web), findViewById(R.id.loading_progress),
				findViewById(R.id.news_content_error), news.getUrl(), news.getId()).execute(new String[0]);
	}

	@Override
	public void finish() {
		// Every way of closing this screen, including the back button, leaves with the
		// push_right_out animation; 0 means no enter animation.
		super.finish();
		overridePendingTransition(0, R.anim.push_right_out);
	}
}
