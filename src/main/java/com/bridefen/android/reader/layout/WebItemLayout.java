package com.bridefen.android.reader.layout;

import android.content.Context;
import android.webkit.WebView;

import com.bridefen.android.reader.model.BookInfo;
import com.bridefen.android.reader.model.LoadOptions;
import com.bridefen.android.reader.view.AbsoluteLayout;

/**
 * The web page a link button names (an http address, or a page of a book read from files),
 * shown in its destination area.
 */
public class WebItemLayout extends FocusDestLayout {

	public WebItemLayout(BookInfo panel, ButtonElement parent) {
		super(panel, parent);
	}

	@Override
	public boolean render(Context context, AbsoluteLayout layout, ReaderConfig config, LoadOptions loadOptions) {
		this.context = context;
		String url = item.getFileName();
		if (!url.startsWith("http"))
			url = (config.getSourceType() == 1 ? "file://" + config.getBasePath() : "file:///android_asset/"
					+ config.getBasePath()) + url;
		WebView web = new WebView(context);
		web.loadUrl(url);
		show(layout, config, web);
		return true;
	}
}
