/*
 * Places one background image of a page into the reader's absolute layout at the element's scaled
 * position. render first tries a synchronous decode of the file under StoragePaths.cameraDir. If
 * that fails, it uses a GifView for names ending in "gif", and otherwise hands an ImageView to the
 * shared asynchronous loader with a listener that fades the view in once a bitmap arrives. Every
 * created view goes both into the layout and into the inherited views list, so clearViews can
 * later detach it.
 */
package com.bridefen.android.reader.layout;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;
import android.widget.ImageView.ScaleType;

import com.bridefen.android.reader.common.gif.GifView;
import com.bridefen.android.reader.image.ImageLoadingListener;
import com.bridefen.android.reader.model.Background;
import com.bridefen.android.reader.model.LoadOptions;
import com.bridefen.android.reader.storage.StoragePaths;
import com.bridefen.android.reader.util.BitmapDecoder;
import com.bridefen.android.reader.util.ImageFactory;
import com.bridefen.android.reader.util.ImageLoadExecutor;
import com.bridefen.android.reader.util.ViewStateManager;
import com.bridefen.android.reader.view.AbsoluteLayout;
import com.bridefen.android.reader.view.ImageView;

import java.util.ArrayList;

/**
 * 图片渲染item
 * 
 * */

public class ImageLayoutItem extends LayoutItem {
	/**
	 * Tag set on asynchronously loaded views; clearViews passes a non-empty ImageView tag to
	 * BitmapCache.releaseByPath as the cache key.
	 */
	public static String bgViewTag = "bgView";
	public static String thumbnailTag = "thumbnail";

	private Background item = null;

	public ImageLayoutItem(Background background) {
		super();
		item = background;

	}

	@Override
	public boolean render(final Context context, final AbsoluteLayout layout,
			final ReaderConfig config, final LoadOptions loadOptions) {

		// A zero or negative width or height returns false with nothing added; any other size
		// returns true, including in the asynchronous branch before its load has finished.
		boolean success = false;
		// 图片需要有宽度和高度
		if (item.getWidth() < 1 || item.getHeight() < 1) {
			success = false;
		} else {
			Bitmap bitmap = null;
			android.widget.AbsoluteLayout.LayoutParams layoutParams = createLayoutParams(
					config, item.getLeft(), item.getTop(), item.getWidth(), item.getHeight());
			// 先判断文件是否存在
			String path = StoragePaths.cameraDir + item.getFileName();

			// A null loadOptions passes null options to the decoder. A null bitmap selects one of
			// the two fallbacks below, while a gif for which the decoder does return a bitmap
			// takes the first branch and shows as a still image.
			bitmap = new BitmapDecoder().loadScaledBitmap(path, loadOptions==null?null:loadOptions.getOptions());

			if (bitmap != null) {
				ImageView imageView = new ImageView(context);
				imageView.setScaleType(ScaleType.FIT_XY);
				imageView.setImageBitmap(bitmap);
				// This synchronously decoded image is added to views, so clearViews removes it.
				layout.addView(imageView, layoutParams);
				if (getViews() == null) {
					setViews(new ArrayList<View>());
				}
				getViews().add(imageView);
				success = true;

			} else if (item.getFileName().endsWith("gif")) {
				// The suffix test is case-sensitive, so a name ending in "GIF" falls through to
				// the asynchronous branch.
				GifView gifView = new ImageFactory().createGifView(config,
						context, item.getFileName(), loadOptions, layoutParams);

				layout.addView(gifView, layoutParams);
				if (getViews() == null) {
					setViews(new ArrayList<View>());
				}
				getViews().add(gifView);
				ViewStateManager.getInstance().addGifView(gifView);

				success = true;
			} else {
				// 异步加载图片
				ImageView imageView = new ImageView(context);
				imageView.setTag(bgViewTag);
				// The loader receives the view and its layout params before the view is attached
				// to the layout.
				ImageLoadExecutor.getInstance().load(imageView, context,
						config, item.getFileName(), loadOptions, layoutParams,
						createLoadListener(context, layout, layoutParams));
				imageView.setScaleType(ScaleType.FIT_XY);
				layout.addView(imageView, layoutParams);
				if (getViews() == null) {
					setViews(new ArrayList<View>());
				}
				getViews().add(imageView);
				success = true;

			}
		}
		return success;
	}

	/**
	 * 
	 * 图片加载完成时播放动画
	 */
	protected ImageLoadingListener createLoadListener(final Context context,
			final AbsoluteLayout layout,
			final android.widget.AbsoluteLayout.LayoutParams layoutParams) {
		// Only a completed load with a non-null bitmap does anything; failure and cancellation
		// leave the view as it is.
		return new ImageLoadingListener() {

			@Override
			public void onLoadingStarted(String imageUri, View view) {

			}

			@Override
			public void onLoadingFailed(String imageUri, View view,
					String failReason) {
			}

			@Override
			public void onLoadingComplete(String imageUri, View view,
					Bitmap loadedImage) {
				// A null effect makes applyAnimation fall back to its default fade-in resource.
				if (loadedImage != null) {
					applyAnimation(context, view, null);
				}

			}

			@Override
			public void onLoadingCancelled(String imageUri, View view) {

			}

		};

	}

}
