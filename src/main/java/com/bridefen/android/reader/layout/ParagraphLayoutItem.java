package com.bridefen.android.reader.layout;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.text.Html;
import android.text.Layout;
import android.text.Spanned;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.text.style.RelativeSizeSpan;
import android.text.style.StyleSpan;
import android.widget.ScrollView;

import com.bridefen.android.crypto.AssetStore;
import com.bridefen.android.reader.model.ImageContent;
import com.bridefen.android.reader.model.LoadOptions;
import com.bridefen.android.reader.view.AbsoluteLayout;
import com.bridefen.android.reader.view.textview.MyTextView;
import com.bridefen.android.reader.view.textview.Paragraph;
import com.bridefen.android.reader.view.textview.SpanStyle;
import com.bridefen.android.reader.view.textview.TextRun;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

/**
 * A rich text of the page (rich_text element): the book's HTML file, broken into lines at the
 * element's width and drawn by MyTextView (long-press selection, copy and share) in a scrolling
 * area on its background colour.
 */
public class ParagraphLayoutItem extends LayoutItem {
	/** the text size in page units */
	private static final float TEXT_SIZE = 20;

	private ImageContent item;

	public ParagraphLayoutItem(ImageContent content) {
		item = content;
	}

	@Override
	public boolean render(Context context, AbsoluteLayout layout, ReaderConfig config, LoadOptions loadOptions) {
		if (item.getWidth() < 1 || item.getHeight() < 1 || item.getSource() == null)
			return false;
		byte[] bytes = AssetStore.readBookFile(context, config,
				config.getBasePath() + item.getSource());
		if (bytes == null)
			return false;
		Spanned html = Html.fromHtml(new String(bytes, StandardCharsets.UTF_8));
		// laid out at its size on the screen, so the text view draws it at a scale of 1
		TextPaint paint = new TextPaint();
		paint.setTextSize(TEXT_SIZE * config.getLineSpacing());
		int width = (int) (item.getWidth() * config.getLineSpacing());
		StaticLayout lines = new StaticLayout(html, paint, width, Layout.Alignment.ALIGN_NORMAL, 1f, 0f, false);
		// one paragraph per HTML block, one text run per line, one span per run
		List<Paragraph> paragraphs = new ArrayList<Paragraph>();
		Paragraph paragraph = null;
		for (int i = 0; i < lines.getLineCount(); i++) {
			int start = lines.getLineStart(i);
			String line = html.subSequence(start, lines.getLineEnd(i)).toString().trim();
			if (line.length() == 0)
				continue;
			if (paragraph == null || html.charAt(start - 1) == '\n') {
				paragraph = new Paragraph();
				paragraphs.add(paragraph);
			}
			TextRun run = new TextRun();
			run.text = line;
			SpanStyle span = new SpanStyle();
			span.end = line.length();
			span.top = lines.getLineTop(i);
			span.width = lines.getLineWidth(i);
			span.textSize = paint.getTextSize();
			for (RelativeSizeSpan size : html.getSpans(start, start, RelativeSizeSpan.class))
				span.textSize *= size.getSizeChange();
			for (StyleSpan style : html.getSpans(start, start, StyleSpan.class))
				span.bold |= (style.getStyle() & Typeface.BOLD) != 0;
			span.color = Color.BLACK;
			span.fontName = "";
			run.segments.add(span);
			paragraph.runs.add(run);
		}
		MyTextView text = new MyTextView(context);
		text.contentWidth = width;
		text.contentHeight = lines.getHeight();
		text.setParagraphList(paragraphs);
		ScrollView scroll = new ScrollView(context);
		scroll.addView(text);
		scroll.setBackgroundColor(ContentLayoutItem.color(item.getBgColor(), null, 0));
		layout.addView(scroll, createLayoutParams(config, item.getX(), item.getY(), item.getWidth(), item.getHeight()));
		if (getViews() == null)
			setViews(new ArrayList<android.view.View>());
		getViews().add(scroll);
		return true;
	}
}
