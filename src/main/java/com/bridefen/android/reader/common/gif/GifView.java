/*
 * Plays an animated GIF as a view by decoding it once into a list of still frames, one for every
 * 100 ms of play time, then stepping through them with delayed posts on its handler. setGifImage
 * feeds bytes or a stream into setMovie, which fills the frames, shows the first one and starts
 * the cycle if running. setRun turns the cycle on or off, and onDraw stretches the current frame
 * over the view's bounds. The display size comes from setDisplaySize, or else from the GIF's own
 * size.
 */
package com.bridefen.android.reader.common.gif;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Movie;
import android.graphics.Rect;
import android.os.Handler;
import android.os.Message;
import android.view.View;

import com.bridefen.android.common.FileUtils;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * Shows an animated GIF (a page image or an ad). The GIF is cut into frames every FRAME_TIME ms
 * of its play time; while running, the view steps through them. filePath and key name the
 * image it shows (for the page's view bookkeeping).
 */
@SuppressWarnings("deprecation")
public class GifView extends View {
	private static final int FRAME_TIME = 100;

	/** The GIF's frames in play order. */
	public static class Frames {
		private final List<Bitmap> list = new ArrayList<Bitmap>();

		public int getCount() {
			return list.size();
		}

		public Bitmap getFrame(int index) {
			return list.get(index);
		}
	}

	protected Frames frames = new Frames();
	protected Bitmap currentFrame;
	protected Handler handler;
	private int frameIndex;
	private boolean run = true;
	private int displayWidth;
	private int displayHeight;
	private final String filePath;
	private final String key;

	public GifView(Context context, String filePath, String key) {
		super(context);
		this.filePath = filePath;
		this.key = key;
		// A message sent to this handler only redraws the view; the frame timer posts Runnables to
		// it instead.
		handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				invalidate();
			}
		};
	}

	public void setGifImage(byte[] gif) {
		if (gif != null)
			setMovie(Movie.decodeByteArray(gif, 0, gif.length));
	}

	public void setGifImage(InputStream is) {
		try {
			setGifImage(FileUtils.readAllBytes(new BufferedInputStream(is)));
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	private void setMovie(Movie movie) {
		// Undecodable data or a zero-sized movie leaves the view empty, with no frames.
		if (movie == null || movie.width() <= 0 || movie.height() <= 0)
			return;
		// At least 1 ms, so a still GIF with zero duration still yields one frame; a 350 ms GIF
		// gives frames at 0, 100, 200 and 300 ms.
		int duration = Math.max(movie.duration(), 1);
		for (int t = 0; t < duration; t += FRAME_TIME) {
			Bitmap frame = Bitmap.createBitmap(movie.width(), movie.height(), Bitmap.Config.ARGB_8888);
			movie.setTime(t);
			movie.draw(new Canvas(frame), 0, 0);
			frames.list.add(frame);
		}
		frameIndex = 0;
		currentFrame = frames.getFrame(0);
		setSize(movie.width(), movie.height());
		if (run)
			scheduleNext();
	}

	/** Called with the GIF's own size once it is decoded. */
	protected void setSize(int width, int height) {
		// A size set earlier by setDisplaySize wins over the GIF's own size.
		if (displayWidth <= 0 || displayHeight <= 0) {
			displayWidth = width;
			displayHeight = height;
		}
		requestLayout();
	}

	public void setDisplaySize(int width, int height) {
		displayWidth = width;
		displayHeight = height;
		requestLayout();
	}

	/** Starts or stops the animation. */
	public void setRun(boolean run) {
		this.run = run;
		if (run)
			scheduleNext();
	}

	private void scheduleNext() {
		// With a single frame there is nothing to animate, so no timer is posted.
		if (frames.getCount() < 2)
			return;
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				// Stopping only sets run to false; the pending post sees that here and ends the
				// chain rather than being removed.
				if (!run)
					return;
				frameIndex = (frameIndex + 1) % frames.getCount();
				currentFrame = frames.getFrame(frameIndex);
				invalidate();
				scheduleNext();
			}
		}, FRAME_TIME);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		if (displayWidth > 0 && displayHeight > 0)
			setMeasuredDimension(displayWidth, displayHeight);
		else
			super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		if (currentFrame != null && !currentFrame.isRecycled())
			canvas.drawBitmap(currentFrame, null, new Rect(0, 0, getWidth(), getHeight()), null);
	}
}
