/*
 * Runs an Alipay payment for either a content item or a channel and reports the outcome to the
 * server. pay picks the mode, and a server request returns an order string. startAlipay hands that
 * string to the Alipay SDK on a worker thread, and the SDK's result string comes back through
 * PayHandler. A "9000" status triggers a report request carrying the order's out_trade_no, and
 * PayCallback.onFinish fires once that report returns a result or an empty response.
 */
package com.bridefen.android.screen.download;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.alipay.sdk.app.c;
import com.bridefen.android.common.ToastUtil;
import com.bridefen.android.http.HttpHeaders;
import com.bridefen.android.models.Content;
import com.bridefen.android.models.Product;
import com.bridefen.android.models.Resource;
import com.bridefen.android.net.request.AlipayChannelPurchaseExecutor;
import com.bridefen.android.net.request.AlipayPurchaseExecutor;
import com.bridefen.android.net.request.ReportPayChannelExe;
import com.bridefen.android.net.request.ReportPayExe;
import com.bridefen.android.net.request.ResultListener;
import com.bridefen.android.screen.phone.sjywb.R;
import com.bridefen.android.widget.WaitingDialog;

import java.util.HashMap;

public class PaymentHelper {
	private static final int MSG_ALIPAY_RESULT = 1;
	private PayCallback callback;

	/**
	 * The Handler is created along with this object, so it binds to the Looper of the constructing
	 * thread. That thread must have a Looper, and handleMessage, with its toasts and report
	 * request, runs there.
	 */
	private PayHandler handler = new PayHandler();
	private Context context;
	private String productId;
	/**
	 * Only the content constructor sets this field; the channel constructor leaves it null.
	 * CONTENT mode therefore needs the first constructor, because payContent and reportPayResult
	 * read its first package.
	 */
	private Content product;
	private String description;
	private float price;// 售价
	private String extra;
	private DownloadHelper.ContentType payMode;
	private String channelId; // 频道号
	
	/**
	 * 用于购买内容
	 */
	public PaymentHelper(Context context, String productId, Content product, String description, float price, String extra, DownloadHelper.ContentType payMode) {
		this.context = context;
		this.productId = productId;
		this.product = product;
		this.description = description;
		this.price = price;
		this.extra = extra;
		this.payMode = payMode;
	}
	
	/**
	 * 用于订购频道
	 */
	public PaymentHelper(Context context, String productId, String channelId, String description, Float price, String extra, DownloadHelper.ContentType payMode){
		this.context = context;
		this.productId = productId;
		this.channelId = channelId;//频道ID
		this.description = description;
		// This unboxes the Float, so a null price throws NullPointerException here.
		this.price = price;
		this.extra = extra;
		this.payMode = payMode;
	}
	
	public void pay(PayCallback callback) {
		this.callback = callback;
		// A null payMode throws here; a mode that is neither CONTENT nor CHANNEL stores the
		// callback and does nothing else.
		if (payMode.equals(DownloadHelper.ContentType.CONTENT))
			payContent();
		else if (payMode.equals(DownloadHelper.ContentType.CHANNEL))
			payChannel();
	}

	/**
	 * 通过支付宝购买内容
	 */
	private void payContent() {
		final WaitingDialog dialog = new WaitingDialog(context, context.getResources().getString(R.string.vc_pay_waiting_toast_purchase));
		dialog.setCancelable(false);
		dialog.show();
		new AlipayPurchaseExecutor(context, productId, ((Product) product.getPackages().get(0)).getId()+"", description, price, new ResultListener() {

			@Override
			public void onResult(Object result) {
				String orderString = (String) result;
				// startAlipay only starts a thread and returns, so the non-cancellable dialog is
				// dismissed right after the payment thread starts.
				startAlipay(orderString);
				if (dialog != null && dialog.isShowing())
					dialog.dismiss();
			}

			@Override
			public void onEmpty() {
				if (dialog != null && dialog.isShowing())
					dialog.dismiss();
			}

			@Override
			public void onError(Resource error) {
				ToastUtil.show(context.getResources().getString(R.string.vc_pay_waiting_toast_purchase_error) + "(" + error.getId() + ")");
				if (dialog != null && dialog.isShowing())
					dialog.dismiss();
			}
		}).start();
	}

	/**
	 * 通过支付宝订购频道
	 */
	private void payChannel() {
		final WaitingDialog dialog = new WaitingDialog(context, context.getResources().getString(R.string.vc_pay_waiting_toast_purchase));
		dialog.setCancelable(false);
		dialog.show();
		new AlipayChannelPurchaseExecutor(context, HttpHeaders.userId, channelId, description, price, extra, new ResultListener() {
			@Override
			public void onResult(Object result) {
				String orderString = (String) result;
				startAlipay(orderString);
				if (dialog != null && dialog.isShowing())
					dialog.dismiss();
			}
			
			@Override
			public void onEmpty() {
				if (dialog != null && dialog.isShowing())
					dialog.dismiss();
			}
			
			@Override
			public void onError(Resource error) {
				ToastUtil.show(context.getResources().getString(R.string.vc_pay_waiting_toast_purchase_error) + "(" + error.getId() + ")");
				if (dialog != null && dialog.isShowing())
					dialog.dismiss();
			}
		}).start();
	}
	
	/**
	 * 在后台线程调起支付宝支付，结果交给 handler 处理
	 * @param orderInfo   服务器返回的订单信息
	 */
	private void startAlipay(final String orderInfo) {
		Runnable payRunnable = new Runnable() {
			@Override
			public void run() {
				// The context is cast to Activity, so a PaymentHelper built with a non-Activity
				// context throws ClassCastException on this worker thread.
				c alipay = new c((Activity) context);
				// The returned string is posted to handler as MSG_ALIPAY_RESULT, which moves the
				// handling back to the handler's thread.
				String result = alipay.a(orderInfo, true);
				Message msg = new Message();
				msg.what = MSG_ALIPAY_RESULT;
				msg.obj = result;
				handler.sendMessage(msg);
			}
		};
		
		Thread payThread = new Thread(payRunnable);
		payThread.start();
	}
	
	private void reportPayResult(String orderId) {
		if (payMode.equals(DownloadHelper.ContentType.CONTENT)) {
			new ReportPayExe(context, productId, ((Product) product.getPackages().get(0)).getId() + "", price + "", description, extra, orderId, new ResultListener() {

				@Override
				public void onResult(Object result) {
					if (callback != null)
						callback.onFinish();
				}

				@Override
				public void onEmpty() {
					if (callback != null)
						callback.onFinish();
				}

				// Errors from the report are ignored and the callback is not called.
				// PayCallback.onFinish therefore means a report that returned a result or an empty
				// response.
				@Override
				public void onError(Resource error) {
				}
			}).start();
		} else if (payMode.equals(DownloadHelper.ContentType.CHANNEL)) {
			new ReportPayChannelExe(context, productId, price, channelId, description, extra, orderId, new ResultListener() {

				@Override
				public void onResult(Object result) {
					if (callback != null)
						callback.onFinish();
				}

				@Override
				public void onEmpty() {
					if (callback != null)
						callback.onFinish();
				}

				@Override
				public void onError(Resource error) {
				}
			}).start();
		}
	}

	/**
	 * Splits the result on "&" and then each part on "=", strips double quotes from each value,
	 * and returns the out_trade_no entry, or null when it is absent. For example,
	 * a="1"&out_trade_no="X9" yields X9. A part with nothing after "=" makes kv[1] throw, and a
	 * value that contains "=" keeps only the text before that "=".
	 */
	private String parseOutTradeNo(String result) {
		HashMap<String, String> datas = new HashMap<String, String>();
		String[] parts = result.split("&");
		for (int i = 0; i < parts.length; i++) {
			String[] kv = parts[i].split("=");
			datas.put(kv[0], kv[1].replace("\"", "").replace("\"", ""));
		}
		return datas.get("out_trade_no");
	}

	/**
	 * 处理支付宝支付结果的 Handler
	 */
	@SuppressLint("HandlerLeak")
	private class PayHandler extends Handler {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case MSG_ALIPAY_RESULT: {
				AlipayResult payResult = new AlipayResult((String) msg.obj);
				String result = payResult.getResult();
				String resultStatus = payResult.getResultStatus();
				// Only status "9000" reports the payment. "8000" shows the vc_pay_ali_toast_ing
				// message without a report, and any other status, including null, shows the error
				// toast.
				if (TextUtils.equals(resultStatus, "9000")) {
					ToastUtil.show(context.getResources().getString(R.string.vc_pay_toast_success));
					reportPayResult(parseOutTradeNo(result));
				} else if (TextUtils.equals(resultStatus, "8000")) {
					ToastUtil.show(context.getResources().getString(R.string.vc_pay_ali_toast_ing));
				} else {
					ToastUtil.show(context.getResources().getString(R.string.vc_pay_toast_error));
				}
				break;
			}
			}
		}
	}

	public interface PayCallback {
		void onFinish();
	}
}
