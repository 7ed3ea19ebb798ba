/*
 * Shows one book cover in the shop gallery and opens that book's detail screen when tapped. The
 * constructors inflate the item layout, keep the given book and load the cover through setCover.
 * The click handler sends the book as the "content" extra to BookInfoActivity, or shows a toast
 * when the item was built with a null book as a placeholder.
 */
package com.bridefen.android.screen.view;

import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.bridefen.android.common.StringUtil;
import com.bridefen.android.common.ToastUtil;
import com.bridefen.android.http.HttpHeaders;
import com.bridefen.android.models.Content;
import com.bridefen.android.screen.act.BookInfoActivity;
import com.bridefen.android.screen.download.UrlTimeNormalizer;
import com.bridefen.android.screen.phone.sjywb.R;
import com.bridefen.android.util.ImageOptionsUtil;

import org.xutils.x;

public class GalleryItemView extends LinearLayout{
	private ImageView coverImage;
	private Content book;
	
	public GalleryItemView(Context context, AttributeSet attrs,String imageUrl,Content book) {
		super(context, attrs);
		initView(context, imageUrl, book);
	}
	
	public GalleryItemView(Context context, String imageUrl,Content book) {
		super(context);
		initView(context, imageUrl, book);
	}

	/**
	 * Blank covers are skipped, so the image keeps whatever the layout set. Otherwise xUtils loads
	 * the app's HTTP prefix joined to the normalized cover path, showing the loading-cover
	 * drawable in the meantime.
	 */
	public void setCover(String cover) {
		if (!StringUtil.isBlank(cover)) {
			x.image().bind(coverImage, HttpHeaders.getHttpPrefix(getContext())+UrlTimeNormalizer.normalize(cover), ImageOptionsUtil.drawableOptions(R.drawable.default_loading_cover).build());
		}
	}
	
	private void initView(Context context, String imageUrl, Content book) {
		LayoutInflater.from(context).inflate(R.layout.item_shop_gallery, this);
		coverImage = (ImageView) findViewById(R.id.item_shop_gallery_icon);
		this.book = book;
		setCover(imageUrl);
		coverImage.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if(GalleryItemView.this.book!=null){
					Intent intent = new Intent();
					intent.setClass(GalleryItemView.this.getContext(), BookInfoActivity.class);
					intent.putExtra("content", GalleryItemView.this.book);
					GalleryItemView.this.getContext().startActivity(intent);
				}else{
					ToastUtil.show("敬请期待");
				}
			}
		});
	}
}
