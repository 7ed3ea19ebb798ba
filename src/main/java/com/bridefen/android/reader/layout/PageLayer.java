package com.bridefen.android.reader.layout;

import android.content.Context;
import android.view.View;

import com.bridefen.android.reader.model.BookInfo;
import com.bridefen.android.reader.model.Frame;
import com.bridefen.android.reader.model.LoadOptions;
import com.bridefen.android.reader.view.AbsoluteLayout;
import com.bridefen.android.reader.view.ImageView;

/**
 * An image layer of the page (img element) with the buttons (focus elements) inside it.
 */
public class PageLayer extends LayoutItem {
	protected Frame config_;

	/** the view showing the image (set by the e-paper when it reuses a view) */
	protected ImageView imageView;

	protected android.widget.AbsoluteLayout.LayoutParams pageParams;

	public PageLayer(Frame frame) {
		config_ = frame;
	}

	public ImageView getImageView() {
		return imageView;
	}

	public void setImageView(ImageView imageView) {
		this.imageView = imageView;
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
		if (config_.getWidth() < 1 || config_.getHeight() < 1 || config_.getSource() == null)
			return null;
		pageParams = createLayoutParams(config, config_.getLeft(), config_.getTop(), config_.getWidth(), config_.getHeight());
		View view = addImage(context, layout, config, loadOptions, config_.getSource(), pageParams);
		if (view instanceof ImageView)
			imageView = (ImageView) view;
		if (callback != null) {
			view.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					callback.onPageHidden();
				}
			});
		}
		for (BookInfo panel : config_.getPanels()) {
			new ButtonElement(panel).render(context, layout, config, loadOptions);
		}
		return view;
	}
}
