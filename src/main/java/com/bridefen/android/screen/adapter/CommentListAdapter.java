/*
 * Shows comments in a list, each row with author name, text and creation time. Rows are reused
 * through a holder stored in the view's tag, and the holder reads the adapter's list by position
 * when it binds.
 */
package com.bridefen.android.screen.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.bridefen.android.models.Comment;
import com.bridefen.android.screen.phone.sjywb.R;

import java.text.SimpleDateFormat;
import java.util.ArrayList;

public class CommentListAdapter extends BaseAdapter {
	
	private Context context;
	private ArrayList<Comment> comments;
	
	public CommentListAdapter(Context context, ArrayList<Comment> comments) {
		super();
		this.context = context;
		this.comments = comments;
	}

	public int getCount() {
		return comments == null ? 0 : comments.size();
	}

	public Object getItem(int position) {
		return comments == null ? null : comments.get(position);
	}

	public long getItemId(int position) {
		return position;
	}

	@SuppressLint("InflateParams")
	public View getView(int position, View convertView, ViewGroup parent) {
		CommentViewHolder viewHolder;
		if (convertView == null) {
			// The holder is created before inflation; it only needs the view once init runs.
			viewHolder = new CommentViewHolder();
			convertView = LayoutInflater.from(context).inflate(R.layout.item_comments_list, null);
			viewHolder.init(convertView);
			convertView.setTag(viewHolder);
		}else {
			viewHolder = (CommentViewHolder) convertView.getTag();
		}
		viewHolder.bindComment(position);
		return convertView;
	}

	public class CommentViewHolder{
		
		TextView contentView;
		TextView nameView;
		TextView timeView;
		
		/**
		 * Private, yet getView can call it because the holder is nested in the adapter.
		 */
		private void init(View convertView) {
			contentView = (TextView) convertView.findViewById(R.id.comment_content);
			nameView = (TextView)convertView.findViewById(R.id.comment_name);
			timeView = (TextView)convertView.findViewById(R.id.comment_time);
		}
		
		@SuppressLint("SimpleDateFormat")
		private void bindComment(int position) {
			nameView.setText(comments.get(position).getUserName());
			contentView.setText(comments.get(position).getContent());
			// A new formatter is built on each bind, giving times as year-month-day then 24-hour
			// hours, minutes and seconds.
			SimpleDateFormat sdf=new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
			String time = "";
			// Each field is read through comments.get(position), so the list must not shrink while
			// a bind is running.
			if (comments.get(position).getCreateTime() != null) {
				time = sdf.format(comments.get(position).getCreateTime());
			}else {
				// When a comment has no creation time, a fixed placeholder string is shown instead
				// of a formatted time.
				time = "2016-8-19";
			}
			timeView.setText(time);
		}
		
	}
}
