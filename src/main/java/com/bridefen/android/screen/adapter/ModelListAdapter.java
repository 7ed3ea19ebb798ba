/*
 * Lists content items with a cover, title, description, review count and a score bar. Cover size
 * is derived from the screen width in the constructor and applied to each newly inflated row; rows
 * are reused through a holder in the view's tag and filled by passing the item to the holder.
 */
package com.bridefen.android.screen.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.bridefen.android.common.DisplayUtil;
import com.bridefen.android.http.HttpHeaders;
import com.bridefen.android.models.Content;
import com.bridefen.android.screen.phone.sjywb.R;
import com.bridefen.android.util.ImageOptionsUtil;

import java.util.List;

import org.xutils.x;

public class ModelListAdapter extends BaseAdapter {
	
	private int coverWidth;
	private int coverHeight;
	
	private Context context;
	private List<Content> models;
	
	public ModelListAdapter(Context context,List<Content> models) {
		super();
		this.context = context;
		this.models = models;
		// One sixth of the screen width; for a 1080 px screen this is 180 px.
		this.coverWidth = DisplayUtil.getInstance(context).getScreenWidth() / 6;
		// Integer division first: 180 / 13 = 13, then 13 * 17 = 221 px.
		this.coverHeight = coverWidth / 13 * 17;	
	}

	public int getCount() {
		return models == null ? 0: models.size();
	}

	public Object getItem(int position) {
		return models == null ? null : models.get(position);
	}

	public long getItemId(int position) {
		return position;
	}

	@SuppressLint("InflateParams")
	public View getView(int position, View convertView, ViewGroup parent) {
		ModelViewHolder modelViewHolder;
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.item_mcplists, null);
			modelViewHolder = new ModelViewHolder();
			modelViewHolder.initView(convertView);
			convertView.setTag(modelViewHolder);
		}else {
			modelViewHolder = (ModelViewHolder) convertView.getTag();
		}
		// models is not null-checked here; with a null list getCount returns 0, so no row is
		// requested.
		modelViewHolder.bindModel(models.get(position));
		return convertView;
	}
	
	public class ModelViewHolder {
		
		ImageView coverView;
		TextView titleView;
		TextView descView;
		TextView reviewsView;
		ProgressBar progressBar;

		public void initView(View convertView) {
			coverView = (ImageView) convertView.findViewById(R.id.mcp_cover);
			// The cover's layout params are changed in place once per inflated row, so recycled
			// rows keep the size.
			ViewGroup.LayoutParams layoutParams = coverView.getLayoutParams();
			layoutParams.width = coverWidth;
			layoutParams.height = coverHeight;
			titleView = (TextView) convertView.findViewById(R.id.mcp_title);
			descView = (TextView) convertView.findViewById(R.id.mcp_desc);
			reviewsView = (TextView) convertView.findViewById(R.id.mcp_reviews);
			progressBar = (ProgressBar) convertView.findViewById(R.id.mcp_product_progress);
		}

		public void bindModel(Content product) {
			// The cover path is appended to the HTTP prefix as is, with a placeholder drawable
			// while the image loads.
			x.image().bind(coverView, HttpHeaders.getHttpPrefix(context) + product.getCover(), ImageOptionsUtil.drawableOptions(R.drawable.default_loading_cover).build());
			titleView.setText(product.getName());
			descView.setText(product.getDesc());
			// Shows the count followed by two spaces and the word reviews, for example 12 gives
			// "12  reviews".
			reviewsView.setText("" + product.getTotalReviews() + "  reviews");
			// The score is cut to an int, so 4.7 sets progress 4.
			progressBar.setProgress((int)product.getScore());
		}

	}
	
	
}
