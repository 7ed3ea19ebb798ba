/*
 * Holds a touch-started sound from a page layout: its source file, repeat count, play and pause
 * image names, an auto-start flag, and the progress bar's image and box. The touch area comes from
 * Element's position and size.
 */
package com.bridefen.android.reader.model;

/**
 * touch_audio: a sound started by touching its area, with play/pause images and a progress bar.
 */
public class AudioItemData extends Element {

	private static final long serialVersionUID = 1L;

	private String source;

	/**
	 * The repeat count is stored as given, with no range check here.
	 */
	private int repeat;

	private String interrupt;

	private String playImage;

	private String pauseImage;

	private boolean autoStart;

	private String progressBar;

	/**
	 * The progress bar has its own box, kept apart from the element's left, top, width and height.
	 */
	private int barX;

	private int barY;

	private int barWidth;

	private int barHeight;

	public String getSource() {
		return source;
	}

	public int getRepeat() {
		return repeat;
	}

	public String getPlayImage() {
		return playImage;
	}

	public String getPauseImage() {
		return pauseImage;
	}

	public boolean isAutoStart() {
		return autoStart;
	}

	public void setSource(String source) {
		this.source = source;
	}

	public void setRepeat(int repeat) {
		this.repeat = repeat;
	}

	public void setInterrupt(String interrupt) {
		this.interrupt = interrupt;
	}

	public void setPlayImage(String playImage) {
		this.playImage = playImage;
	}

	public void setPauseImage(String pauseImage) {
		this.pauseImage = pauseImage;
	}

	public void setAutoStart(boolean autoStart) {
		this.autoStart = autoStart;
	}

	public void setProgressBar(String progressBar) {
		this.progressBar = progressBar;
	}

	public void setBarX(int barX) {
		this.barX = barX;
	}

	public void setBarY(int barY) {
		this.barY = barY;
	}

	public void setBarWidth(int barWidth) {
		this.barWidth = barWidth;
	}

	public void setBarHeight(int barHeight) {
		this.barHeight = barHeight;
	}
}
