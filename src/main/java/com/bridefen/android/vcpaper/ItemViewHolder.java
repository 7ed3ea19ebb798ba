/*
 * Holds the views of one list row (thumbnail, title, summary, source, author, date and a WebView)
 * so they are looked up once and reached later through getters. PaperCache keys these holders by
 * channel name and row position to rewrite row contents in place, and checks each view for null
 * before use, since any field may stay unset.
 */
package com.bridefen.android.vcpaper;

import android.webkit.WebView;
import android.widget.TextView;

import com.bridefen.android.reader.view.ImageView;

/**
 * 缓存ListView每一条Item的所有控件
 *
 */
public class ItemViewHolder {
	/** 缩略图 */
	private ImageView thumbnail;
	private TextView summary;
	private TextView source;
	private TextView author;
	private TextView date;
	private TextView title;
	private WebView contentView;

	public ImageView getThumbnail() {
		return thumbnail;
	}

	public void setThumbnail(ImageView thumbnail) {
		this.thumbnail = thumbnail;
	}

	public TextView getSummary() {
		return summary;
	}

	public void setSummary(TextView summary) {
		this.summary = summary;
	}

	public TextView getSource() {
		return source;
	}

	public void setSource(TextView source) {
		this.source = source;
	}

	public TextView getAuthor() {
		return author;
	}

	public void setAuthor(TextView author) {
		this.author = author;
	}

	public TextView getDate() {
		return date;
	}

	public void setDate(TextView date) {
		this.date = date;
	}

	public TextView getTitle() {
		return title;
	}

	public void setTitle(TextView title) {
		this.title = title;
	}

	public WebView getContentView() {
		return contentView;
	}

	public void setContentView(WebView contentView) {
		this.contentView = contentView;
	}

}
