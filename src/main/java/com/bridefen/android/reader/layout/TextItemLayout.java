/*
 * Reads the text file a button names from the book folder, decodes it as UTF-8 and shows it on an
 * opaque white background in the button's destination area. If the file cannot be read, render
 * returns false with nothing added.
 */
package com.bridefen.android.reader.layout;

import android.content.Context;
import android.widget.TextView;

import com.bridefen.android.crypto.AssetStore;
import com.bridefen.android.reader.model.BookInfo;
import com.bridefen.android.reader.model.LoadOptions;
import com.bridefen.android.reader.view.AbsoluteLayout;

import java.nio.charset.StandardCharsets;

/** The text file a button names, shown in its destination area. */
public class TextItemLayout extends FocusDestLayout {

	public TextItemLayout(BookInfo panel, ButtonElement parent) {
		super(panel, parent);
	}

	@Override
	public boolean render(Context context, AbsoluteLayout layout, ReaderConfig config, LoadOptions loadOptions) {
		this.context = context;
		byte[] bytes = AssetStore.readBookFile(context, config,
				config.getBasePath() + item.getFileName());
		if (bytes == null)
			return false;
		TextView text = new TextView(context);
		text.setText(new String(bytes, StandardCharsets.UTF_8));
		// Alpha ff makes the background fully opaque, so the page beneath does not show through
		// the text.
		text.setBackgroundColor(0xffffffff);
		show(layout, config, text);
		return true;
	}
}
