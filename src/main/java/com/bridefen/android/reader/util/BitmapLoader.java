/*
 * Decodes an image away from the calling thread and posts the result back to set it on an
 * ImageView. run is meant for a worker thread. The Handler built in the constructor is tied to the
 * constructing thread's Looper, so the view update and the listener call happen on that thread.
 */
package com.bridefen.android.reader.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.widget.AbsoluteLayout;

import com.bridefen.android.reader.image.ImageLoadingListener;
import com.bridefen.android.reader.layout.ReaderConfig;
import com.bridefen.android.reader.model.LoadOptions;
import com.bridefen.android.reader.view.ImageView;

public class BitmapLoader implements Runnable{
	private String path;
	private ReaderConfig layout;
	private Bitmap bitmap = null;
	private LoadOptions item;
	private AbsoluteLayout.LayoutParams params;
	private Context context;
	private ImageHandler handler;
	private ImageView imageView;
	private ImageLoadingListener callback;

	public BitmapLoader(ImageView imageView , Context context, ReaderConfig layout, String path, LoadOptions item, AbsoluteLayout.LayoutParams params, ImageLoadingListener callback) {
		this.imageView = imageView;
		this.context = context;
		this.layout = layout;
		this.path = path;
		this.item = item;
		this.params = params;
		this.callback = callback;
		handler = new ImageHandler();
	}

	public void run() {
		ImageFactory imageUtil = new ImageFactory();
		bitmap = imageUtil.decodeBitmap(layout, context, path, item, params);
		if (bitmap != null) {
			// Nothing is posted when decoding returns null, so the listener hears nothing in that
			// case.
			handler.sendEmptyMessage(0);
		}
	}

	class ImageHandler extends Handler {

		public ImageHandler() {
		}

		public ImageHandler(Looper L) {
			super(L);
		}

		@Override
		public void handleMessage(Message msg) {

			switch (msg.what) {
			case 0:				
				// The bitmap may have been recycled between decoding and delivery; then neither
				// the view nor the listener is touched.
				if (!bitmap.isRecycled()) {
					imageView.setImageBitmap(bitmap);
					callback.onLoadingComplete(path, imageView, bitmap);					
				}
				break;
			default:
				break;
			}
		}
	}

}
