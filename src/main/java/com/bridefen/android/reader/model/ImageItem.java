package com.bridefen.android.reader.model;

/**
 * text: a text block. content is the source: the text itself with type "char", else a file of the
 * book, which getDisplaySource gives as a resource to fetch. font_color is kept as the border colour,
 * bg_color as the fill colour, bg_color_alpha as caption and font_color_alpha as tooltip.
 */
public class ImageItem extends Element {

	private static final long serialVersionUID = 1L;

	private String source;

	private String borderColor;

	private int fontSize;

	private String fillColor;

	private String sourceType;

	private String caption;

	private String tooltip;

	/** copies every setting of other into this text */
	public void copyFrom(ImageItem other) {
		left = other.left;
		top = other.top;
		width = other.width;
		height = other.height;
		// These are references, not copies: both texts then share the same vcad material and
		// resource objects.
		vcad = other.vcad;
		source = other.source;
		borderColor = other.borderColor;
		fontSize = other.fontSize;
		fillColor = other.fillColor;
		sourceType = other.sourceType;
		caption = other.caption;
		tooltip = other.tooltip;
		resource = other.resource;
	}

	public String getSource() {
		return source;
	}

	public void setSource(String source) {
		this.source = source;
	}

	/** the file a text of a type other than "char" shows, null for a literal ("char") text */
	public String getDisplaySource() {
		// Only the exact, case-sensitive "char" counts as literal, so a null or "CHAR" type
		// returns source as a file.
		return "char".equals(sourceType) ? null : source;
	}

	public String getBorderColor() {
		return borderColor;
	}

	public void setBorderColor(String borderColor) {
		this.borderColor = borderColor;
	}

	public int getFontSize() {
		return fontSize;
	}

	public void setFontSize(int fontSize) {
		this.fontSize = fontSize;
	}

	public String getFillColor() {
		return fillColor;
	}

	public void setFillColor(String fillColor) {
		this.fillColor = fillColor;
	}

	public String getSourceType() {
		return sourceType;
	}

	public void setSourceType(String sourceType) {
		this.sourceType = sourceType;
	}

	/** the text's type, its label */
	public String getLabel() {
		return sourceType;
	}

	public String getCaption() {
		return caption;
	}

	public void setCaption(String caption) {
		this.caption = caption;
	}

	public String getTooltip() {
		return tooltip;
	}

	public void setTooltip(String tooltip) {
		this.tooltip = tooltip;
	}

	/**
	 * getGroup, getAdMaterial and getLink all return the same vcad material, null until
	 * setVcadInfo.
	 */
	public AdMaterial getGroup() {
		return vcad;
	}

	public AdMaterial getAdMaterial() {
		return vcad;
	}

	/** the vcad ad material, as the e-paper reads it */
	public AdMaterial getLink() {
		return vcad;
	}
}
