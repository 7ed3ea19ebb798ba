package com.bridefen.android.reader.model;

import java.io.Serializable;

/**
 * Timing of one shown ad (or of the reading itself): when it started, how long it played, which ad
 * and page.
 */
public class AdRecord implements Serializable {

	private static final long serialVersionUID = 1L;

	private long startTime;

	private long playTime;

	private String adId;

	private long showTime;

	private long lastTime;

	private int currentPage;

	public long getStartTime() {
		return startTime;
	}

	public void setStartTime(long startTime) {
		this.startTime = startTime;
	}

	/** the durations added so far */
	public long getPlayTime() {
		return playTime;
	}

	/**
	 * Adds to the running total rather than replacing it: durations 300 and 200 give getPlayTime
	 * 500. playTime starts at 0 and nothing here resets it.
	 */
	public void addDuration(int duration) {
		this.playTime += duration;
	}

	public String getAdId() {
		return adId;
	}

	public void setAdId(String adId) {
		this.adId = adId;
	}

	public void setShowTime(long showTime) {
		this.showTime = showTime;
	}

	public void setLastTime(long lastTime) {
		this.lastTime = lastTime;
	}

	public void setCurrentPage(int currentPage) {
		this.currentPage = currentPage;
	}
}
