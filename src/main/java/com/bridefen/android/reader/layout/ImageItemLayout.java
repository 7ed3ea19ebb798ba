/*
 * Decodes the image file named by the button's item at the size of its destination area, then
 * shows it there, scaled to fit and centred, through the inherited show method. render returns
 * false when no bitmap comes back, and in that case nothing is added.
 */
package com.bridefen.android.reader.layout;

import android.content.Context;
import android.graphics.Bitmap;
import android.widget.ImageView.ScaleType;

import com.bridefen.android.reader.model.BookInfo;
import com.bridefen.android.reader.model.LoadOptions;
import com.bridefen.android.reader.util.ImageFactory;
import com.bridefen.android.reader.view.AbsoluteLayout;
import com.bridefen.android.reader.view.ImageView;

/** The image a button names, shown in its destination area; fails when it cannot be decoded. */
public class ImageItemLayout extends FocusDestLayout {

	public ImageItemLayout(BookInfo panel, ButtonElement parent) {
		super(panel, parent);
	}

	@Override
	public boolean render(Context context, AbsoluteLayout layout, ReaderConfig config, LoadOptions loadOptions) {
		this.context = context;
		Bitmap bitmap = new ImageFactory().decodeBitmap(config, context, item.getFileName(), loadOptions,
				destParams(config));
		// Nothing has been added to the layout yet, so returning false leaves the page as it was.
		if (bitmap == null)
			return false;
		ImageView image = new ImageView(context);
		image.setScaleType(ScaleType.FIT_CENTER);
		image.setImageBitmap(bitmap);
		show(layout, config, image);
		return true;
	}
}
