/*
 * Side drawer listing channels, with one row marked as selected. setChannels and setPosition
 * refill the list and move the mark. A tap on a different row first reports that channel to
 * ChannelSelectListener and then moves the mark, while a tap on the selected row only reapplies
 * it.
 */
package com.bridefen.android.screen.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.bridefen.android.models.Channel;
import com.bridefen.android.screen.adapter.ChannelMenuAdapter;
import com.bridefen.android.screen.phone.sjywb.R;

import java.util.ArrayList;
import java.util.List;

public class ShopMenuDrawer extends LinearLayout implements AdapterView.OnItemClickListener{
	
	private ListView listView;
	private ChannelMenuAdapter adapter;
	private List<Channel> channels = new ArrayList<Channel>();
	/**
	 * Index of the selected row in channels.
	 */
	private int position;
	private ChannelSelectListener listener;
	public ShopMenuDrawer(Context context) {
		super(context);
		initView(context);
	}
	
	public ShopMenuDrawer(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView(context);
	}
	
	private void initView(Context context) {
		LayoutInflater.from(context).inflate(R.layout.view_shop_menu_drawer, this);
		listView = (ListView) findViewById(R.id.shop_menu_drawer_lv);
		adapter = new ChannelMenuAdapter(channels);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(this);
	}
	
	public void setChannels(List<Channel> channels, int position) {
		// ChannelMenuAdapter holds this same list, so it is refilled in place; setPosition then
		// redraws it.
		this.channels.clear();
		this.channels.addAll(channels);
		setPosition(position);
	}
	
	public void setPosition(int position) {
		this.position = position;
		adapter.setSelectedPosition(position);
		adapter.notifyDataSetChanged();
	}
	
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// Compared before setPosition changes it: with row 2 selected, tapping 2 sends nothing,
		// while tapping 3 sends channels.get(3).
		if (this.position != position && listener != null) {
			listener.onChannelSelected(channels.get(position));
		}
		setPosition(position);
	}

	public void setOnShopMenuListener(ChannelSelectListener listener) {
		this.listener = listener;
	}
	
	/**
	 * ShopMenuDrawer菜单监听回调接口
	 */
	public interface ChannelSelectListener {
		public void onChannelSelected(Channel channel);
	}

}
