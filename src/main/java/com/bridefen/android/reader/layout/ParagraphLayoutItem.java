package com.bridefen.android.reader.layout;

import android.content.Context;
import android.text.Html;
import android.widget.ScrollView;
import android.widget.TextView;

import com.bridefen.android.crypto.AssetStore;
import com.bridefen.android.reader.model.ImageContent;
import com.bridefen.android.reader.model.LoadOptions;
import com.bridefen.android.reader.view.AbsoluteLayout;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;

/**
 * A rich text of the page (rich_text element): the book's HTML file shown in a scrolling text
 * area on its background colour.
 */
public class ParagraphLayoutItem extends LayoutItem {
	private ImageContent item;

	public ParagraphLayoutItem(ImageContent content) {
		item = content;
	}

	@Override
	public boolean render(Context context, AbsoluteLayout layout, ReaderConfig config, LoadOptions loadOptions) {
		if (item.getWidth() < 1 || item.getHeight() < 1 || item.getSource() == null)
			return false;
		byte[] bytes = AssetStore.readBookFile(context, config,
				config.getBasePath() + item.getSource());
		if (bytes == null)
			return false;
		TextView text = new TextView(context);
		text.setText(Html.fromHtml(new String(bytes, StandardCharsets.UTF_8)));
		ScrollView scroll = new ScrollView(context);
		scroll.addView(text);
		scroll.setBackgroundColor(ContentLayoutItem.color(item.getBgColor(), null, 0));
		layout.addView(scroll, createLayoutParams(config, item.getX(), item.getY(), item.getWidth(), item.getHeight()));
		if (getViews() == null)
			setViews(new ArrayList<android.view.View>());
		getViews().add(scroll);
		return true;
	}
}
