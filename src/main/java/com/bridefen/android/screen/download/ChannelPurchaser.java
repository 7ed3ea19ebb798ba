/*
 * Starts a channel subscription for a logged-in user. It asks the server for the purchase options,
 * shows them in a PayListDialog, and routes the chosen option to either a vcpay request or the
 * Alipay flow in PaymentHelper. Users who are not logged in are sent to LoginActivity and nothing
 * else runs.
 */
package com.bridefen.android.screen.download;

import android.app.Activity;

import com.bridefen.android.common.ToastUtil;
import com.bridefen.android.dialog.PayListDialog;
import com.bridefen.android.http.HttpHeaders;
import com.bridefen.android.models.Purchase;
import com.bridefen.android.models.PurchaseList;
import com.bridefen.android.models.Resource;
import com.bridefen.android.models.VcPayStatus;
import com.bridefen.android.net.request.ChannelSubscriptionExecutor;
import com.bridefen.android.net.request.ResultListener;
import com.bridefen.android.net.request.VcPayChannelExe;
import com.bridefen.android.screen.act.LoginActivity;

public class ChannelPurchaser {
	
	public void purchase(final Activity activity, final String channelId){
		if(!AccountHelper.isLoggedIn()){// 如未登录先进入登录界面
			ActivityLauncher.start(activity, LoginActivity.class);
			return;
		}
		ChannelSubscriptionExecutor executor = new ChannelSubscriptionExecutor(activity, channelId, new ResultListener() {
			@Override
			public void onResult(Object result) {
				final PurchaseList purchases = (PurchaseList) result;
				// false 表示已订购
				if(purchases.isSuccess()){
					PayListDialog payDialog = new PayListDialog(activity, purchases, DownloadHelper.ContentType.CHANNEL, new PayListDialog.PayItemListener() {
						@Override
						public void onPlayListItemClick(Purchase purchase) {
							if(purchase != null){
								// Only the methods "vcpay" and "ali" start a payment; any other
								// method string, or a null purchase, does nothing.
								if(purchase.getMethod().equals("vcpay")){
									purchaseByVcPay(activity, channelId, purchase);
								} else if (purchase.getMethod().equals("ali")) {// 触发支付宝支付方式的请求
			                        purchaseByAli(activity, channelId, purchase);
								}
							}
						}
					});
					payDialog.show();
				}else{
					ToastUtil.show("已订购");
				}
			}
			@Override
			public void onEmpty() {
			}
			@Override
			public void onError(Resource error) {
				ToastUtil.show(error.getTitle() + "(" + error.getId() + ")");
			}
		});
		executor.start();
	}
	
	private void purchaseByVcPay(Activity activity, String channelId, Purchase purchase){
		// This path uses getPayFee(), while the Alipay path passes getFee(); the user id comes
		// from the static HttpHeaders.userId.
		VcPayChannelExe vcPay = new VcPayChannelExe(activity, HttpHeaders.userId, channelId, purchase.getType(), purchase.getMethod(), purchase.getPayFee(), new ResultListener() {
			@Override
			public void onResult(Object result) {
				VcPayStatus vcPayResult = (VcPayStatus)result;
				// Only a result string equal to "success" counts as done; anything else shows the
				// server's description.
				if(vcPayResult.getResult().equals("success")){
					ToastUtil.show("频道订购成功");
				}else{
					ToastUtil.show(vcPayResult.getDescription());
				}
			}
			@Override
			public void onEmpty() {
			}
			@Override
			public void onError(Resource error) {
				ToastUtil.show(error.getTitle() + "(" + error.getId() + ")");
			}
		});
		vcPay.start();
	}
	
	private void purchaseByAli(Activity activity, String channelId, Purchase purchase){
		// The arguments map onto the channel constructor by position: productId is the user id,
		// description is the purchase type, price is the fee and extra is the method. The finish
		// callback is empty, so nothing here reacts to the report.
		PaymentHelper helper = new PaymentHelper(activity, HttpHeaders.userId, channelId, purchase.getType(), purchase.getFee(),purchase.getMethod(), DownloadHelper.ContentType.CHANNEL);
		helper.pay(new PaymentHelper.PayCallback() {
			@Override
			public void onFinish() {
			}
		});
	}
	
	
}
