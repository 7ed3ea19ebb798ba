package com.bridefen.android.reader.common.video;

/** Told when the video's play / pause state changes, so the centre play button can follow. */
public interface VideoCenterButtonListener {
	/**
	 * Takes no argument, so the listener has to read the video's play state itself.
	 */
	void onCenterButtonClick();
}
