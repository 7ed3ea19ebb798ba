package com.bridefen.android.reader.model;

/**
 * focus: a hot spot. Interactive ones (action_type "1") jump to a page, open a popup, link, play
 * sound or video, or close a hidden page; the others show their destination as a view element.
 * The destination file is read as getFileName and getSource, sign_x/sign_y as the highlight dot
 * and sign_duration as its repeat count.
 */
public class BookInfo extends Element {

	private static final long serialVersionUID = 1L;

	private int signX;

	private int signY;

	private String destination;

	private String type;

	private int destinationAreaX;

	private int destinationAreaY;

	private int destinationAreaWidth;

	private int destinationAreaHeight;

	private String actionType;

	private int signDuration;

	/**
	 * Returns sign_x under the name the highlight code reads.
	 */
	public int getDotX() {
		return signX;
	}

	public void setSignX(int signX) {
		this.signX = signX;
	}

	public int getDotY() {
		return signY;
	}

	public void setSignY(int signY) {
		this.signY = signY;
	}

	public String getFileName() {
		return destination;
	}

	public String getSource() {
		return destination;
	}

	public void setDestination(String destination) {
		this.destination = destination;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	/** left of the destination area (where the element the button opens is shown) */
	public int getContentX() {
		return destinationAreaX;
	}

	/**
	 * The top of the destination area, paired with getContentX.
	 */
	public int getContentY() {
		return destinationAreaY;
	}

	public void setDestinationAreaX(int destinationAreaX) {
		this.destinationAreaX = destinationAreaX;
	}

	public void setDestinationAreaY(int destinationAreaY) {
		this.destinationAreaY = destinationAreaY;
	}

	/** width of the destination area (where a popup video plays) */
	public int getContentWidth() {
		return destinationAreaWidth;
	}

	public void setDestinationAreaWidth(int destinationAreaWidth) {
		this.destinationAreaWidth = destinationAreaWidth;
	}

	/**
	 * The height of the destination area, paired with getContentWidth.
	 */
	public int getContentHeight() {
		return destinationAreaHeight;
	}

	public void setDestinationAreaHeight(int destinationAreaHeight) {
		this.destinationAreaHeight = destinationAreaHeight;
	}

	/**
	 * Only the exact string "1" counts, so null, "0" or " 1" give false.
	 */
	public boolean isInteractive() {
		return "1".equals(actionType);
	}

	public void setActionType(String actionType) {
		this.actionType = actionType;
	}

	/**
	 * Returns sign_duration unchanged as the count, with no conversion.
	 */
	public int getRepeatCount() {
		return signDuration;
	}

	public void setSignDuration(int signDuration) {
		this.signDuration = signDuration;
	}

	/**
	 * The vcad material under another name, null until setVcadInfo.
	 */
	public AdMaterial getRecord() {
		return vcad;
	}
}
