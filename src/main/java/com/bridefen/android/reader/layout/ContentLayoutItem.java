package com.bridefen.android.reader.layout;

import android.content.Context;
import android.graphics.Color;
import android.util.TypedValue;
import android.widget.TextView;

import com.bridefen.android.crypto.AssetStore;
import com.bridefen.android.reader.model.ImageItem;
import com.bridefen.android.reader.model.LoadOptions;
import com.bridefen.android.reader.view.AbsoluteLayout;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;

/**
 * A text of the page (text element): the literal content for type "char", otherwise the text of
 * the named book file, in the given font colour and size on the given background.
 */
public class ContentLayoutItem extends LayoutItem {
	/** the news text last fetched by NewsContentTask */
	public static String cachedText;

	private ImageItem item;

	private TextView textView;

	public ContentLayoutItem(ImageItem image) {
		item = image;
	}

	@Override
	public boolean render(Context context, AbsoluteLayout layout, ReaderConfig config, LoadOptions loadOptions) {
		if (item.getWidth() < 1 || item.getHeight() < 1)
			return false;
		String text = item.getSource();
		// A named file replaces the literal source. If the file cannot be read, the whole item is
		// dropped and false is returned.
		if (item.getDisplaySource() != null) {
			byte[] bytes = AssetStore.readBookFile(context, config,
					config.getBasePath() + item.getDisplaySource());
			if (bytes == null)
				return false;
			text = new String(bytes, StandardCharsets.UTF_8);
		}
		TextView view = textView = new TextView(context);
		view.setText(text);
		// The size is in pixels, scaled by getLineSpacing() like the positions. A size of 0 keeps
		// the TextView default.
		if (item.getFontSize() > 0)
			view.setTextSize(TypedValue.COMPLEX_UNIT_PX, item.getFontSize() * config.getLineSpacing());
		// Text colour comes from getBorderColor with getTooltip as alpha; the background from
		// getFillColor with getCaption as alpha.
		view.setTextColor(color(item.getBorderColor(), item.getTooltip(), Color.BLACK));
		view.setBackgroundColor(color(item.getFillColor(), item.getCaption(), Color.TRANSPARENT));
		layout.addView(view, createLayoutParams(config, item.getLeft(), item.getTop(), item.getWidth(), item.getHeight()));
		// Created on first use so that this view is tracked like other items' views.
		if (getViews() == null)
			setViews(new ArrayList<android.view.View>());
		getViews().add(view);
		return true;
	}

	/** the view showing the text, once rendered */
	public TextView getTextView() {
		return textView;
	}

	/** "#rrggbb" with an alpha of 0-255 (opaque when not given); fallback when there is no colour */
	static int color(String rgb, String alpha, int fallback) {
		if (rgb == null || rgb.length() == 0)
			return fallback;
		int c = Color.parseColor(rgb.startsWith("#") ? rgb : "#" + rgb);
		int a = alpha == null || alpha.length() == 0 ? 255 : Integer.parseInt(alpha.trim());
		return (c & 0xffffff) | (a << 24);
	}
}
