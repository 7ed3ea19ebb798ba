/*
 * Places an image series view at the region's rectangle, registers it with the shared view state
 * manager and adds it to this item's view list. A region with no width, no height or no items
 * renders nothing and reports false.
 */
package com.bridefen.android.reader.layout;

import android.content.Context;
import android.view.View;

import com.bridefen.android.reader.common.imageseries.SeriesView;
import com.bridefen.android.reader.model.LoadOptions;
import com.bridefen.android.reader.model.Region;
import com.bridefen.android.reader.util.ViewStateManager;
import com.bridefen.android.reader.view.AbsoluteLayout;

import java.util.ArrayList;

/**
 * An image series (img_series element): a SeriesView at its place; its loader starts auto play
 * once the frames are loaded.
 */
public class SpecItemAdder extends LayoutItem {
	private Region item;

	public SpecItemAdder(Region region) {
		item = region;
	}

	@Override
	public boolean render(Context context, AbsoluteLayout layout, ReaderConfig config, LoadOptions loadOptions) {
		if (item.getWidth() < 1 || item.getHeight() < 1 || item.getItems().isEmpty())
			return false;
		android.widget.AbsoluteLayout.LayoutParams params = createLayoutParams(config, item.getLeft(), item.getTop(),
				item.getWidth(), item.getHeight());
		// The same params object is handed to the series view and then used for addView.
		SeriesView series = new SeriesView(context, params, config, loadOptions, item);
		layout.addView(series, params);
		ViewStateManager.getInstance().addImageView(series);
		if (getViews() == null)
			setViews(new ArrayList<View>());
		getViews().add(series);
		return true;
	}
}
