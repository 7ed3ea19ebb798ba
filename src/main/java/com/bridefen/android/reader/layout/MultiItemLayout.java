/*
 * Builds one hidden layer per section, holding that section's frames and images (or, in image
 * mode, e-paper news slots), plus a tap button for each section with an alias. render then shows
 * the first layer through select, which hides the previous layer, counts the switch and swaps the
 * two buttons' images. showButtons, imageMode and the page from setExtraData are read while
 * building, so they must be set before render.
 */
package com.bridefen.android.reader.layout;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;

import com.bridefen.android.reader.model.Frame;
import com.bridefen.android.reader.model.ImageItem;
import com.bridefen.android.reader.model.Interaction;
import com.bridefen.android.reader.model.LoadOptions;
import com.bridefen.android.reader.model.PageDtd;
import com.bridefen.android.reader.model.Section;
import com.bridefen.android.reader.view.AbsoluteLayout;
import com.bridefen.android.vcpaper.TextLayoutPaper;
import com.bridefen.android.vcpaper.data.ChannelData;

import java.util.ArrayList;
import java.util.List;

/**
 * An elements group shown one group at a time: each group has a button (its deselected image,
 * the selected image while it is shown) and its own images and texts. A tap on a button shows
 * that group. flipCount counts the switches (ad statistics).
 */
public class MultiItemLayout extends LayoutItem {
	protected Interaction item;
	protected final List<AbsoluteLayout> layers = new ArrayList<AbsoluteLayout>();
	/**
	 * Always the same length as layers: a section without a button gets a null entry, so index i
	 * names the same section in layers, buttons and the item's sections.
	 */
	private final List<View> buttons = new ArrayList<View>();
	protected int current = -1;
	private int flipCount;
	protected boolean showButtons = true;
	/** the e-paper page holding the group; its column name titles the news slots */
	protected PageDtd page;
	/** the groups' texts are news slots of the e-paper (TextLayoutPaper) */
	protected boolean imageMode;
	private Context context;
	private ReaderConfig config;
	private LoadOptions loadOptions;

	public MultiItemLayout(Interaction interaction) {
		item = interaction;
	}

	@Override
	public boolean render(Context context, AbsoluteLayout layout, ReaderConfig config, LoadOptions loadOptions) {
		this.context = context;
		this.config = config;
		this.loadOptions = loadOptions;
		if (item.getSections().isEmpty())
			return false;
		for (int i = 0; i < item.getSections().size(); i++) {
			Section section = item.getSections().get(i);
			AbsoluteLayout layer = new AbsoluteLayout(context);
			for (Frame frame : section.getFrames())
				new PageLayer(frame).render(context, layer, config, loadOptions);
			for (ImageItem image : section.getImages()) {
				if (!imageMode) {
					new ContentLayoutItem(image).render(context, layer, config, loadOptions);
					continue;
				}
				TextLayoutPaper text = new TextLayoutPaper(image);
				ChannelData data = text.parseContent();
				// An empty parsed title takes the page's column name, but only when setExtraData
				// supplied a page.
				if (data != null && TextUtils.isEmpty(data.getTitle()) && page != null)
					data.setTitle(page.getColumnName());
				text.render(context, layer, config, loadOptions);
			}
			layer.setVisibility(View.GONE);
			layout.addView(layer, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.MATCH_PARENT));
			layers.add(layer);
			// The alias names the deselected button image, and the button is placed by the
			// section's own left, top, width and height.
			if (showButtons && section.getAlias() != null && section.getAlias().length() > 0) {
				final int index = i;
				View button = addImage(context, layout, config, loadOptions, section.getAlias(),
						createLayoutParams(config, section.getLeft(), section.getTop(), section.getWidth(), section.getHeight()));
				button.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						select(index);
					}
				});
				buttons.add(button);
			} else {
				buttons.add(null);
			}
		}
		if (getViews() == null)
			setViews(new ArrayList<View>());
		getViews().addAll(layers);
		// This runs only after every layer and button exists, because select indexes both lists.
		// With current still -1, it shows group 0 without counting a flip.
		select(0);
		return true;
	}

	/** shows the group at index and marks its button selected */
	protected void select(int index) {
		// Re-selecting the shown group does nothing, so a tap on its button neither counts nor
		// rebuilds the button.
		if (index == current)
			return;
		if (current >= 0) {
			layers.get(current).setVisibility(View.GONE);
			// Example: render's select(0) leaves flipCount at 0, and a later select(2) hides layer
			// 0 and raises it to 1.
			flipCount++;
			swapButton(current, false);
		}
		current = index;
		layers.get(index).setVisibility(View.VISIBLE);
		swapButton(index, true);
	}

	/**
	 * The old button view is removed from its parent and from the view list. A new image (the
	 * section name when selected, the alias otherwise) is added with the old layout params and a
	 * fresh listener, then stored at the same index. Indexes past the list, or without a button,
	 * are skipped.
	 */
	private void swapButton(int index, boolean selected) {
		if (index >= buttons.size() || buttons.get(index) == null)
			return;
		Section section = item.getSections().get(index);
		View old = buttons.get(index);
		AbsoluteLayout parent = (AbsoluteLayout) old.getParent();
		parent.removeView(old);
		getViews().remove(old);
		View button = addImage(context, parent, config, loadOptions, selected ? section.getName() : section.getAlias(),
				(android.widget.AbsoluteLayout.LayoutParams) old.getLayoutParams());
		final int i = index;
		button.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				select(i);
			}
		});
		buttons.set(index, button);
	}

	public void setExtraData(PageDtd page) {
		this.page = page;
	}

	/** the group shown now */
	public Section getGroupData() {
		// Returns null until render has selected a group.
		return current < 0 ? null : item.getSections().get(current);
	}

	public int getFlipCount() {
		return flipCount;
	}
}
