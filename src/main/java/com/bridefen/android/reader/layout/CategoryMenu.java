/*
 * Adds a row of numbered buttons, one per page id of the config's catalog, at the bottom of the
 * page layout; a tap asks the Reader to jump to that id.
 */
package com.bridefen.android.reader.layout;

import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import com.bridefen.android.reader.mainfile.Reader;
import com.bridefen.android.reader.view.AbsoluteLayout;

import java.util.List;

/**
 * The bottom category menu (bottom_menu setting): one button per page of the book's reading
 * order, numbered; a tap opens that page.
 */
public class CategoryMenu {

	public void addCategoryButtons(final Context context, AbsoluteLayout layout, ReaderConfig config) {
		List<String> ids = config.getCatalog().getPageIds();
		LinearLayout bar = new LinearLayout(context);
		for (int i = 0; i < ids.size(); i++) {
			final String id = ids.get(i);
			Button button = new Button(context);
			button.setText(String.valueOf(i + 1));
			button.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Only a Reader context can jump; anywhere else the button does nothing.
					if (context instanceof Reader)
						((Reader) context).jumpToBook(id);
				}
			});
			bar.addView(button);
		}
		// The row is a twelfth of getColumnCount tall and sits at its bottom: 1200 gives a height
		// of 100, placed at 1100.
		int height = config.getColumnCount() / 12;
		layout.addView(bar, new android.widget.AbsoluteLayout.LayoutParams(config.getFontSize(), height, 0,
				config.getColumnCount() - height));
	}
}
