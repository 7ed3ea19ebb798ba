package com.bridefen.android.reader.view.textview;

import java.util.ArrayList;
import java.util.List;

/**
 * One text run: its text and its styled spans, which index into that text.
 */
public class TextRun {
	public String text = "";
	public List<SpanStyle> segments = new ArrayList<SpanStyle>();
}
