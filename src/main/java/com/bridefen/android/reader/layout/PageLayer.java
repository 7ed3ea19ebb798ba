package com.bridefen.android.reader.layout;

import android.content.Context;
import android.view.View;

import com.bridefen.android.reader.model.BookInfo;
import com.bridefen.android.reader.model.Frame;
import com.bridefen.android.reader.model.LoadOptions;
import com.bridefen.android.reader.view.AbsoluteLayout;

/**
 * An image layer of the page (img element) with the buttons (focus elements) inside it.
 */
public class PageLayer extends LayoutItem {
	private Frame item;

	public PageLayer(Frame frame) {
		item = frame;
	}

	@Override
	public boolean render(Context context, AbsoluteLayout layout, ReaderConfig config, LoadOptions loadOptions) {
		return attach(context, layout, config, loadOptions, null) != null;
	}

	/**
	 * Renders the layer on a hidden (overlay) page: a tap on the image closes the page through
	 * the callback.
	 */
	public View attach(Context context, AbsoluteLayout layout, ReaderConfig config, LoadOptions loadOptions,
			final HidePageCallback callback) {
		if (item.getWidth() < 1 || item.getHeight() < 1 || item.getSource() == null)
			return null;
		View view = addImage(context, layout, config, loadOptions, item.getSource(),
				createLayoutParams(config, item.getLeft(), item.getTop(), item.getWidth(), item.getHeight()));
		if (callback != null) {
			view.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					callback.onPageHidden();
				}
			});
		}
		for (BookInfo panel : item.getPanels()) {
			new ButtonElement(panel).render(context, layout, config, loadOptions);
		}
		return view;
	}
}
