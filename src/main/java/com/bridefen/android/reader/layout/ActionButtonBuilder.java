/*
 * Turns a page command into a clickable image on the page's absolute layout; only the catalog
 * style does anything on a tap, opening the reader's sliding drawer.
 */
package com.bridefen.android.reader.layout;

import android.app.Activity;
import android.content.Context;
import android.view.View;

import com.bridefen.android.pad.test.R;
import com.bridefen.android.reader.model.ActionInfo;
import com.bridefen.android.reader.model.LoadOptions;
import com.bridefen.android.reader.util.StyleMapper;
import com.bridefen.android.reader.view.AbsoluteLayout;
import com.bridefen.android.reader.view.MultiDirectionSlidingDrawer;

/** A page command's button (cmd element): its image at its place, doing the mapped style. */
public class ActionButtonBuilder extends LayoutItem {
	private ActionInfo item;
	private int style;

	public ActionButtonBuilder(ActionInfo action, int style) {
		this.item = action;
		this.style = style;
	}

	@Override
	public boolean render(final Context context, AbsoluteLayout layout, ReaderConfig config, LoadOptions loadOptions) {
		// A command with no width or height is not drawn, and render reports false.
		if (item.getWidth() < 1 || item.getHeight() < 1)
			return false;
		View button = addImage(context, layout, config, loadOptions, item.getImageName(),
				createLayoutParams(config, item.getX(), item.getY(), item.getWidth(), item.getHeight()));
		button.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (style == StyleMapper.STYLE_CATALOG) {
					// The cast needs the context to be an Activity; the drawer opens only when the
					// view with the drawer id exists and is a MultiDirectionSlidingDrawer.
					View drawer = ((Activity) context).findViewById(R.id.drawer);
					if (drawer instanceof MultiDirectionSlidingDrawer)
						((MultiDirectionSlidingDrawer) drawer).open();
				}
			}
		});
		return true;
	}
}
