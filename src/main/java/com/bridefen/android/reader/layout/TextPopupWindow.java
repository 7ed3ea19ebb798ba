/*
 * Reads the text file a button names from the book folder, decodes it as UTF-8 and shows it in a
 * popup inside a scroll view. If the file cannot be read, the constructor returns early and no
 * popup is shown.
 */
package com.bridefen.android.reader.layout;

import android.content.Context;
import android.widget.ScrollView;
import android.widget.TextView;

import com.bridefen.android.crypto.AssetStore;
import com.bridefen.android.reader.model.BookInfo;
import com.bridefen.android.reader.view.AbsoluteLayout;

import java.nio.charset.StandardCharsets;

/** The text file a button names, in a scrolling popup. */
public class TextPopupWindow extends BasePopupWindow {

	public TextPopupWindow(Context context, AbsoluteLayout layout, ReaderConfig config, BookInfo item) {
		byte[] bytes = AssetStore.readBookFile(context, config,
				config.getBasePath() + item.getFileName());
		if (bytes == null)
			return;
		TextView text = new TextView(context);
		text.setText(new String(bytes, StandardCharsets.UTF_8));
		// The ScrollView lets text longer than the popup be scrolled.
		ScrollView scroll = new ScrollView(context);
		scroll.addView(text);
		show(layout, config, item, scroll);
	}
}
