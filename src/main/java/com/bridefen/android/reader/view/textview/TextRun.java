package com.bridefen.android.reader.view.textview;

import java.util.ArrayList;
import java.util.List;

/**
 * One text run: the shared font name and its styled spans, which index into that same string.
 */
public class TextRun {
	public String fontName = "";
	public List<SpanStyle> segments = new ArrayList<SpanStyle>();
}
