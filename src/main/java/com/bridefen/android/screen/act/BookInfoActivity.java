/*
 * Details screen for the one book passed in the intent. It fills in the name, description, size,
 * date, rating and cover, and sets the download or read button from the download state. It also
 * binds the download service so that progress can be shown. Download-status broadcasts update the
 * button, progress bar and reader row while the screen is open. The cover is also fetched as a
 * file to get a local image path for sharing, with the app icon as a fallback. Every package
 * lookup uses the first package only.
 */
package com.bridefen.android.screen.act;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RatingBar;
import android.widget.TextView;

import com.bridefen.android.analytics.PageInfo;
import com.bridefen.android.analytics.ThirdAdDispatcher;
import com.bridefen.android.common.DisplayUtil;
import com.bridefen.android.common.FileUtils;
import com.bridefen.android.common.ToastUtil;
import com.bridefen.android.dialog.SharePopupWindow;
import com.bridefen.android.down.DownloadListener;
import com.bridefen.android.down.DownloadService;
import com.bridefen.android.down.DownloadServiceConnection;
import com.bridefen.android.down.database.TaskDao;
import com.bridefen.android.down.task.TaskInfo;
import com.bridefen.android.models.Content;
import com.bridefen.android.http.HttpHeaders;
import com.bridefen.android.reader.storage.StoragePaths;
import com.bridefen.android.screen.broadcast.BroadcastListener;
import com.bridefen.android.screen.download.AccountHelper;
import com.bridefen.android.screen.download.ActivityLauncher;
import com.bridefen.android.screen.download.DownloadHelper;
import com.bridefen.android.screen.download.UrlTimeNormalizer;
import com.bridefen.android.screen.phone.sjywb.R;
import com.bridefen.android.util.ImageOptionsUtil;
import com.bridefen.android.util.NetworkUtils;
import com.bridefen.android.widget.TitleBarImg;

import java.io.File;
import java.text.SimpleDateFormat;

import org.xutils.common.Callback;
import org.xutils.image.ImageOptions;
import org.xutils.x;

public class BookInfoActivity extends CommonActivity implements DownloadServiceConnection.ServiceCallback, BroadcastListener,TitleBarImg.LeftClickListener{

	private TitleBarImg titleBar;
	private TextView productName;
	private RatingBar ratingBar;
	private TextView description;
	private Button sizeButton;
	private Button timeButton;
	private Button commentsButton;
	
	private LinearLayout readerLayout;	
	private Button downloadButton; //下载或阅读按钮
	private Button readerButton;
	private ImageView coverImage;
	private Content book;
	private Button shareButton;
	private ProgressBar progressBar;
	private DownloadServiceConnection serviceConnection;
 	private final static String TAG = "BookInfoActivity";
	/**
	 * Local image path handed to the share popup. It holds either the cached cover file or the
	 * saved app icon, and it is written on the main thread through messageHandler.
	 */
	private volatile String iconPath;
	
	@SuppressLint("HandlerLeak")
 	Handler messageHandler = new Handler(){
		public void handleMessage(Message msg) {
			switch(msg.arg1){
			case 0:
				iconPath = (String) msg.obj;
				break;
			case 1:
				loadAppIcon();
				break;
			}
		};
	};
	
	@Override
	public int getLayoutId() {
		return R.layout.activity_book_info;
	}

	@Override
	public void initViews() {
		titleBar = (TitleBarImg) findViewById(R.id.activity_book_info_bar);
		progressBar = (ProgressBar) findViewById(R.id.bookinfo_progress);
		productName = (TextView) findViewById(R.id.book_info_product_name);
		sizeButton = (Button) findViewById(R.id.book_info_product_weight);
		timeButton = (Button) findViewById(R.id.book_info_product_time);
		ratingBar = (RatingBar) findViewById(R.id.book_info_product_progress);
		description = (TextView) findViewById(R.id.bookinfo_contents);
		readerLayout = (LinearLayout) findViewById(R.id.download_reader_layout);
		readerButton = (Button) findViewById(R.id.download_reader);
		downloadButton = (Button) findViewById(R.id.download_bookinfo);
		commentsButton = (Button) findViewById(R.id.comments);
		shareButton = (Button) findViewById(R.id.bookinfo_shared);
		coverImage = (ImageView) findViewById(R.id.book_info_product_cover);
		ViewGroup.LayoutParams coverParams= coverImage.getLayoutParams();
		 
		/** 设置ImageView大小 **/
		int w= DisplayUtil.getInstance(this).getScreenWidth()-DisplayUtil.dpToPx(this, 40);
		w= (int) (w/3f);
		int h =  ((int)(w/13f)) * 17;
		coverParams.width = w;
		coverParams.height = h;
		
		registerBroadcast(this, "broadcast_action_submit_comments_ok", "broadcast_action_download_status");
	}
	
	@SuppressLint("SimpleDateFormat")
	@Override
	public void initData() {
		titleBar.setBackStyle(getString(R.string.vc_info));
		// Without a "content" extra there is nothing to show, so the screen closes.
		book = (Content) getIntent().getSerializableExtra("content");
		if(book == null){
			finish();
			return;
		}
		loadCover();
		SimpleDateFormat format= new SimpleDateFormat("yyyy-MM-dd");
		productName.setText(book.getName());
		description.setText(book.getDesc());
		sizeButton.setText("大小："+FileUtils.formatFileSize(book.getPackages().get(0).getSize()));
		String date = format.format(book.getDate());
		timeButton.setText("时间："+date);
		// The score is cast to int before being used as progress, so any fraction is dropped; for
		// example, 3.7 becomes 3.
		ratingBar.setProgress((int) (book.getScore()));
		
		// The cover is bound to the view here, while loadCover fetches the same URL separately to
		// obtain its file path.
		x.image().bind(coverImage, HttpHeaders.getHttpPrefix(this)+UrlTimeNormalizer.normalize(book.getCover()),
				ImageOptionsUtil.drawableOptions(R.drawable.default_loading_cover).build());
		//按钮状态
		int downloadState = DownloadHelper.getDownloadState(this, book.getPackages().get(0).getId());
		// In states 4 and 2, the stored task's length and progress seed the bar. The bar therefore
		// shows where the download stands before any service callback arrives.
		if(downloadState == 4 || downloadState == 2){
			progressBar.setVisibility(View.VISIBLE);
			TaskInfo task = TaskDao.getTask(this,  book.getPackages().get(0).getId());
			updateProgress(task.getFileLength(), task.getProgress());
		}
		
		DownloadHelper.updateButtonState(downloadButton, downloadState, book);
		// In state 1 the separate reader row is hidden.
		if(downloadState == 1){
			readerLayout.setVisibility(View.GONE);
		}
		// The connection is kept in serviceConnection, which the download button uses and
		// onDestroy unbinds.
		bindDownloadService();
	}
	@Override
	public void bindListeners() {
		titleBar.setOnTitleBarImgLeftListener(this);

		commentsButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (!AccountHelper.isLoggedIn()) {
					ActivityLauncher.start(BookInfoActivity.this, LoginActivity.class);
				} else {
					Intent intent = new Intent();
					intent.setClass(BookInfoActivity.this, CommentsActivity.class);
					intent.putExtra("id", book.getId());
					startActivity(intent);
				}
			}
		});

		shareButton.setOnClickListener(new View.OnClickListener() {
			@SuppressLint("NewApi")
			@Override
			public void onClick(View v) {
				SharePopupWindow sharePopup=new SharePopupWindow(BookInfoActivity.this);
				sharePopup.showShareWithInfo(book, null, iconPath);
				sharePopup.showAtLocation(titleBar, Gravity.BOTTOM, 0, 0);
			}
		});

		downloadButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Fast double taps are ignored so that one tap cannot trigger the download action
				// twice.
				if (DisplayUtil.isFastDoubleClick()) {
					return;
				}
				DownloadHelper.onDownloadBtnClick(BookInfoActivity.this, serviceConnection, downloadButton, (Integer) downloadButton.getTag(), book, true);
			}
		});

		readerButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (null == book)
					return;
				// Every reading path below requires a network connection.
				if (!NetworkUtils.isNetworkAvailable(BookInfoActivity.this)) {
					ToastUtil.show("不能连接到网络,请检查网络连接");
					return;
				}
				// A package with a fee, or a free one whose key is "1", goes through
				// startDownload. Any other free package is opened directly by prepareAndRead.
				if (book.getPackages().get(0).getFee() > 0) {
					if (DisplayUtil.isFastDoubleClick()) {
						return;
					}
					DownloadHelper helper = new DownloadHelper();
					helper.startDownload(BookInfoActivity.this, book, null, false, true);
				} else {
					if ("1".equals(book.getPackages().get(0).getKey())) {
						DownloadHelper helper = new DownloadHelper();
						helper.startDownload(BookInfoActivity.this, book, null, false, true);
					} else {
						DownloadHelper.prepareAndRead(BookInfoActivity.this, book);
					}
				}
			}
		});
	}

	private void loadCover(){
		// Loads the cover as a file only to learn its cache path. onCache marks the copy as cached
		// and posts the path with arg1 0. onFinished posts arg1 1 when no cached copy was seen, so
		// the app icon is used for sharing instead. onSuccess and onError do nothing, so a freshly
		// downloaded cover is never used as the share image.
		x.image().loadFile(HttpHeaders.getHttpPrefix(this)+UrlTimeNormalizer.normalize(book.getCover()),ImageOptions.DEFAULT, new Callback.CacheCallback<File>() {
			boolean cached;
			@Override
			public void onCancelled(Callback.CancelledException arg0) {
				
			}
			@Override
			public void onError(Throwable arg0, boolean arg1) {
				
			}
			@Override
			public void onFinished() {
				if(!cached){
					Message msg=new Message();
					msg.arg1=1;
					messageHandler.sendMessage(msg);
				}
			}
			@Override
			public void onSuccess(File arg0) {
				
			}
			@Override
			public boolean onCache(File file) {
				cached=true;
				Message msg=new Message();
				msg.arg1=0;
				msg.obj=file.getAbsolutePath();
				messageHandler.sendMessage(msg);
				return false;
			}
		});
	}
	
	/**
	 * Decodes the bundled app icon, saves it as a JPEG under the app icon directory, and keeps the
	 * returned path for sharing.
	 */
	private void loadAppIcon(){
		Bitmap bitmap=BitmapFactory.decodeResource(getResources(), R.drawable.vc_app_icon);
		iconPath=FileUtils.saveBitmapAsJpeg(bitmap,StoragePaths.appIconDir,"appico");
	}
	
	@Override
	public void onBarLeftClick() {
		finish();
	}
	
	private void bindDownloadService() {
		serviceConnection = new DownloadServiceConnection(this);
		Intent serviceIntent = new Intent(this, DownloadService.class);
		bindService(serviceIntent, serviceConnection, BIND_AUTO_CREATE);
	}

	/**
	 * Forwards only loading progress to updateProgress; start, success, failure and cancel are
	 * ignored. The bar therefore hides only when the loaded size reaches the total.
	 */
	private class DownloadProgressListener implements DownloadListener {
		@Override
		public void onStart() {
		}

		@Override
		public void onLoading(long totalSize, long completedSize, boolean isCancelled) {
			updateProgress(totalSize, completedSize);

		}

		@Override
		public void onSuccess2(File responseFile) {

		}

		@Override
		public void onFailure(String string) {
		}

		@Override
		public void onCancelled2() {
		}
	}

	/**
	 * Shows the bar and sets a percentage only when the total is positive; otherwise the value is
	 * left unchanged. For example, 3,000 of 12,000 bytes gives 25, and equal sizes hide the bar.
	 */
	private void updateProgress(long completeFileSize, long completedSize) {
		progressBar.setVisibility(View.VISIBLE);
		if (completeFileSize > 0) {
			int progress = (int) (100 * completedSize / completeFileSize);
			progressBar.setProgress(progress);
			if (completedSize == completeFileSize) {
				progressBar.setVisibility(View.GONE);
			}
		}
	}
	
	@Override
	public void onServiceReady() {
		if (serviceConnection != null) {
			// Attaches a progress listener for the first package's id once the service is ready.
			serviceConnection.service.setListener(book.getPackages().get(0).getId(), new DownloadProgressListener());
		}
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// Page start is reported here and page end in onPause, both under the name TAG.
		ThirdAdDispatcher.onResume(this);
		PageInfo info=new PageInfo();
		info.setPageName(TAG);
		ThirdAdDispatcher.onPageStart(info);
	}
	
	@Override
	public void onPause() {
		super.onPause();
		ThirdAdDispatcher.onPause(this);
		PageInfo info=new PageInfo();
		info.setPageName(TAG);
		ThirdAdDispatcher.onPageEnd(info);
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// unbindService throws if the service is not bound; that exception is ignored.
		if (serviceConnection != null) {
			try {
				unbindService(serviceConnection);
			} catch (Exception e) {
			}
		}
	}

	@Override
	public void onBroadcast(Intent intent) {
		if (intent == null) {
			return;
		}
		// A submitted-comment broadcast is accepted but changes nothing on this screen.
		if (intent.getAction().equals("broadcast_action_submit_comments_ok")) {
		} else if (intent.getAction().equals("broadcast_action_download_status")) {
			int status = intent.getIntExtra("download_status", 0);
			// The package id arrives as an int extra defaulting to -1, and statuses for any other
			// package are dropped.
			long productid = intent.getIntExtra("pkg_id", -1);
			if (productid != book.getPackages().get(0).getId()) return;
			
			// For states 2 and 4, and only when a service connection exists, the bar is shown and
			// a new progress listener is attached for the package.
			if ((status == 2 || status == 4)
					&& serviceConnection != null) {
				progressBar.setVisibility(View.VISIBLE);
				serviceConnection.service.setListener(book.getPackages().get(0).getId(), new DownloadProgressListener());
			}
			DownloadHelper.updateButtonState(downloadButton, status, book);
			// The reader row is hidden in state 1 and shown for every other state.
			if (status == 1) {
				readerLayout.setVisibility(View.GONE);
			} else {
				readerLayout.setVisibility(View.VISIBLE);
			}
		}
	}
}
