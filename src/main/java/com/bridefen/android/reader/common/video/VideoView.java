package com.bridefen.android.reader.common.video;

import android.content.Context;
import android.media.MediaPlayer;
import android.util.AttributeSet;

/**
 * The reader's video view: the platform VideoView that keeps its MediaPlayer once prepared
 * (for subclasses), can be forced to a display size and tells a listener when the video size
 * changes. netVideo marks a streamed URL, internalFile a path inside the book's assets.
 */
public class VideoView extends android.widget.VideoView {
	protected MediaPlayer mediaPlayer;
	private MediaPlayer.OnPreparedListener preparedListener;
	private MySizeChangeListener sizeChangeListener;
	private boolean netVideo;
	private boolean internalFile;
	private int forcedWidth;
	private int forcedHeight;

	public interface MySizeChangeListener {
		void onSizeChanged();
	}

	public VideoView(Context context) {
		super(context);
		init();
	}

	public VideoView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	/**
	 * Taken once on the superclass. The override below stores callers' listeners instead, so this
	 * hook always runs first and keeps mediaPlayer.
	 */
	private void init() {
		super.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
			@Override
			public void onPrepared(MediaPlayer mp) {
				mediaPlayer = mp;
				// Attached to each prepared player, so a size change of any video reaches
				// sizeChangeListener.
				mp.setOnVideoSizeChangedListener(new MediaPlayer.OnVideoSizeChangedListener() {
					@Override
					public void onVideoSizeChanged(MediaPlayer mp, int width, int height) {
						if (sizeChangeListener != null)
							sizeChangeListener.onSizeChanged();
					}
				});
				if (preparedListener != null)
					preparedListener.onPrepared(mp);
			}
		});
	}

	/**
	 * Does not call super, which keeps the internal hook from being replaced.
	 */
	@Override
	public void setOnPreparedListener(MediaPlayer.OnPreparedListener l) {
		preparedListener = l;
	}

	public void setMySizeChangeLinstener(MySizeChangeListener l) {
		sizeChangeListener = l;
	}

	/**
	 * Reports 0 before the first prepare and after release().
	 */
	public int getVideoWidth() {
		return mediaPlayer == null ? 0 : mediaPlayer.getVideoWidth();
	}

	public int getVideoHeight() {
		return mediaPlayer == null ? 0 : mediaPlayer.getVideoHeight();
	}

	public void setVideoSize(int width, int height) {
		forcedWidth = width;
		forcedHeight = height;
		requestLayout();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// The forced size is used only when both sides are positive. Otherwise the platform's
		// measuring applies.
		if (forcedWidth > 0 && forcedHeight > 0)
			setMeasuredDimension(forcedWidth, forcedHeight);
		else
			super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}

	public void setNetVideo(boolean netVideo) {
		this.netVideo = netVideo;
	}

	public void setInternalFile(boolean internalFile) {
		this.internalFile = internalFile;
	}

	/** Stops playback and drops the player. */
	public void release() {
		stopPlayback();
		// Cleared so that getVideoWidth and getVideoHeight report 0 afterwards.
		mediaPlayer = null;
	}
}
