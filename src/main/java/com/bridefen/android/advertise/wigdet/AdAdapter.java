/*
 * Serves a list of AdView objects to an AdapterView, where each AdView is itself the row view.
 * setItems swaps the whole list and refreshes the attached view.
 */
package com.bridefen.android.advertise.wigdet;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * 广告位中各条广告的视图（AdView 本身即为列表项）
 */
public class AdAdapter extends BaseAdapter {
	private List<AdView> items = new ArrayList<AdView>();

	public AdAdapter(Context context) {
	}

	public void setItems(List<AdView> items) {
		this.items = items;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public Object getItem(int position) {
		return items.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Returns the stored AdView itself and ignores convertView, so each ad keeps its own view
		// instance.
		return items.get(position);
	}
}
