/*
 * Test screen that downloads one fixed package through the download service. initData builds a
 * Content with a hard-coded package and cover, and the button both shows and drives that package's
 * download state. Status broadcasts update the button. In states 2 and 4 they also attach a
 * listener that displays a download percentage.
 */
package com.bridefen.android.screen.act;

import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.bridefen.android.down.DownloadListener;
import com.bridefen.android.down.DownloadService;
import com.bridefen.android.down.DownloadServiceConnection;
import com.bridefen.android.models.Content;
import com.bridefen.android.models.Product;
import com.bridefen.android.screen.broadcast.BroadcastListener;
import com.bridefen.android.screen.download.DownloadHelper;
import com.bridefen.android.screen.phone.sjywb.R;
import com.bridefen.android.widget.TitleBarImg;

import java.io.File;

/**
 * mcp 下载实例
 * 
 */
public class DecodeResultActivity extends CommonActivity implements DownloadServiceConnection.ServiceCallback, BroadcastListener{
	private TitleBarImg titleBar;
	private String url;
	private Button downloadButton;
	private DownloadServiceConnection serviceConnection;
	private Content book;
	private TextView progressText;
	@Override
	public int getLayoutId() {
		return R.layout.activity_qrcode_result;
	}

	@Override
	public void initViews() {
		titleBar = (TitleBarImg) findViewById(R.id.activity_qrcode_bar);
		downloadButton = (Button) findViewById(R.id.qrcode_download);
		progressText = (TextView) findViewById(R.id.progress);
		
		registerBroadcast(this, "broadcast_action_download_status");
		bindDownloadService();
	}

	@Override
	public void initData() {
		titleBar.setBackStyle("mcp下载");
		url = getIntent().getStringExtra("url");
		
		//模拟下载
		book = new Content();
		Product pkg = new Product();
		pkg.setId(3935);
		pkg.setFee(0f);
		pkg.setUrl("?action=download&id=3935");
		book.addPackage(pkg);
		book.setName("MCP测试");
		book.setAuthor("mcp测试");
		book.setCover("?action=contentCover&t=2&id=3225");
		int status = DownloadHelper.getDownloadState(this, book.getPackages().get(0).getId());
		DownloadHelper.updateButtonState(downloadButton, status, book);
	}

	private void bindDownloadService() {
		serviceConnection = new DownloadServiceConnection(this);
		Intent serviceIntent = new Intent(this, DownloadService.class);
		bindService(serviceIntent, serviceConnection, BIND_AUTO_CREATE);
	}
	
	
	@Override
	public void bindListeners() {
		
		downloadButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Unlike the book details screen, there is no fast-double-click check here. The
				// Integer tag on the button is passed as the current state.
				DownloadHelper.onDownloadBtnClick(DecodeResultActivity.this, serviceConnection, downloadButton, (Integer) downloadButton.getTag(), book, true);
			}
		});
		
		titleBar.setOnTitleBarImgLeftListener(new TitleBarImg.LeftClickListener() {
			
			@Override
			public void onBarLeftClick() {
				finish();
			}
		});
	}

	/**
	 * Does nothing; progress listeners are attached only from onBroadcast.
	 */
	@Override
	public void onServiceReady() {
		
	}
	
	@Override
	public void onBroadcast(Intent intent) {
		if(intent.getAction().equals("broadcast_action_download_status")){
			int status = intent.getIntExtra("download_status", 0);
			long productid = intent.getIntExtra("pkg_id", -1);
			// Only a status for this package updates the button. The listener below, however, is
			// attached for states 2 and 4 whatever package the broadcast named.
			if(productid == book.getPackages().get(0).getId()){
				DownloadHelper.updateButtonState(downloadButton, status, book);
			}
			if((status == 2 || status == 4)
					 && serviceConnection != null) {
				serviceConnection.service.setListener(book.getPackages().get(0).getId(), new DownloadListener() {
					
					@Override
					public void onSuccess2(File responseFile) {
						
					}
					@Override
					public void onStart() {
						System.out.println("----------------onStart");
					}
					@Override
					public void onLoading(long totalSize, long completedSize, boolean isCancelled) {
						progressText.setVisibility(View.VISIBLE);
						// The percentage is computed in long arithmetic; for example, 512 of 2,048
						// bytes shows 25%. The text hides once the two sizes match.
						progressText.setText("已下载："+100L*completedSize/totalSize+"%");
						if (completedSize == totalSize) {
							progressText.setVisibility(View.GONE);
						}
					}
					@Override
					public void onFailure(String string) {
					}
					
					@Override
					public void onCancelled2() {
					}
				});
			}
		}
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Unbinding errors are ignored so that destruction completes.
		if (serviceConnection != null) {
			try {
				unbindService(serviceConnection);
			} catch (Exception e) {
			}
		}
	}
}
