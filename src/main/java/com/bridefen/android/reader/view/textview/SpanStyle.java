package com.bridefen.android.reader.view.textview;

/**
 * One styled run of a rich-text line: its character range [start, end), where it is drawn
 * (top, left, width, baseline, once measured) and how (size, colours, decorations, font).
 */
public class SpanStyle {
	/**
	 * end is exclusive: a run with start 3 and end 7 covers four characters.
	 */
	public int start;
	public int end;
	public float top;
	public float left;
	public float width;
	public float baseline;
	public float letterSpacing;
	public float textSize;
	public int color;
	public int backgroundColor;
	public boolean measured;
	public boolean underline;
	public boolean strikethrough;
	public boolean overline;
	public boolean bold;
	public boolean italic;
	public String fontName;
}
