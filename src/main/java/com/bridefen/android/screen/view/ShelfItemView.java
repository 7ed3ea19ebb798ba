/*
 * Shows one book in the shelf grid: cover, name, progress bar, download toggle and delete button.
 * bind registers the view as the DownloadInfo's external listener, so download callbacks drive the
 * progress and visibility of the controls. Delete and toggle clicks are forwarded to a
 * ProgressCallback with the row position or task id. A cover click opens the reader only when the
 * download and delete controls are both hidden.
 */
package com.bridefen.android.screen.view;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bridefen.android.common.DisplayUtil;
import com.bridefen.android.common.Logger;
import com.bridefen.android.common.StringUtil;
import com.bridefen.android.down.DownloadInfo;
import com.bridefen.android.down.DownloadListener;
import com.bridefen.android.down.DownloadState;
import com.bridefen.android.http.HttpHeaders;
import com.bridefen.android.screen.callback.ProgressCallback;
import com.bridefen.android.screen.download.DownloadHelper;
import com.bridefen.android.screen.download.ReaderHelper;
import com.bridefen.android.screen.download.UrlTimeNormalizer;
import com.bridefen.android.screen.phone.sjywb.R;
import com.bridefen.android.util.ImageOptionsUtil;

import java.io.File;

import org.xutils.x;

public class ShelfItemView extends RelativeLayout implements DownloadListener{
	private static final String TAG = "ShelfItemView";
	private ImageView coverView;
	private ImageView deleteButton;
	private ImageView downButton;
	private TextView nameView;
	private ProgressBar progressBar;
	private Context context;
	/**
	 * Receives delete, start, stop and finish events; it is replaced on each bind.
	 */
	private
    ProgressCallback listener;
	private DownloadInfo item;
	DownloadState downloadState;
	/**
	 * Row index handed back unchanged to onDelete.
	 */
	private int position;
	
	
	public ShelfItemView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setupViews(context);
	}
	
	public ShelfItemView(Context context) {
		super(context);
		setupViews(context);
	}
	
	private void setupViews(Context context) {
		this.context = context;
		inflate(context, R.layout.item_shelf_view, this);
		
		// Example: a 1080 px screen where dpToPx(5) gives 15 yields (1080 - 60) / 3 = 340; less
		// dpToPx(20) = 60 that is 280, and the height is 280 * 185 / 150 = 345 in integer math.
		int width = (DisplayUtil.getInstance(this.getContext()).getScreenWidth() - (DisplayUtil.dpToPx(context, 5) * 4))/3;
		RelativeLayout coverLayout = (RelativeLayout)findViewById(R.id.item_shelf_view_cover_layout);
		width = width - DisplayUtil.dpToPx(context, 20);
		int height = width * 185/150;
		RelativeLayout.LayoutParams coverLayoutParams = new RelativeLayout.LayoutParams(width, height);
		coverLayoutParams.leftMargin = DisplayUtil.dpToPx(context, 10);
		coverLayoutParams.topMargin = DisplayUtil.dpToPx(context, 10);
		coverLayout.setLayoutParams(coverLayoutParams);
		nameView =   (TextView) findViewById(R.id.item_shelf_view_name);
		coverView =  (ImageView) findViewById(R.id.item_shelf_view_cover);
		coverView.setLayoutParams(new RelativeLayout.LayoutParams(width, height));
		downButton = (ImageView) findViewById(R.id.item_shelf_view_down_ic);		
		// The toggle icon is a square half the cover's width, with padding of width / 40 on each
		// side (7 px for a 280 px cover).
		RelativeLayout.LayoutParams downIcParams = new RelativeLayout.LayoutParams(width/2, width/2);
		downIcParams.addRule(RelativeLayout.CENTER_IN_PARENT);
		downButton.setLayoutParams(downIcParams);
		downButton.setPadding(width/40, width/40, width/40, width/40);
		
		progressBar = (ProgressBar) findViewById(R.id.item_shelf_view_bar);
		deleteButton = (ImageView) findViewById(R.id.item_shelf_view_delete);
		bindListeners();
	}
	
	private void bindListeners() {
		deleteButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				onDeleteClick();
			}
		});
		
		downButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				onDownClick();				
			}
		});
		
		coverView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				onReaderClick();
			}
		});
	}
	/**
	 * A null item or task makes bind do nothing, so the view keeps its previous content and
	 * listener.
	 */
	public void bind(int position,DownloadInfo item,boolean showDelete,ProgressCallback listener){
		if(item!=null&&item.getTask() != null){			
			// The old item is unhooked only when this view is still its listener, so a view that
			// has since taken over that item keeps its callbacks.
			if(this.item != null && this.item != item && this.item.getExternalListener() == this){
				this.item.setExternalListener(null);
			}
			this.item=item;
			this.item.setExternalListener(this);
			this.position = position;
			this.listener = listener;
			nameView.setText(item.getTask().getName());
			if(showDelete){
				deleteButton.setVisibility(View.VISIBLE);
			}else{
				deleteButton.setVisibility(View.GONE);
			}
			// A blank icon URL leaves the cover image unchanged; otherwise the HTTP prefix is
			// joined to the normalised URL.
			if(!StringUtil.isBlank(item.getTask().getIconUrl()))x.image().bind(coverView,HttpHeaders.getHttpPrefix(getContext())+UrlTimeNormalizer.normalize(item.getTask().getIconUrl()),ImageOptionsUtil.drawableOptions(R.drawable.default_loading_cover).build());
			updateProgress(item.getTask().getFileLength(), item.getTask().getProgress());
			refreshDownloadState();
		}
	}    
	/**
	 * The task state must map to a DownloadState, or both controls are hidden. The helper's type
	 * then picks the look: 2 shows the bar with the tag false, 4 shows it with the tag true, and 1
	 * hides it; any other value leaves visibility as it was.
	 */
	private void refreshDownloadState(){
		if(item==null||item.getTask() == null){
			setShowBar(false);
			return;
		}
		downloadState = DownloadState.fromValue(item.getTask().getState());
		if(downloadState==null){
			setShowBar(false);
			return;
		}
		int type = DownloadHelper.getDownloadState(context,item.getTask().getTaskId());
		if(type==2){
			setShowBar(true);
			updateDownButton(false);
		}
		if(type==4){
			setShowBar(true);
			updateDownButton(true);
		}
		if(type==1){
			setShowBar(false);
		}
	}
	
	private void setShowBar(boolean isShow){
		if(isShow){
			downButton.setVisibility(View.VISIBLE);
			progressBar.setVisibility(View.VISIBLE);
		}else{
			downButton.setVisibility(View.GONE);
			progressBar.setVisibility(View.GONE);
		}
	}
	
	private void onDownClick(){
		// The tag is set only by updateDownButton, and every setShowBar(true) here is paired with
		// one, so a visible button always has a Boolean tag.
		boolean isOn=(Boolean) this.downButton.getTag();
		// With the tag false the callback gets onStopDownload and the tag turns true; with it true
		// the callback gets onStartDownload and the tag turns false. A task id of -1 skips the
		// callback but still flips the icon.
		if(!isOn){
			/**开始下载*/
			if(listener != null && item.getTask().getTaskId()!=-1) {
				listener.onStopDownload(item.getTask().getTaskId());
			}
			updateDownButton(true);
		}else{
			/**暂停下载*/
			if(listener != null && item.getTask().getTaskId()!=-1) {
				listener.onStartDownload(item.getTask().getTaskId());
			}
			updateDownButton(false);
		}
	}
	
	/**
	 * The tag mirrors the chosen image so onDownClick can read the current state back.
	 */
	private void updateDownButton(boolean isOn){
		if(isOn){
			this.downButton.setImageResource(R.drawable.vc_ic_down_start);
			this.downButton.setTag(true);
		}else{
			this.downButton.setImageResource(R.drawable.vc_ic_down_stop);
			this.downButton.setTag(false);
		}
	}
	protected void onDeleteClick() {
		if(listener != null) {
			// The delete callback gets the row position.
			listener.onDelete(position);
		}
	}
	
	/**
	 * A visible download toggle or delete button blocks opening; the context must be an Activity
	 * for the cast.
	 */
	protected void onReaderClick() {
		if(downButton.getVisibility()== View.VISIBLE||deleteButton.getVisibility()== View.VISIBLE)
			return;
		
		ReaderHelper.startUnpack((Activity) context, item.getTask());
	}
	@Override
	public void onStart() {
		System.out.println("onStart");
	}
	@Override
	public void onLoading(long total, long current, boolean isDownloading) {
		updateProgress(total, current);
	}
	
	@Override
	public void onSuccess2(File result) {
		setShowBar(false);
		if(listener != null) {
			listener.onDownloadFinished();
		}
	}
	@Override
	public void onCancelled2() {
		System.out.println("onCancelled");
		// Runs on the UI thread and redraws from the progress and length stored on the task, not
		// from callback arguments.
		post(new Runnable(){
			@Override
			public void run() {
				updateProgress(item.getTask().getFileLength(),item.getTask().getProgress());
				refreshDownloadState();
			}
		});
	}
	@Override
	public void onFailure(String msg) {
		System.out.println("onFailure");
		// Only the controls are refreshed; the failure message is not shown.
		refreshDownloadState();
		
	}
	
	/**
	 * A total of zero or less is ignored, which also avoids dividing by zero. Example: total
	 * 2,000,000 and current 500,000 give 25; the product is taken in long before the cast, and
	 * reaching total hides the controls.
	 */
	private void updateProgress(long total,long current){
		if (total > 0) {
			int progress = (int) (current * 100 / total);
			progressBar.setProgress(progress);
			if(current==total){
				setShowBar(false);
			}
			if(item != null && item.getTask() != null) {
			  Logger.logDebug(TAG,item.getTask().getName()+"download progress:"+String.valueOf(progress)+"%");
			}
	    }
	}

}
