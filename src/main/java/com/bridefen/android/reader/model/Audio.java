package com.bridefen.android.reader.model;

/**
 * audio: the page's (or a group's) background sound. repeat is read as the loop count getType
 * (-1 plays forever), delay_time as getDelay and range as getLength.
 */
public class Audio extends Element {

	private static final long serialVersionUID = 1L;

	private String source;

	private int repeat;

	private long delayTime;

	private int range;

	public String getSource() {
		return source;
	}

	public void setSource(String source) {
		this.source = source;
	}

	/** the sound file; schedulers with the same one are not started twice */
	public String getId() {
		return source;
	}

	public int getType() {
		return repeat;
	}

	public void setRepeat(int repeat) {
		this.repeat = repeat;
	}

	/**
	 * Returns delay_time as stored, with no unit conversion.
	 */
	public long getDelay() {
		return delayTime;
	}

	public void setDelayTime(long delayTime) {
		this.delayTime = delayTime;
	}

	public int getLength() {
		return range;
	}

	public void setRange(int range) {
		this.range = range;
	}

	/**
	 * The vcad material handed over by the parser, null until setVcadInfo is called.
	 */
	public AdMaterial getPosition() {
		return vcad;
	}
}
