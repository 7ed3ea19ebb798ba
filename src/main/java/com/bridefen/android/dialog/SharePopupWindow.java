/*
 * A bottom popup that lists share targets and passes the tapped one to a ShareHandler. The
 * constructor builds the content once and gives the adapter selectedIds, the same list that each
 * show method clears, refills from ShareConfig.shareIds and then reports as changed. The show
 * methods differ only in which ContentShare constructor builds the handler. A tap hands the id at
 * that position to the handler and closes the popup; until a show method has set the handler, taps
 * do nothing and the popup stays open.
 */
package com.bridefen.android.dialog;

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

import com.bridefen.android.models.Content;
import com.bridefen.android.pad.test.R;
import com.bridefen.android.screen.adapter.SharedListAdapter;
import com.bridefen.android.screen.share.ContentShare;
import com.bridefen.android.screen.share.ShareHandler;
import com.bridefen.share.ShareConfig;

import java.util.ArrayList;
import java.util.List;

public class SharePopupWindow extends PopupWindow {

	/**分享项*/
	private ListView listView;
	
	private Button cancelButton;

	private SharedListAdapter adapter;
	
	/**监听器*/
	private ShareHandler shareHandler;
	
	private Context context;
	
	/**
	 * Passed to the adapter at construction and afterwards only cleared and refilled, never
	 * reassigned.
	 */
	private List<Integer> selectedIds = new ArrayList<Integer>();
	
	public SharePopupWindow( Context context ) {
		this.context = context;
		setWidth( LayoutParams.MATCH_PARENT );
		setHeight( LayoutParams.WRAP_CONTENT );
		// Focusable so the popup takes input, sliding from the bottom over a transparent
		// background.
		setFocusable( true );
		setAnimationStyle( R.style.anim_popup_from_bottom );
		setBackgroundDrawable( new ColorDrawable( Color.argb( 0, 0, 0, 0 ) ) );
		setContentView( createContentView( context ) );
	}
	
	@SuppressLint("InflateParams")
	private View createContentView( Context context ) {
		View contentView = LayoutInflater.from(context).inflate(R.layout.popup_bookinfo_shared, null);
		listView = (ListView) contentView.findViewById(R.id.popup_shared_listview);
		adapter = new SharedListAdapter(context, selectedIds);
		cancelButton = (Button) contentView.findViewById(R.id.cancel_btn);;
		listView.setAdapter(adapter);
		// 绑定事件监听器
		bindListeners();
		return contentView;
	}
	
	private void bindListeners(){
		cancelButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				if ( shareHandler != null ) {
					// position indexes selectedIds as loaded by the last show call; the popup
					// closes only when a handler exists.
					shareHandler.share( context, true, selectedIds.get( position ) );
					dismiss();
				}
			}
		});
	}

	/**
	 * 显示分享列表
	 * @param content 分享的内容
	 */
	public void showShare(Content content){
		// Each call replaces the previous handler, so a tap shares the most recently shown
		// content.
		shareHandler = new ContentShare(content);
		//组装数据列表
		ArrayList<Integer> shareIds = ShareConfig.shareIds ;
		// 清空历史数据，加入新数据
		selectedIds.clear();
		selectedIds.addAll(shareIds);
		// Tells the adapter to redraw from the refilled list.
		adapter.notifyDataSetChanged();
	}
	
	public void showShareWithName(Content content, String userName){
		// Same refresh as showShare, with the user name also given to the handler.
		shareHandler = new ContentShare(content, userName);
		//组装数据列表
		ArrayList<Integer> shareIds = ShareConfig.shareIds ;
		// 清空历史数据，加入新数据
		selectedIds.clear();
		selectedIds.addAll(shareIds);
		adapter.notifyDataSetChanged();
	}
	
	public void showShareWithNames(Content content,String userName,
			String readerUid){
		// Same refresh, with user name and reader uid given to the handler.
		shareHandler = new ContentShare(content, userName, readerUid);
		//组装数据列表
		ArrayList<Integer> shareIds = ShareConfig.shareIds ;
		// 清空历史数据，加入新数据
		selectedIds.clear();
		selectedIds.addAll(shareIds);
		adapter.notifyDataSetChanged();
	}
	
	public void showShareWithInfo(Content content,String userName, String info){
		// Same refresh, with user name and extra info given to the handler.
		shareHandler = new ContentShare(content,userName, info);
		//组装数据列表
		ArrayList<Integer> shareIds = ShareConfig.shareIds ;
		// 清空历史数据，加入新数据
		selectedIds.clear();
		selectedIds.addAll(shareIds);
		adapter.notifyDataSetChanged();
	}
}
