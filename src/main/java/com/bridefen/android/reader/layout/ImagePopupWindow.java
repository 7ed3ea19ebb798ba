/*
 * Decodes the image file a button names and, only if a bitmap comes back, shows it in a popup over
 * the layout, scaled to fit and centred.
 */
package com.bridefen.android.reader.layout;

import android.content.Context;
import android.graphics.Bitmap;
import android.widget.ImageView.ScaleType;

import com.bridefen.android.reader.model.BookInfo;
import com.bridefen.android.reader.util.ImageFactory;
import com.bridefen.android.reader.view.AbsoluteLayout;
import com.bridefen.android.reader.view.ImageView;

/** The image a button names, in a popup. */
public class ImagePopupWindow extends BasePopupWindow {

	public ImagePopupWindow(Context context, AbsoluteLayout layout, ReaderConfig config, BookInfo item) {
		// Unlike the destination-area image, no load options and no target size are passed, so the
		// decoder gets null for both.
		Bitmap bitmap = new ImageFactory().decodeBitmap(config, context, item.getFileName(), null, null);
		if (bitmap == null)
			return;
		ImageView image = new ImageView(context);
		image.setScaleType(ScaleType.FIT_CENTER);
		image.setImageBitmap(bitmap);
		show(layout, config, item, image);
	}
}
