/*
 * Hosts the paper reader by placing the decor view of HomeActivity's paper window, stretched to
 * full size, inside its own layout; the other hooks do nothing.
 */
package com.bridefen.android.screen.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.bridefen.android.screen.act.HomeActivity;
import com.bridefen.android.screen.phone.sjywb.R;

public class PaperFragment extends BaseFragment {

	private HomeActivity homeActivity;

	@Override
	public View createView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_paper, container, false);
		LinearLayout layout = (LinearLayout) view
				.findViewById(R.id.paperreader_content_layout);
		layout.addView(homeActivity.getPaperWindow().getDecorView(),
				ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
		return view;
	}

	/**
	 * Must be called before the view is created, because createView reads homeActivity.
	 */
	public void setHomeActivity(HomeActivity homeAct) {
		this.homeActivity = homeAct;
	}

	@Override
	public void setupTitleBar() {
	}

	@Override
	public void setListeners() {
	}

	@Override
	public void initView(View view) {
	}

}
