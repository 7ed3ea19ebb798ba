/*
 * Feeds a list of Content items into a grid, inflating one cover-and-title cell per item and
 * reusing cells through a holder kept in each view's tag. The cover size is worked out once in the
 * constructor from the screen width, and the holder applies it to every newly inflated cell.
 * Binding sets the title and loads the cover image from the HTTP prefix plus the normalized cover
 * path.
 */
package com.bridefen.android.screen.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bridefen.android.common.DisplayUtil;
import com.bridefen.android.http.HttpHeaders;
import com.bridefen.android.models.Content;
import com.bridefen.android.screen.download.UrlTimeNormalizer;
import com.bridefen.android.screen.phone.sjywb.R;
import com.bridefen.android.util.ImageOptionsUtil;

import java.util.List;

import org.xutils.x;

public class BookShopGridAdapter extends BaseAdapter {
	
	
	private Context context;
	private List<Content> products;
	private int coverWidth;
	private int coverHeight;
	
	public BookShopGridAdapter(List<Content> products, Context context) {
		
		super();
		this.products = products;
		this.context = context;
		
		// Screen width minus 80dp of spacing, split into three columns; for example a 1080 px
		// screen at density 3 gives (1080 - 240) / 3 = 280 px.
		this.coverWidth = (DisplayUtil.getInstance(context).getScreenWidth() - DisplayUtil.dpToPx(context, 80)) / 3;
		// Integer division runs first, so 280 gives 280 / 13 = 21, then 21 * 17 = 357 px.
		this.coverHeight =coverWidth / 13 * 17;
		
	}

	public int getCount() {
		return products == null ? 0 : products.size();
	}

	public Object getItem(int position) {
		// With a list present, a position outside its range throws rather than returning null.
		return products == null ? null : products.get(position);
	}

	public long getItemId(int position) {
		return position;
	}

	@SuppressLint("InflateParams")
	public View getView(int position, View convertView, ViewGroup parent) {
		BookShopViewHolder bookShopViewHolder;
		// A null convertView means no recycled cell is available, so one is inflated and gets a
		// new holder; otherwise the holder is read back from the tag.
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.bookshop_gride_itemview, null);
			bookShopViewHolder = new BookShopViewHolder();
			bookShopViewHolder.initView(convertView);
			convertView.setTag(bookShopViewHolder);
		}else {
			bookShopViewHolder = (BookShopViewHolder) convertView.getTag();
		}
		// Binding runs on every call, so a recycled cell is refilled with the data for its new
		// position.
		bookShopViewHolder.bindProduct(position);
		return convertView;
	}
	
	public class BookShopViewHolder{
		
		private ImageView coverView;
		private TextView titleView;

		public void initView(View convertView) {
			coverView = (ImageView) convertView.findViewById(R.id.book_shop_gride_img);
			titleView = (TextView) convertView.findViewById(R.id.book_title_view);
			// The cover's existing layout params are changed in place, only when a cell is
			// inflated; recycled cells keep that size.
			ViewGroup.LayoutParams layoutParams = coverView.getLayoutParams();
			layoutParams.width = coverWidth;
			layoutParams.height = coverHeight;
		}
		
		public void bindProduct(int position) {
			titleView.setText(products.get(position).getName());
			// The placeholder drawable is set in the image options passed to the loader.
			x.image().bind(coverView, HttpHeaders.getHttpPrefix(context) + UrlTimeNormalizer.normalize(products.get(position).getCover()), 
					ImageOptionsUtil.drawableOptions(R.drawable.default_loading_cover).build());
		}
		
	}
	
	
}
