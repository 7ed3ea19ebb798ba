/*
 * Feeds a ListView one row per share-type code, each row showing the display name ShareConfig
 * returns for that code. Rows are recycled through a ViewHolder stored in the view tag. The list
 * is held by reference, so callers change the rows by editing that list and calling
 * notifyDataSetChanged.
 */
package com.bridefen.share.popu;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.bridefen.share.R;
import com.bridefen.share.ShareConfig;

import java.util.List;

public class ShareAdapter extends BaseAdapter {
	private Context context;
	private List<Integer> shareTypes;

	public ShareAdapter(Context context, List<Integer> shares) {
		super();
		this.context = context;
		this.shareTypes = shares;
	}

	@Override
	public int getCount() {
		// A null list yields zero rows, so getView is never asked for a position.
		return shareTypes == null ? 0 : shareTypes.size();
	}

	@Override
	public Object getItem(int position) {
		return shareTypes == null ? null : shareTypes.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Rows use their position as id; the share code itself comes from getItem.
		return position;
	}

	@SuppressLint("InflateParams")
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		if (convertView == null) {
			holder = new ViewHolder();
			// Inflated with no parent, hence the lint suppression; the holder is stored as the tag
			// so a recycled view skips the view lookup.
			convertView = LayoutInflater.from(context).inflate(R.layout.item_shared_list, null);
			holder.initView(convertView);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		String name = ShareConfig.getShareName(context, shareTypes.get(position));
		holder.setName(name);
		return convertView;
	}

	public class ViewHolder {
		TextView nameView;

		public void initView(View convertView) {
			nameView = (TextView) convertView.findViewById(R.id.shared_name);
		}

		public void setName(String name) {
			nameView.setText(name);
		}
	}
}
