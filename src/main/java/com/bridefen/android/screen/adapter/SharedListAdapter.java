/*
 * Lists share targets whose entries are Integer ids, showing for each the display name that
 * ShareConfig gives for that id. Rows are reused through a holder kept in the view's tag, and the
 * name is looked up and set on every bind.
 */
package com.bridefen.android.screen.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.bridefen.android.pad.test.R;
import com.bridefen.share.ShareConfig;

import java.util.List;

public class SharedListAdapter extends BaseAdapter {
	
	
	private Context context;
	/**
	 * Holds share ids, not names; names are only resolved in getView.
	 */
	private List<Integer> items;
	
	public SharedListAdapter(Context context, List<Integer> items) {
		super();
		this.context = context;
		this.items = items;
	}

	@Override
	public int getCount() {
		return items == null ? 0 : items.size();
	}

	@Override
	public Object getItem(int position) {
		return items == null ? null : items.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@SuppressLint("InflateParams")
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		SharedViewHolder viewHolder;
		// A new row and holder are made only when there is no recycled view to reuse.
		if (convertView == null) {
			viewHolder = new SharedViewHolder();
			convertView = LayoutInflater.from(context).inflate(R.layout.item_shared_list, null);
			viewHolder.initView(convertView);
			convertView.setTag(viewHolder);
		}else {
			viewHolder = (SharedViewHolder) convertView.getTag();
		}
		// The name is resolved from the id at this position on every bind, including for recycled
		// rows.
		viewHolder.setName(ShareConfig.getShareName(context, items.get(position)));
		return convertView;
	}

	
	public class SharedViewHolder{
		TextView nameView;
		
		public void initView(View convertView) {
			nameView = (TextView) convertView.findViewById(R.id.shared_name);
		}
		
		public void setName(String name) {
			nameView.setText(name);
		}
		
		
	}
	
}
