/*
 * Drives the purchase-then-download flow for the first package of a content item, and maps
 * download task status onto a purchase/read/download button. startDownload asks the server whether
 * the package must be bought. It then goes straight to fetchKeyAndDownload, shows a payment
 * chooser whose Vc and Alipay handlers end in fetchKeyAndDownload, or, on error 405, asks for a
 * password first. fetchKeyAndDownload either opens the book for online reading, queues it with an
 * empty key, or fetches and decrypts a key before queueing. The pendingRead and downloadManager
 * fields are set by startDownload and read later inside asynchronous callbacks, so each flow needs
 * startDownload to run first.
 */
package com.bridefen.android.screen.download;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.widget.Button;

import com.bridefen.android.cache.CacheBook;
import com.bridefen.android.common.Logger;
import com.bridefen.android.common.ToastUtil;
import com.bridefen.android.crypto.SecretUtil;
import com.bridefen.android.dialog.PasswordDownloadDialog;
import com.bridefen.android.dialog.PayListDialog;
import com.bridefen.android.down.DownloadServiceConnection;
import com.bridefen.android.down.database.PackageDao;
import com.bridefen.android.down.database.TaskDao;
import com.bridefen.android.down.task.TaskInfo;
import com.bridefen.android.http.HttpHeaders;
import com.bridefen.android.models.Content;
import com.bridefen.android.models.Purchase;
import com.bridefen.android.models.PurchaseList;
import com.bridefen.android.models.Resource;
import com.bridefen.android.models.VcPayStatus;
import com.bridefen.android.net.request.PreDownloadExe;
import com.bridefen.android.net.request.ReportPayExe;
import com.bridefen.android.net.request.ResultListener;
import com.bridefen.android.net.request.SecureKeyExe;
import com.bridefen.android.net.request.VcPayExecutor;
import com.bridefen.android.screen.act.LoginActivity;
import com.bridefen.android.screen.phone.MyApplication;
import com.bridefen.android.screen.phone.sjywb.R;
import com.bridefen.android.widget.WaitingDialog;

/**
 * 下载请求处理助手类。
 * 
 * @see #startDownload
 */
public class DownloadHelper {
	private static final String TAG = "DownHelper";
	/**
	 * Passed to PayListDialog and PaymentHelper; this class only ever passes CONTENT.
	 */
	public enum ContentType {CONTENT, CHANNEL};
	/**
	 * Assigned on each startDownload call before the pre-download request and read only in
	 * fetchKeyAndDownload, where it is checked before the encrypted flag.
	 */
	private boolean pendingRead; // 为true时直接在线阅读而不加入下载队列
	/**
	 * Stored by startDownload; enqueueDownload hands tasks to its service and queues nothing while
	 * this is null.
	 */
	private DownloadServiceConnection downloadManager;
	
    /**
     * 下载内容
     * @param content 下载的内容 
     * @param manager 下载管理器
     * @param encrypted 是否是加密的
     * @param pendingRead 是否直接打开阅读
     */
	public void startDownload(final Activity activity, 
			final Content content, 
			DownloadServiceConnection manager,
			final boolean encrypted, 
			final boolean pendingRead) {
		// The waiting dialog cannot be cancelled by the user; it is dismissed on the login
		// redirect and in each of the three listener callbacks.
		final WaitingDialog dialog = new WaitingDialog(activity, "\u8bf7\u6c42\u4e2d...");
		dialog.setCancelable(false);
		dialog.show();
		// 判断是非免费资源 且未登陆 则进入登录界面
		if(content.getPackages().get(0).getFee()> 0 && !AccountHelper.isLoggedIn()) {
			dialog.dismiss();
			ActivityLauncher.start(activity, LoginActivity.class);
			return ;
		}
		// Assigned before the request starts, because fetchKeyAndDownload reads them from the
		// callbacks that follow.
		this.downloadManager = manager;
		this.pendingRead = pendingRead;
		PreDownloadExe preDownExe = new PreDownloadExe(activity, 
				String.valueOf(content.getPackages().get(0).getId()), 
				new ResultListener() {
			@Override
			public void onResult(Object result) {
				if (dialog != null){
					dialog.dismiss();
				}
				// A PurchaseList whose isSuccess is false means no purchase is needed and the key
				// fetch starts at once; true opens the payment chooser with that list.
				PurchaseList purchaseList = (PurchaseList) result;
				Logger.logDebug(TAG, "\u662f\u5426\u9700\u8981\u8ba2\u8d2d:" + purchaseList.isSuccess());
				if(!purchaseList.isSuccess()) {
					// 无需订购 直接下载
					fetchKeyAndDownload(activity, content, encrypted);
				} else {
					// 需要订购
					if (purchaseList.isSuccess()) {
						showPaymentChooser(activity, purchaseList, content, encrypted);
					}
				}
			}

			@Override
			public void onError(Resource error) {
				if (dialog != null){
					dialog.dismiss();
				}
				// Error id 405 switches to the password flow instead of showing the error title.
				if (error.getId() == 405) {
					// 405 需要密码订阅
					verifyPasswordAndDownload(activity, content, encrypted);
				}else {
					ToastUtil.show(error.getTitle());
				}
			}

			@Override
			public void onEmpty() {
				// An empty answer only closes the dialog; nothing is downloaded.
				if (dialog != null){
					dialog.dismiss();
				}
			}
		});
		preDownExe.start();
	}
	
	/**
	 * 现实支付方式dialog
	 * @param activity
	 * @param purchaseList
	 * @param content
	 * @param encrypted
	 */
	private void showPaymentChooser(final Activity activity,
			PurchaseList purchaseList, final Content content,
			final boolean encrypted) {
		// The chooser is built from the list returned by the pre-download request; a click
		// dispatches on the purchase's method string.
		PayListDialog payListDialog = new PayListDialog(activity, purchaseList, ContentType.CONTENT, new PayListDialog.PayItemListener() {
			@Override
			public void onPlayListItemClick(Purchase purchase) {
				if (purchase != null){
					// Only "vcpay" and "ali" are handled; any other method or a null purchase does
					// nothing.
					if (purchase.getMethod().equals("vcpay")) {
						// Vc币 支付
						payWithVc(activity, content, purchase, encrypted);
					} else if (purchase.getMethod().equals("ali")) {
						// 支付宝支付
						payWithAlipay(activity, content, purchase, encrypted);
					}
				}
			}
		});
		payListDialog.show();
	}

	/**
	 * 使用Vc币 支付
	 * @param activity
	 * @param content
	 * @param purchase
	 * @param encrypted
	 */
	private void payWithVc(final Activity activity,final Content content,Purchase purchase, final boolean encrypted) {
		// Sends the user id from HttpHeaders, the first package's id and fee, and the chosen
		// purchase's type.
		VcPayExecutor vcPayExecutor = new VcPayExecutor(activity,HttpHeaders.userId, String.valueOf(content.getPackages().get(0).getId()), purchase.getType(), 
				content.getPackages().get(0).getFee(), new ResultListener(){
					@Override
					public void onResult(Object result) {
						VcPayStatus vcPayStatus = (VcPayStatus) result;
						// Only a result exactly equal to "Success" counts as paid: the download
						// flow starts and a success toast is shown. Otherwise the server's
						// description is shown.
						if(vcPayStatus.getResult().equals("Success")) {
							// Vc 币 支付成功
							Logger.logDebug(TAG, "Vc \u5e01 \u652f\u4ed8\u6210\u529f");
							fetchKeyAndDownload(activity, content, encrypted);
							ToastUtil.show(activity.getResources().getString(R.string.vc_pay_toast_success));
						}else {
							ToastUtil.show(vcPayStatus.getDescription());
						}
					}

					@Override
					public void onEmpty() {
				
					}

					@Override
					public void onError(Resource error) {
						// Shows the title followed by the id in parentheses, e.g. title "Busy"
						// with id 503 gives "Busy(503)".
						ToastUtil.show(""+error.getTitle()+"("+error.getId()+")");
					}
			
		});
		vcPayExecutor.start();
	}

	/**
	 * 使用支付宝支付
	 * 
	 * @param activity
	 * @param content
	 * @param purchase
	 * @param encrypted
	 */
	private void payWithAlipay(
			final Activity activity,
			final Content content,
			Purchase purchase, 
			final boolean encrypted) {
		// Unlike the Vc path, the amount comes from the purchase's own fee converted to float, and
		// the method is fixed to "ali".
		PaymentHelper paymentHelper = new PaymentHelper(activity, 
				HttpHeaders.userId, content, 
				purchase.getType(), 
				purchase.getFee().floatValue(),
				"ali",
				ContentType.CONTENT);
		// Only onFinish is handled, and it leads straight into the key fetch and download.
		paymentHelper.pay(new PaymentHelper.PayCallback(){
			@Override
			public void onFinish() {
				Logger.logDebug(TAG, "\u652f\u4ed8\u5b9d \u652f\u4ed8\u6210\u529f");
				fetchKeyAndDownload(activity, content, encrypted);
			}
		});

	}

	/**
	 * 显示密码下载框
	 * @param activity
	 * @param content
	 * @param encrypted
	 */
	private void verifyPasswordAndDownload(final Activity activity, final Content content, final boolean encrypted){
		// The left button does nothing, so dismissing the dialog that way ends the flow.
		new PasswordDownloadDialog(activity).setListener(new PasswordDownloadDialog.PasswordDownloadListener() {
			@Override
			public void onLeftClick() {
			}

			@Override
			public void onPasswordConfirmed(String password) {
				submitPassword(password);
			}

			private void submitPassword(String password) {
				// Reports the entered password for the first package together with the fixed
				// values "onetime", "key" and an empty string. Any result, whatever its content,
				// leads to the download.
				ReportPayExe reportPayExe = new ReportPayExe(activity, HttpHeaders.userId, 
						String.valueOf(content.getPackages().get(0).getId()), password, "onetime", 
						"key", "", new ResultListener() {
					@Override
					public void onResult(Object result) {
						fetchKeyAndDownload(activity, content, encrypted);
					}

					@Override
					public void onEmpty() {

					}

					@Override
					public void onError(Resource error) {
						// Ids 405 and 422 show the same message and 423 shows a separate one.
						// Every other id falls back to the title with the id in parentheses.
						if (error.getId() == 405){
							ToastUtil.show("\u5bc6\u7801\u9519\u8bef");
						}else if(error.getId() == 422){
							ToastUtil.show("\u5bc6\u7801\u9519\u8bef");
						}
						else if(error.getId() == 423){
							ToastUtil.show("\u5bc6\u7801\u4e0d\u53ef\u7528\uff08\u5bc6\u7801\u5df2\u6d88\u8d39\u5b8c\u6bd5\uff0c\u5bc6\u7801\u672a\u6fc0\u6d3b...\uff09");
						}
						else {
							ToastUtil.show(""+error.getTitle()+"("+error.getId()+")");
						}
					}
				});
				reportPayExe.start();
			}
		});
	}
	
	/**
	 * 获取密钥 并下载
	 * @param activity
	 * @param content
	 * @param encrypted
	 */
	private void fetchKeyAndDownload(final Activity activity, final Content content, final boolean encrypted){
		// pendingRead wins over encrypted: with both true the book is opened for reading and no
		// key is fetched. Unencrypted packages are queued with an empty key.
		if(pendingRead){
			// 直接阅读
			prepareAndRead(activity, content);
		} else if(!encrypted){
			// 普通包下载 无需密钥
			enqueueDownload(activity, content, "");
		} else {
			// 加密包下载  需要密钥
			new SecureKeyExe(activity,
					String.valueOf(content.getPackages().get(0).getId()), 
					new ResultListener(){
				@Override
				public void onResult(Object result) {
					try {
						// The server's key string is decrypted with the user id. Any exception,
						// including a failed cast, becomes an error with id -1 routed to onError,
						// which logs the package id and name and asks for a new download.
						String key = SecretUtil.decrypt((String) result, HttpHeaders.userId);
						enqueueDownload(activity, content, key);
					} catch (Exception e) {
						e.printStackTrace();
						Resource _error = new Resource();
						_error.setId(-1);
						onError(_error);
					}
				}

				@Override
				public void onError(Resource error) {
					Logger.logInfo("DownHelper:", "\u5bc6\u94a5\u83b7\u53d6\u5931\u8d25\uff1a"+content.getPackages().get(0).getId() + " --- name=" + content.getName());
					ToastUtil.show("\u8bf7\u91cd\u65b0\u4e0b\u8f7d");
				}

				@Override
				public void onEmpty() {

				}
			}).start();
		}
	}

	/**
	 * 将要下载的包添加如队列 
	 * @param activity
	 * @param content
	 * @param key
	 */
	private void enqueueDownload(Activity activity, Content content, String key) {
		// The task id is the first package's id, which getDownloadState and onDownloadBtnClick
		// later pass to TaskDao to find the task again.
		final TaskInfo taskInfo = new TaskInfo();
		taskInfo.setTaskId(content.getPackages().get(0).getId());
		taskInfo.setName(content.getName());
		taskInfo.setUserName(content.getAuthor());
		taskInfo.setIconUrl(content.getCover());
		taskInfo.setUrl(content.getPackages().get(0).getUrl());
		// An empty key marks an unencrypted package; encrypted ones carry the decrypted key.
		taskInfo.setKey(key);
		taskInfo.setContentId(content.getId() +"");
		Logger.logInfo("DownHelper:", "id="+content.getPackages().get(0).getId() + " --- name=" + content.getName());
		// Without a service connection nothing is queued; throws if its service is still null.
		if (downloadManager == null) {
			return;
		}
		downloadManager.service.addTask(taskInfo);

		// 发送下载状态广播
		Intent mIntent = new Intent();
		// After queueing, a broadcast carrying download_status 2 and the package id is sent,
		// followed by a toast. Neither happens when no connection is present.
		mIntent.putExtra("download_status", 2);
		mIntent.putExtra("pkg_id", content.getPackages().get(0).getId());
		mIntent.setAction("broadcast_action_download_status");
		activity.sendBroadcast(mIntent);

		ToastUtil.show("\u5df2\u52a0\u5165\u4e0b\u8f7d\u961f\u5217");
	}
	
	/**************** infrastructure ******************/
	
	/**
	 * 根据下载任务ID获取下载状态
	 * @param context
	 * @param taskId
	 * @return
	 */
    public static int getDownloadState(Context context, int taskId) {
        // Maps the stored task status to a button state: a finished task gives 1, status 1 gives
        // 2, status 3 gives 4, and anything else gives 0. For example, an unfinished task with
        // status 3 returns 4.
        int state = 0;
        if (!TaskDao.isFinished(context, taskId)) {
            // 由任务状态映射到按钮状态
            int status = TaskDao.getStatus(context, taskId);
            if (status == 1) {
                state = 2;
            } else if (status == 3) {
                state = 4;
            } else {
                state = 0;
            }
        } else {
            state = 1;
        }
        return state;
    }

    /**
     * 更新Button状态
     * @param btn
     * @param state
     */
    public static void updateButtonState(Button btn, int state, Content content) {
        // Stores the state as the button's Integer tag, which onDownloadBtnClick reads back. State
        // 0 shows the first package's fee with a fixed suffix, or the free label when the fee is
        // zero or less. A state outside 0–4 leaves the tag and text untouched.
        if (state == 0) { // 购买
            btn.setTag(0);
            if(content.getPackages().get(0).getFee() > 0 ) {
                btn.setText(content.getPackages().get(0).getFee() + "\uffe5");
            } else {
                btn.setText(MyApplication.instance.appContext.getResources().getText(R.string.vc_free));
            }
        } else if (state == 1) { // 阅读
            btn.setText(
                    MyApplication.instance.appContext.getResources().getText(
                            R.string.vc_reader));
            btn.setTag(1);
        } else if (state == 2) { // 下载中
            btn.setTag(2);
            btn.setText(
                    MyApplication.instance.appContext.getResources().getText(
                            R.string.vc_downloading));
        } else if (state == 3) { // 下载
            btn.setTag(3);
            btn.setText(
                    MyApplication.instance.appContext.getResources().getText(
                            R.string.vc_download));
        } else if (state == 4) { // 停止下载
            btn.setTag(4);
            btn.setText(
                    MyApplication.instance.appContext.getResources().getText(
                            R.string.vc_downloadstop));
        }
    }

/**
 * 下载按钮点击事件
 * @param context
 * @param manager
 * @param btn
 * @param state
 * @param content
 * @param encrypted
 * @see DownloadServiceConnection
 */
    public static void onDownloadBtnClick(final Activity context,
            DownloadServiceConnection manager, Button btn, int state,
            final Content content, final boolean encrypted) {
        // Dispatches on the tag set by updateButtonState, not on the state argument. Tag 1
        // extracts the package if needed and opens the local reader.
        if (((Integer) btn.getTag()) == 1) { // 从本地阅读

            TaskInfo task = TaskDao.getTask(context, content.getPackages().get(0).getId());
            ReaderHelper.startUnpack(context, task);
        } else if (((Integer) btn.getTag()) == 2) { // 暂停下载
            // Pause and resume reach the service only when a connection exists, but the label
            // flips either way: pausing shows state 4 and resuming shows state 2.
            if (manager != null) {
                manager.service.pauseTask(content.getPackages().get(0).getId());
            }
            updateButtonState(btn, 4, content);
            Logger.logDebug(TAG, "pasueTask--state: " + TaskDao.getStatus(context, content.getPackages().get(0).getId()));
        } else if (((Integer) btn.getTag()) == 4) { // 恢复下载
            if (manager != null) {
                manager.service.resumeTask(content.getPackages().get(0).getId());
            }
            updateButtonState(btn, 2, content);
            Logger.logDebug(TAG, "resumeTask--state: " + TaskDao.getStatus(context, content.getPackages().get(0).getId()));
        } else {
            // Tags 0 and 3 land here. Tag 3 starts a new helper with pendingRead false, so the
            // package is queued rather than read. If TaskDao then still reports state 0, the label
            // becomes state 3, e.g. a buy button for a package with no task turns into a download
            // button.
            if (((Integer) btn.getTag()) == 3 &&content != null) {
                DownloadHelper helper = new DownloadHelper();
                helper.startDownload(context, content, manager, encrypted, false);
            }
            if (getDownloadState(context, content.getPackages().get(0).getId()) == 0) {
                updateButtonState(btn, 3, content);
            }
        }
    }
	
	/**
	 * Reuses the book cached for the package id, or builds one from the content fields with a null
	 * resource URL prefix. BookDownloadTask then hands the ready book to openOnlineReader, and its
	 * messages are ignored.
	 */
	public static void prepareAndRead(final Activity activity, final Content content){
		CacheBook book = PackageDao.findByPkgId(
				activity, 
				content.getPackages().get(0).getId());
		if(book==null){
			book = new CacheBook();
			book.setAuthor(content.getAuthor());
			book.setCover(content.getCover());
			book.setDescription(content.getDesc());
			book.setName(content.getName());
			book.setPkgId(content.getPackages().get(0).getId());
			book.setContentId(content.getId());
			book.setResourceUrlPrefix(null);
		}
		new BookDownloadTask(activity, book, new BookDownloadTask.Listener(){
			@Override
			public void onBookReady(final CacheBook book) {
				ReaderHelper.openOnlineReader(book,activity,null);
			}
			@Override
			public void onMessage(String message) {}
		}).execute();
	}
}
