/*
 * Lists channels in a menu, one name row per channel, and marks the selected row with a tag view.
 * The selected index is kept in the adapter and read by each holder when it binds, so rows reflect
 * it only when they are next bound.
 */
package com.bridefen.android.screen.adapter;

import android.annotation.SuppressLint;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.bridefen.android.models.Channel;
import com.bridefen.android.screen.phone.sjywb.R;

import java.util.List;

public class ChannelMenuAdapter extends BaseAdapter {
	
	private List<Channel> channels;
	/**
	 * Starts at 0, so the first channel is marked until another position is set.
	 */
	private int selectedPosition;
	
	public ChannelMenuAdapter(List<Channel> channels) {
		super();
		this.channels = channels;
	}

	public int getCount() {
		return channels == null ? 0 : channels.size();
	}

	public Object getItem(int position) {
		return channels == null ? null : channels.get(position);
	}

	public long getItemId(int position) {
		return position;
	}

	@SuppressLint("InflateParams")
	public View getView(int position, View convertView, ViewGroup parent) {
		ChannelViewHolder holder;
		if (convertView == null) {
			convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_shop_menu_drawer, null);
			holder = new ChannelViewHolder();
			holder.initView(convertView);
			convertView.setTag(holder);
		}else {
			holder = (ChannelViewHolder)convertView.getTag();
		}
		holder.bindChannel(position);
		return convertView;
	}

	/**
	 * Does not call notifyDataSetChanged, so visible rows keep their old marker until they are
	 * rebound.
	 */
	public void setSelectedPosition(int selectedPosition) {
		this.selectedPosition = selectedPosition;
	}

	private class ChannelViewHolder{
		
		View tagView;
		TextView nameView;
		
		public void initView(View convertView) {
			tagView = convertView.findViewById(R.id.item_shop_menu_drawer_tag);
			nameView = (TextView)convertView.findViewById(R.id.item_shop_menu_drawer_name);
		}
		
		public void bindChannel(int position) {
			// For a null list, an out-of-range position or a null entry nothing is set, so a
			// recycled row keeps whatever it showed before.
			if (channels != null && position < channels.size() && channels.get(position) != null) {
				nameView.setText(channels.get(position).getName());
				if (selectedPosition == position) {
					tagView.setVisibility(View.VISIBLE);
				}else {
					// INVISIBLE keeps the tag's space in the layout, so names stay aligned whether
					// or not a row is selected.
					tagView.setVisibility(View.INVISIBLE);
				}
			}
		}
		
	}
	
	
}
