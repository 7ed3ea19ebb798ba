/*
 * Lines recorded for one paragraph; getLines returns null until a line is added.
 */
package com.bridefen.android.reader.view.textview;

import java.util.ArrayList;
import java.util.List;

public class ParagraphLayout {
	
	private List<LineLayout> lines;

	public List<LineLayout> getLines() {
		return lines;
	}

	public void addLine(LineLayout line) {
		if(lines == null){
			lines = new ArrayList<LineLayout>();
		}
		lines.add(line);
	}
	
}
