/*
 * A popup, animated in from the bottom, that lists share targets; picking one hands its share code
 * to an ImageSharer and closes the popup. The list field is the same object the adapter reads, so
 * setImagePath fills it from ShareConfig and refreshes the adapter. setImagePath must be called
 * after construction: until then the list is empty and the callback null, so taps do nothing.
 */
package com.bridefen.share.popu;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.bridefen.share.R;
import com.bridefen.share.ShareConfig;

import java.util.ArrayList;
import java.util.List;

public class SharePopupWindow extends PopupWindow {
	private ListView listView;
	private Button cancelButton;
	private Context context;

	/**
	 * Passed by reference to the adapter in createContentView, so it must be cleared and refilled,
	 * never replaced.
	 */
	private List<Integer> shareTypes = new ArrayList<Integer>();
	private ShareAdapter adapter;
	private ShareCallback callback;

	public SharePopupWindow(Context context) {
		super();
		this.context = context;

		setWidth(LayoutParams.MATCH_PARENT);
		setHeight(LayoutParams.WRAP_CONTENT);
		setFocusable(true);
		this.setAnimationStyle(R.style.anim_popup_from_bottom);
		// An alpha of zero makes the window's own background fully transparent, leaving only the
		// inflated layout visible.
		ColorDrawable dw = new ColorDrawable(Color.argb(0, 0, 0, 0));
		setBackgroundDrawable(dw);

		View v = createContentView(context);
		setContentView(v);

	}

	@SuppressLint("InflateParams")
	private View createContentView(Context context) {
		View contentView = LayoutInflater.from(context).inflate(R.layout.popup_bookinfo_shared, null);
		listView = (ListView) contentView.findViewById(R.id.popup_shared_listview);
		adapter = new ShareAdapter(context, shareTypes);
		cancelButton = (Button) contentView.findViewById(R.id.cancel_btn);
		listView.setAdapter(adapter);

		bindListeners();
		return contentView;
	}

	private void bindListeners() {
		cancelButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				SharePopupWindow.this.dismiss();
			}
		});

		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int positon, long id) {
				if (callback != null) {
					// The list entry, not the row position, goes to share as its index; for
					// example, with ShareConfig listing [2, 4], tapping row 0 passes 2, which
					// takes ImageSharer's WechatMoments branch.
					callback.share(context, true, shareTypes.get(positon));
					SharePopupWindow.this.dismiss();

				}
			}
		});
	}

	public void setImagePath(String imagePath) {
		callback = new ImageSharer(imagePath);
		ArrayList<Integer> types = ShareConfig.shareTypes;
		// Re-copies the current ShareConfig list on every call, so later changes to it are picked
		// up.
		shareTypes.clear();
		shareTypes.addAll(types);
		adapter.notifyDataSetChanged();
	}
}
