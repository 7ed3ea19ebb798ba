/*
 * Shows the details of one book passed as the serializable "data" extra and drives the download of
 * its first package. initData fills the text and cover views, reads the saved download state and
 * progress for that package, and binds the download service. When the service connection reports
 * ready, onServiceReady attaches a ProgressListener whose onLoading moves the progress bar.
 * Download-status broadcasts refresh the button for this package and attach a new listener. The
 * current status is stored as the download button's tag, which the click handler passes to
 * DownloadHelper.
 */
package com.bridefen.android.screen.act;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bridefen.android.common.DisplayUtil;
import com.bridefen.android.common.FileUtils;
import com.bridefen.android.common.StringUtil;
import com.bridefen.android.down.DownloadListener;
import com.bridefen.android.down.DownloadService;
import com.bridefen.android.down.DownloadServiceConnection;
import com.bridefen.android.down.database.TaskDao;
import com.bridefen.android.down.task.TaskInfo;
import com.bridefen.android.http.HttpHeaders;
import com.bridefen.android.models.Content;
import com.bridefen.android.screen.broadcast.BroadcastListener;
import com.bridefen.android.screen.download.DownloadHelper;
import com.bridefen.android.screen.phone.sjywb.R;
import com.bridefen.android.util.ImageOptionsUtil;

import java.io.File;
import java.text.SimpleDateFormat;

import org.xutils.x;

/**
 * 图书详情界面  
 */
public class McpTestInfoActivity extends CommonActivity implements DownloadServiceConnection.ServiceCallback
{
	private RelativeLayout backView;
	private TextView titleView;
	private TextView infoTitleView;
	private ImageView topCover;
	private TextView descDownView;
	private ProgressBar progressBar;
	private TextView reviewsView;
	private TextView descView;
	private TextView title2View;
	private TextView weightView;
	private Button downloadButton;
	private ImageView downloadCover;
	private ProgressBar downloadProgress;
	
	private int coverHeight;
	private int coverWidth;
	private Content bookInfo;
	private int downloadStatus ;
	private DownloadServiceConnection downloadConnection;
	
	@Override
	public int getLayoutId()
	{
		return R.layout.activity_mcp_info;
	}

	@Override
	public void initViews()
	{
		
		// The cover is a quarter of the screen wide with a 13:17 ratio. Integer division runs
		// first, so a 1080 px screen gives width 270, 270 / 13 = 20, and height 20 * 17 = 340.
		coverWidth = DisplayUtil.getInstance(this).getScreenWidth()/4;
		coverHeight = coverWidth/13*17;
		
		backView= (RelativeLayout) findViewById(R.id.mcp_back_view);
		titleView = (TextView) findViewById(R.id.mcp_title_view);
		infoTitleView = (TextView) findViewById(R.id.mcp_info_title);
		topCover=(ImageView) findViewById(R.id.mcp_info_top_cover);
		ViewGroup.LayoutParams topCoverParams = topCover.getLayoutParams();
		topCoverParams.height = coverHeight;
		topCoverParams.width = coverWidth;
		descDownView = (TextView) findViewById(R.id.mcp_info_desc_down);
		progressBar = (ProgressBar) findViewById(R.id.mcp_info_progress);
		reviewsView = (TextView) findViewById(R.id.mcp_reviews);
		descView = (TextView) findViewById(R.id.mcp_info_desc);
		downloadCover = (ImageView) findViewById(R.id.mcp_download_cover);
		downloadProgress = (ProgressBar) findViewById(R.id.mvckinfo_download_progress);
		// The download-row cover uses a fifth of the width with the same truncating ratio: 1080 px
		// gives 216, and 216 / 13 * 17 = 272.
		int width = DisplayUtil.getInstance(this).getScreenWidth()/5;
		int height = width/13*17;
		ViewGroup.LayoutParams downloadCoverParams = downloadCover.getLayoutParams();
		downloadCoverParams.width = width;
		downloadCoverParams.height = height;
		title2View = (TextView) findViewById(R.id.tcp_title2);
		weightView = (TextView) findViewById(R.id.tcp_info_weight);
		downloadButton=(Button) findViewById(R.id.down_load_btn);
	}

	@SuppressLint("SimpleDateFormat") 
	@Override
	public void initData()
	{
		// Every line after the title guard reads bookInfo, and every package lookup uses index 0.
		// The extra and a non-empty package list are therefore needed.
		bookInfo = (Content) getIntent().getSerializableExtra("data");

		
		if (bookInfo!=null) {
			titleView.setText(bookInfo.getName());
		}
		infoTitleView.setText(bookInfo.getName());
		descDownView.setText(bookInfo.getDesc());
		// The score is truncated to an int for the progress bar.
		progressBar.setProgress((int) bookInfo.getScore());
		reviewsView.setText(bookInfo.getComment()+"  reviews");
		
		SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd");
		String date =  formatter.format(bookInfo.getDate());
		
		
		descView.setText(date);
		title2View.setText(bookInfo.getName());
		weightView.setText("datasize："+ FileUtils.formatFileSize(bookInfo.getPackages().get(0).getSize()));
		// Both image views load the same URL, the HTTP prefix joined to the cover path, and show
		// the loading placeholder until the image arrives.
		x.image().bind(topCover, HttpHeaders.getHttpPrefix(this) + bookInfo.getCover(), ImageOptionsUtil
                .drawableOptions(R.drawable.default_loading_cover).build());
		x.image().bind(downloadCover, HttpHeaders.getHttpPrefix(this) + bookInfo.getCover(), ImageOptionsUtil
                .drawableOptions(R.drawable.default_loading_cover).build());
		
	
		downloadStatus = DownloadHelper.getDownloadState(this, bookInfo.getPackages().get(0).getId());
		
		// The tag carries this status to the click handler, which casts it back to Integer.
		downloadButton.setTag(downloadStatus);
		// For states 4 and 2 the saved task is read, so the bar starts at the stored progress
		// instead of empty.
		if (downloadStatus == 4 || downloadStatus == 2) {
			downloadProgress.setVisibility(View.VISIBLE);
			
			int pkgId = bookInfo.getPackages().get(0).getId();
			TaskInfo info = TaskDao.getTask(this, pkgId);
			
			long total,loaded;
			total = info.getFileLength();
			loaded = info.getProgress();
			updateProgress( total, loaded);
			
		}
        DownloadHelper.updateButtonState(downloadButton, downloadStatus, bookInfo);
	
		// The service is bound only after bookInfo is set, because onServiceReady reads its first
		// package id.
		bindDownloadService();
        registerDownloadReceiver();
	}

	@Override
	public void bindListeners()
	{
		backView.setOnClickListener(new View.OnClickListener()
		{
			
			@Override
			public void onClick(View v)
			{
				McpTestInfoActivity.this.finish();
				
			}
		});
		
		downloadButton.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View arg0)
			{
				if (bookInfo != null)
				{
					DownloadHelper.onDownloadBtnClick(McpTestInfoActivity.this, downloadConnection, downloadButton, (Integer)downloadButton.getTag(), bookInfo, false);
					
				}
				
			}
		});
	}
	
	 private void bindDownloadService()
	    {
	        downloadConnection = new DownloadServiceConnection(McpTestInfoActivity.this);
	        Intent i = new Intent(McpTestInfoActivity.this, DownloadService.class);
	        bindService(i, downloadConnection, Context.BIND_AUTO_CREATE);
	    }

	    private void registerDownloadReceiver()
	    {
	        registerBroadcast(new BroadcastListener()
	        {
	            @Override
	            public void onBroadcast(Intent intent)
	            {
	                if (intent == null || StringUtil.isBlank(intent.getAction()))
	                {
	                    return;
	                }
	                if (intent.getAction().equals("broadcast_action_download_status"))
	                {
	                    int status = intent.getIntExtra("download_status", 0);
	                    int pkgId = intent.getIntExtra("pkg_id", -1);
	                    long id = bookInfo.getPackages().get(0).getId();
						// Only this book's package updates the button. The progress block below
						// does not check the package id.
						if (pkgId == id) {
							DownloadHelper.updateButtonState(downloadButton, status, bookInfo);
						}
	                    
	                    // For states 2 and 4 a new ProgressListener is attached for this book's
	                    // first package, keyed by the same id that onServiceReady uses.
	                    if ((status == 2 || status == 4) && downloadConnection != null) {
	                    	downloadProgress.setVisibility(View.VISIBLE);
	                        
	                        //注册progresslistener
	                        downloadConnection.service.setListener(bookInfo.getPackages().get(0).getId(), new ProgressListener());
						}
	                }
	            }
	        }, "broadcast_action_download_status");
	    }

	@Override
	public void onServiceReady()
	{
		// With no connection there is nothing to attach the listener to.
		if (downloadConnection == null)
        {
            return;
        }
        
        //注册progresslistener
        downloadConnection.service.setListener(bookInfo.getPackages().get(0).getId(), new ProgressListener());
		
	}
	
	/**
	 * Only onLoading reacts; the other callbacks do nothing here.
	 */
	private class ProgressListener implements DownloadListener{

		@Override
		public void onStart()
		{
		    
			
		}

		@Override
		public void onLoading(long total, long current, boolean isUploading)
		{
			updateProgress(total, current);
		}

		@Override
		public void onSuccess2(File file)
		{
			
		}

		@Override
		public void onFailure(String strMsg)
		{
			
		}

		@Override
		public void onCancelled2()
		{
			
		}
		
	}
	
	
	private void updateProgress(long total,long loaded){
		downloadProgress.setVisibility(View.VISIBLE);
		// A non-positive total skips the update, which avoids dividing by zero. The multiplication
		// is done in long before dividing, so large sizes do not overflow: 512 of 2048 bytes gives
		// 51200 / 2048 = 25.
		if (total > 0) {
			
			int proc = (int) (loaded * 100 / total);
			downloadProgress.setProgress(proc);
			// The bar is hidden once loaded equals total, the finished case.
			if (loaded == total) {
				downloadProgress.setVisibility(View.GONE);
			}
		}
	}

	
	@Override
	protected void onDestroy()
	{
		super.onDestroy();
		// Any exception from unbinding, such as the connection not being bound, is ignored.
		if (downloadConnection != null)
		{
			try
			{
				unbindService(downloadConnection);
			}
			catch (Exception e)
			{
			}
		}
	}
}
