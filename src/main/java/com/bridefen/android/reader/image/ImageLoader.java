/*
 * Loads pictures off the main thread and shows them in ImageViews. displayImage sets the
 * placeholder and tells the listener the load has started. It then reads the bytes with read on a
 * two-thread pool, decodes them with decode, and posts the result back to the main looper, where
 * the view and listener are updated. A singleton holds the application context so that pages can
 * share the pool.
 */
package com.bridefen.android.reader.image;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.widget.ImageView;

import com.bridefen.android.common.FileUtils;
import com.bridefen.android.crypto.AssetStore;
import com.bridefen.android.reader.layout.ReaderConfig;
import com.bridefen.android.reader.model.LoadOptions;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Shows the e-paper's pictures: a news picture (http url) is fetched once into the given folder
 * and read from there afterwards; with a page config the url is a file of the book. The view shows
 * the placeholder until the picture is decoded (scaled down to the given size when there is one).
 */
public class ImageLoader {

	/**
	 * Created lazily by the synchronized getInstance; later calls ignore the Context they pass.
	 */
	private static ImageLoader instance;

	private final Context context;

	private final ExecutorService executor = Executors.newFixedThreadPool(2);

	private final Handler handler = new Handler(Looper.getMainLooper());

	private int placeholder;

	private ImageLoader(Context context) {
		this.context = context.getApplicationContext();
	}

	public static synchronized ImageLoader getInstance(Context context) {
		if (instance == null)
			instance = new ImageLoader(context);
		return instance;
	}

	public void setPlaceholderResource(int placeholder) {
		this.placeholder = placeholder;
	}

	public void displayImage(String dir, String url, ImageView view, ImageLoadingListener listener, LoadOptions options) {
		displayImage(dir, url, view, listener, 0, 0, null, options);
	}

	public void displayImageSized(String dir, String url, ImageView view, ImageLoadingListener listener, int width,
			int height, ReaderConfig config, LoadOptions options) {
		displayImage(dir, url, view, listener, width, height, config, options);
	}

	public void displayImage(final String dir, final String url, final ImageView view,
			final ImageLoadingListener listener, final int width, final int height, final ReaderConfig config,
			LoadOptions options) {
		if (placeholder != 0)
			view.setImageResource(placeholder);
		if (listener != null)
			listener.onLoadingStarted(url, view);
		executor.execute(new Runnable() {
			public void run() {
				// A failed read returns null and decode passes it on, so every failure ends as
				// onLoadingFailed.
				final Bitmap bitmap = decode(read(dir, url, config), width, height);
				handler.post(new Runnable() {
					public void run() {
						// Runs on the main thread, the only place view changes are allowed; on
						// failure the placeholder, if any, stays.
						if (bitmap != null)
							view.setImageBitmap(bitmap);
						if (listener == null)
							return;
						if (bitmap != null)
							listener.onLoadingComplete(url, view, bitmap);
						else
							listener.onLoadingFailed(url, view, "no image: " + url);
					}
				});
			}
		});
	}

	/** the picture's bytes, or null */
	private byte[] read(String dir, String url, ReaderConfig config) {
		try {
			// Book files, for load mode 1 or source type 0, are read through AssetStore with the
			// url as the file name; dir is then not used.
			if (config != null && (config.getLoadMode() == 1 || config.getSourceType() == 0))
				return AssetStore.readBookFile(context, config, url);
			InputStream in;
			if (url.startsWith("http")) {
				// Downloads are cached under the decimal hash code of the url, so a second request
				// for the same url reads the file instead of the network; two urls with the same
				// hash share one file.
				File file = new File(dir, String.valueOf(url.hashCode()));
				if (!file.exists()) {
					file.getParentFile().mkdirs();
					InputStream net = new URL(url).openStream();
					byte[] fetched = FileUtils.readAllBytes(new BufferedInputStream(net));
					net.close();
					FileOutputStream out = new FileOutputStream(file);
					out.write(fetched);
					out.close();
				}
				in = new FileInputStream(file);
			} else {
				in = new FileInputStream(url);
			}
			byte[] data = FileUtils.readAllBytes(new BufferedInputStream(in));
			in.close();
			return data;
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	private static Bitmap decode(byte[] data, int width, int height) {
		if (data == null)
			return null;
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeByteArray(data, 0, data.length, options);
		// Bounds first, then a power-of-two sample: a 2000x1500 picture asked for at 400x300 gets
		// 4 and decodes at 500x375; a width or height of 0 keeps 1, the full size.
		options.inSampleSize = ImageCache.calculateInSampleSize(options, width, height);
		options.inJustDecodeBounds = false;
		return BitmapFactory.decodeByteArray(data, 0, data.length, options);
	}
}
