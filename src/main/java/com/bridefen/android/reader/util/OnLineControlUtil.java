package com.bridefen.android.reader.util;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.RemoteException;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsoluteLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bridefen.android.online.models.Turn;
import com.bridefen.android.online.service.IOnlineService;
import com.bridefen.android.online.service.OnlineCallBack;
import com.bridefen.android.online.service.OnlineService;
import com.bridefen.android.pad.test.R;
import com.bridefen.android.reader.layout.PageOverlay;
import com.bridefen.android.reader.mainfile.CommonApplication;
import com.bridefen.android.reader.mainfile.Reader;
import com.bridefen.android.reader.storage.StoragePaths;

import java.util.Timer;
import java.util.TimerTask;

/**
 * Connects the Reader activity to the bound online download service and drives the page-loading
 * overlays. The constructor binds the service, builds the shared Turn from the book name, current
 * page and contentId, inflates a reload overlay and a progress overlay, and starts a timer that
 * asks for progress every 2 s. When the connection arrives, the service is started with a
 * DownloadListener and then readyCallback fires. Listener callbacks post their view work through
 * runOnUiThread: they render the current page when its XML is ready, show the reload overlay on
 * error, and show an image preview during progress. requestTurn, showProgress and retry use
 * onlineService without a null check, so they need the connection to be up; onClose cancels the
 * timer, unbinds and clears reader.onlineLoader.
 */
public class OnLineControlUtil {

	/**
	 * Called once, right after startTask succeeds in onServiceConnected.
	 */
	public interface ServiceReadyCallback {
		void onServiceReady();
	}

	public static String TAG = "OnLineControlUtil";

	public class DownloadListener extends OnlineCallBack.OnlineCallBackStub {

		@Override
		public void onStart() throws RemoteException {
			System.out.println("onPrepare() ... ");
		}

		@Override
		public void onFinish() throws RemoteException {
			System.out.println("onStartDown() ... ");
		}

		@Override
		public void onCancel() throws RemoteException {
			System.out.println("onStopDown() ... ");
		}

		@Override
		public void onPageLoaded(Turn turn) throws RemoteException {
			System.out.println("onFinishedResOfXml() ... " + turn.getXmlName());
			// The first notice for the page being viewed rebuilds and renders it on the UI thread
			// (the loader can report a page twice). Notices for other pages only mark their nodes
			// as generated.
			if (turn.getXmlName().equalsIgnoreCase(
					reader.currentNode.getXmlName())) {
				if (reader.currentNode.isGenerated())
					return;
				// ! 如果现在页面状态没有生成，则去生成一下
				reader.currentNode = reader.pageLayoutBuilder
						.loadNode(CommonApplication.bookInfo, reader.currentNode.getId());
				reader.currentNode.setGenerated(true);

				reader.runOnUiThread(new Runnable() {
					public void run() {
						Reader.currentLayout.removeView(progressView);
						// A hidden page is drawn into the newest overlay in reader.hiddenPages,
						// which must not be empty. Paging fling and scrolling are then turned off
						// and the overlay gets its touch listener.
						if(reader.currentNode.getType().equalsIgnoreCase("Application/x-BrideFen-Hidden")){
							PageOverlay po = 
									reader.hiddenPages.get(reader.hiddenPages.size()-1);
							reader.renderLayout(reader.currentNode, po.overlayLayout);
							reader.buildPageLayout(reader.currentNode,
									reader.pageScroll, po.overlayLayout);
							reader.viewPager.setFling(false);
							reader.pageScroll.setScrollFlag(false);
							po.attachTouchListener();
						}else{
							reader.renderLayout(reader.currentNode, Reader.currentLayout);
							reader.buildPageLayout(reader.currentNode,
									reader.pageScroll, Reader.currentLayout);
						}

					}

				});
			} else {
				// Assumes a node exists for this XML name; the result is used without a null
				// check.
				reader.pageLayoutBuilder.findNodeByXml(CommonApplication.bookInfo,
						turn.getXmlName()).setGenerated(true);
			}
		}

		@Override
		public void onError(final int errorCode, final String xmlPath) throws RemoteException {
			System.out.println("onException() ... " + errorCode + xmlPath);
			// With no path only the progress overlay is removed. If the failed page is the current
			// one and is still ungenerated, the reload overlay, whose click calls retry, takes its
			// place.
			if (TextUtils.isEmpty(xmlPath)) {
				reader.runOnUiThread(new Runnable() {
					public void run() {
						Reader.currentLayout.removeView(progressView);
					}

				});
			} else {
				if (reader.currentNode.getXmlName().equals(xmlPath)
						&& !reader.currentNode.isGenerated()) {
					reader.runOnUiThread(new Runnable() {
						public void run() {
							Reader.currentLayout.removeView(progressView);
							// A view may have only one parent, so it is detached first; otherwise
							// addView throws IllegalStateException.
							if (reloadView.getParent() != null)
								((ViewGroup) reloadView.getParent())
										.removeView(reloadView);
							Reader.currentLayout.addView(reloadView, layoutParams);
							// Error codes 1, -1 and -200 also show the network-unavailable toast.
							if (errorCode == 1
									|| errorCode == -1
									|| errorCode == -200) {
								Toast.makeText(reader,
										reader.getString(R.string.net_info_not_available_1),
										Toast.LENGTH_SHORT).show();
							}
						}
					});
				} else {
					reader.runOnUiThread(new Runnable() {
						public void run() {
							Reader.currentLayout.removeView(progressView);
						}

					});
				}
			}
		}

		@Override
		public void onClose() throws RemoteException {
			System.out.println("onComplete() ... ");
			// Stops polling before release unbinds the service, so the timer stops issuing
			// progress requests.
			pollTimer.cancel();
			release();
			reader.onlineLoader = null;
		}

		@Override
		public void onProgress(int totalNum, final int pageid)
				throws RemoteException {
			System.out.println("onFinishedXml() ... " + totalNum + "--"
					+ pageid);
			// Only the page at the reader's current index gets a preview, and only if it is
			// ungenerated and has an image path.
			if (reader.getCurrentIndex() == pageid) {
				if (reader.currentNode.isGenerated()
						|| TextUtils.isEmpty(reader.currentNode.getImagePath())) {
					return;
				}

				reader.runOnUiThread(new Runnable() {

					@Override
					public void run() {
						// Checked again on the UI thread because the page may have been rendered
						// after this runnable was posted.
						if (!reader.currentNode.isGenerated()) {
							if (progressView.getParent() != null) {
								((ViewGroup) progressView.getParent())
										.removeView(progressView);
							}

							reader.addImageView(Reader.currentLayout,
									reader.currentNode.getImagePath());

							// Re-added after the image so the progress overlay stays on top.
							Reader.currentLayout.addView(progressView, layoutParams);
						}
					}
				});
			}

		}
	}

	public class OnlineServiceConnection implements ServiceConnection {

		@Override
		public void onServiceConnected(ComponentName name, IBinder binder) {
			System.out.println("阅读端绑定成功...");
			onlineService = IOnlineService.OnlineServiceStub
					.asInterface(binder);

			try {
				// Both Reader.bookName and reader.contentId must be numeric strings, or new
				// Integer throws NumberFormatException. readyCallback runs only when startTask
				// returns without a RemoteException.
				onlineService.startTask(new DownloadListener(),
						StoragePaths.shelfDir,
						new Integer(Reader.bookName), 
						new Integer(reader.contentId));
				readyCallback.onServiceReady();
			} catch (RemoteException e) {
				e.printStackTrace();
			} 
		}

		@Override
		public void onServiceDisconnected(ComponentName name) {
			// Clearing the reference stops the poll task's service calls until a new connection
			// arrives.
			onlineService = null;
			System.out.println("绑定服务断开...");
		}

	}

	private OnlineServiceConnection serviceConnection;
	private IOnlineService onlineService;

	private ServiceReadyCallback readyCallback;
	private Turn turn;
	private Reader reader;

	private Timer pollTimer;
	/**
	 * Runs on the timer thread, so the result goes to uiHandler as message 1 instead of touching
	 * views here.
	 */
	private TimerTask pollTask = new TimerTask() {
		@Override
		public void run() {
			if (onlineService != null) {
				Message msg = new Message();
				msg.what = 1;
				Bundle bundle = new Bundle();
				try {
					bundle.putString("progress", onlineService
							.requestProgress(new Integer(Reader.bookName),
									turn.getXmlName()));
				} catch (RemoteException e) {
					e.printStackTrace();
				}
				msg.setData(bundle);
				uiHandler.sendMessage(msg);
			}
		}
	};

	/**
	 * Both values are in milliseconds: first poll after 2 s, then every 2 s.
	 */
	private long initialDelay = 2000;
	private long pollPeriod = 2000;

	/**
	 * A Handler built with no arguments is tied to the constructing thread's Looper, so this class
	 * must be created on the UI thread.
	 */
	private final Handler uiHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {

			case 1:
				Bundle bundle = msg.getData();
				String progressData = bundle.getString("progress");
				// Expects "xmlName;percent"; for example "p3.xml;45" shows "45%", but only while
				// the turn still points at p3.xml.
				String[] param = progressData.split(";");
				if(param[0].equalsIgnoreCase(turn.getXmlName()))
					progressText.setText(param[1]+"%");
				break;
			}
			super.handleMessage(msg);
		}
	};

	private RelativeLayout reloadView;
	private RelativeLayout progressView;
	private AbsoluteLayout.LayoutParams layoutParams;
	private TextView progressText;

	public OnLineControlUtil(Reader context,
			ServiceReadyCallback readyCallback) {
		this.reader = context;
		this.readyCallback = readyCallback;
		// Binding is asynchronous, so onlineService stays null until onServiceConnected runs
		// later.
		this.bindService();

		turn = new Turn();
		turn.setPkgId(new Integer(Reader.bookName));
		turn.setPageId(context
				.getCurrentIndex());
		turn.setContentId(new Integer(context.contentId));

		reloadView = (RelativeLayout) LayoutInflater.from(context).inflate(
				R.layout.vc_reader_reloadviewlayout, null);

		progressView = (RelativeLayout) LayoutInflater.from(context).inflate(
				R.layout.vc_reader_page_progresslayout, null);

		// Both overlays fill the parent and sit at position (0,0) in the AbsoluteLayout.
		layoutParams = new AbsoluteLayout.LayoutParams(
				ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT, 0, 0);

		progressText = (TextView) progressView.findViewById(R.id.my_textView);

		reloadView.setTag(TAG);
		progressView.setTag(TAG);

		reloadView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				retry();
			}
		});

		// A daemon timer, so it does not keep the process alive; only onClose cancels it.
		pollTimer = new Timer(true);
		pollTimer.schedule(pollTask, initialDelay, pollPeriod);

	}

	private void bindService() {
		Intent intent = new Intent(reader, OnlineService.class);
		serviceConnection = new OnlineServiceConnection();
		reader.bindService(intent, serviceConnection,
				Context.BIND_AUTO_CREATE);
	}

	public void updateTurn(int contentId, int pageId, String resource) {
		// The first argument becomes the turn's page id and the second its sub-page id.
		turn.setPageId(contentId);
		turn.setSubPageId(pageId);
		turn.setXmlName(resource);
	}

	public void requestTurn(String resource) {
		turn.setXmlName(resource);

		try {
			onlineService.returnPage(turn);
		} catch (RemoteException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Puts a fresh overlay at 0% on top and asks the service for the page with requestPage; retry
	 * differs by removing the reload overlay and calling returnPage.
	 */
	public void showProgress() {
		if (progressView.getParent() != null) {
			((ViewGroup) progressView.getParent()).removeView(progressView);
		}
		Reader.currentLayout.addView(progressView, layoutParams);
		progressText.setText("0%");

		try {
			onlineService.requestPage(turn);
		} catch (RemoteException e) {
			e.printStackTrace();
		}

	}

	public void retry() {
		Reader.currentLayout.removeView(reloadView);
		if (progressView.getParent() != null) {
			((ViewGroup) progressView.getParent()).removeView(progressView);
		}
		Reader.currentLayout.addView(progressView, layoutParams);
		progressText.setText("0%");

		try {
			onlineService.returnPage(turn);
		} catch (RemoteException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Each service call is skipped while the service is not connected.
	 */
	public void stopDownload(int contentId) {
		try {
			if (onlineService != null && reader != null) {
				onlineService.stop(contentId);
			}
			if (onlineService != null) {
				onlineService.deleteTask(contentId);
				onlineService.reset();
			}
		} catch (RemoteException e) {
			e.printStackTrace();
		}
	}

	/**
	 * unbindService runs even when the service never connected; calling it twice for the same
	 * connection throws IllegalArgumentException, which is not caught here.
	 */
	public void release() {
		try {
			if (onlineService != null && reader != null) {
				onlineService
						.closeReader(Integer.parseInt(Reader.bookName));
			}
			reader.unbindService(serviceConnection);
			onlineService = null;
		} catch (NumberFormatException e) {
			e.printStackTrace();
		} catch (RemoteException e) {
			e.printStackTrace();
		}
	}

	public Turn getTurn() {
		return turn;
	}

	/**
	 * Replaces the turn shared with the poll task and with every request sent afterwards.
	 */
	public void setTurn(Turn turn) {
		this.turn = turn;
	}
}
