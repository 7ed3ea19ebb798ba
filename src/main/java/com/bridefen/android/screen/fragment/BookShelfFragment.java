/*
 * Shows the download list as a book grid with an edit toggle in the title bar. The download
 * connection comes in through setDownloadService and must be set before the fragment resumes,
 * since onResume reloads tasks from it and gives the fresh list to the adapter.
 */
package com.bridefen.android.screen.fragment;

import android.os.Bundle;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;

import com.bridefen.android.down.DownloadInfo;
import com.bridefen.android.down.DownloadServiceConnection;
import com.bridefen.android.screen.adapter.ShelfAdapter;
import com.bridefen.android.screen.phone.sjywb.R;
import com.bridefen.android.widget.TitleBarText;

public class BookShelfFragment extends BaseFragment implements
		TitleBarText.RightClickListener {

	private TitleBarText titleBar;
	private GridView gridView;

	private ShelfAdapter adapter;
	private SparseArray<DownloadInfo> downloadItems;
	private DownloadServiceConnection downloadService;

	@Override
	public View createView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_book_shelf, container,
				false);
	}

	@Override
	public void initView(View view) {
		titleBar = (TitleBarText) view.findViewById(R.id.fragment_book_shelf_bar);
		gridView = (GridView) view.findViewById(R.id.book_shelf_gv);
		// On first creation downloadItems is still null; onResume supplies the list.
		adapter = new ShelfAdapter(getActivity(), downloadItems, downloadService);
		gridView.setAdapter(adapter);
	}

	@Override
	public void setupTitleBar() {
		String title = getResources().getString(R.string.vc_tab_menu_shelf);
		String rightText = getResources().getString(R.string.vc_edit);
		titleBar.setTitleAndRightText(title, rightText);
		// Gives the adapter a connection that may have arrived after initView built it.
		adapter.setDownloadService(downloadService);
	}

	@Override
	public void setListeners() {
		titleBar.setOnTitleBarTextRightListener(this);
	}
	
	/**
	 * Only redraws; does nothing before the view is created.
	 */
	public void refresh(){
		if(adapter != null){
			adapter.notifyDataSetChanged();
		}
	}

	@Override
	public void onBarRightClick() {
		String edit = getResources().getString(R.string.vc_edit);
		String finish = getResources().getString(R.string.vc_finish);
		String current = titleBar.getRightTextString();

		// The visible right text is the mode state: showing edit means selection is off, so a
		// click turns it on and shows finish.
		if (edit.equals(current)) {
			titleBar.setRightText(finish);
			adapter.setSelectionMode(true);
		} else {
			titleBar.setRightText(edit);
			adapter.setSelectionMode(false);
		}
	}

	@Override
	public void onResume() {
		super.onResume();

		downloadService.service.reloadTasks();

		downloadItems = downloadService.service.getDownloadInfos();
		adapter.setDownloads(downloadItems);
		// Redraws and focuses the grid 100 ms later rather than at once.
		titleBar.postDelayed(new Runnable() {
			@Override
			public void run() {
				adapter.notifyDataSetChanged();
				gridView.requestFocus();
			}
		}, 100);
	}

	@Override
	public void onPause() {
		super.onPause();
		String finish = getResources().getString(R.string.vc_finish);
		String current = titleBar.getRightTextString();
		// leave edit mode when the page is left
		if (finish.equals(current)) {
			onBarRightClick();
		}
	}

	public void setDownloadService(DownloadServiceConnection downloadService) {
		// Only the first non-null connection is kept; later calls just pass the held one to the
		// adapter if the view exists.
		if (this.downloadService == null) {
			this.downloadService = downloadService;
		}
		if (adapter != null) {
			adapter.setDownloadService(this.downloadService);
		}
	}

}
