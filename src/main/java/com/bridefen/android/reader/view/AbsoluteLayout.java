/*
 * Extends the platform absolute layout with a settable page-hiding callback and with extra
 * teardown in removeAllViews. WebView children are destroyed, and children tagged with
 * OnLineControlUtil.TAG keep their contents. Other ViewGroup children are emptied before every
 * direct child is detached.
 */
package com.bridefen.android.reader.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.bridefen.android.reader.layout.HidePageCallback;
import com.bridefen.android.reader.util.OnLineControlUtil;

public class AbsoluteLayout extends android.widget.AbsoluteLayout {
	/** 隐藏页面的回调对象 */
	private HidePageCallback hidePageCallBack;

	public AbsoluteLayout(Context context) {
		super(context);
	}

	public AbsoluteLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public AbsoluteLayout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	/**
	 * 设置隐藏页面的回调对象
	 * @param hidePageCallBack
	 */
	public void setHidePageCallBack(HidePageCallback hidePageCallBack) {
		this.hidePageCallBack = hidePageCallBack;
	}
	
	/**
	 * 获取隐藏页面的回调对象
	 */
	public HidePageCallback getHidePageCallBack(){
			if(this.hidePageCallBack!=null){
				return this.hidePageCallBack;
				
			}else{
				return null;
			}
	}

	/**
	 * 销毁子WebView，并清空其他子ViewGroup（带OnLineControlUtil.TAG标记的除外）
	 */
	@Override
	public void removeAllViews() {

		// Only direct children are visited, and none is detached until the loop ends.
		for (int i = 0; i < getChildCount(); i++) {
			if (getChildAt(i) instanceof WebView) {
				((WebView) getChildAt(i)).destroy();

			} else if(getChildAt(i).getTag()!=null && getChildAt(i).getTag().equals(OnLineControlUtil.TAG)){
				// 带该标记的视图保留其子视图
			}else{
				if (getChildAt(i) instanceof ViewGroup) {
					// An exception while clearing a nested ViewGroup is ignored so the remaining
					// children are still handled.
					try{
						((ViewGroup) getChildAt(i)).removeAllViews();
					}catch(Exception e){
						
					}
				}
			}
		}
		// Tagged children are detached here too; only their own children stay attached to them.
		super.removeAllViews();
	}

}
