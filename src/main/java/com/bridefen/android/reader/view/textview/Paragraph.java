/*
 * A paragraph: its ordered text runs and a paragraph-level style.
 */
package com.bridefen.android.reader.view.textview;

import java.util.ArrayList;
import java.util.List;

public class Paragraph {
	public List<TextRun> runs = new ArrayList<TextRun>();
	
	public SpanStyle format;	


}
