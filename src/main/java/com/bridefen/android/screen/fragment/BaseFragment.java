/*
 * Template for the app's fragments: onCreateView gets the view from createView, then runs
 * initView, setListeners and setupTitleBar in that order, so the last two hooks can use fields
 * that initView set.
 */
package com.bridefen.android.screen.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public abstract class BaseFragment extends RootFragment {

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = createView(inflater, container, savedInstanceState);
		initView(view);
		setListeners();
		setupTitleBar();
		return view;
	}

	/** 初始化View */
	public abstract View createView(LayoutInflater inflater,
			ViewGroup container, Bundle savedInstanceState);

	
	/** 设置titleBar */
	public abstract void setupTitleBar();

	/** 初始化监听器 */
	public abstract void setListeners();
	
	/** 查找视图和初始化视图 */
	public abstract void initView(View view);
	
}
