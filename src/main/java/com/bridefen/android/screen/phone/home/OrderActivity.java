/*
 * Shows the payment options the caller passes in for one product or subscription and hands the
 * result of a successful purchase on to the next step. In onCreate, the order list taken from the
 * intent extras is pruned, first by the pay methods AppConfig enables and then, if a "type" extra
 * is given, by that single pay method. The pruned list drives the list view and its adapter and
 * click listener. When AppConfig.iabEnabled is set, an in-app billing helper is also set up. A
 * success either shows a toast and closes, runs an OrderTask for content subscriptions, or starts
 * DownloadService for the product. A receiver for the "down_finish" broadcast is registered in
 * onCreate and unregistered in onDestroy.
 */
package com.bridefen.android.screen.phone.home;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.bridefen.android.billing.IabUtil;
import com.bridefen.android.billing.Purchase;
import com.bridefen.android.down.DownloadService;
import com.bridefen.android.down.DownloadTask;
import com.bridefen.android.down.OrderTask;
import com.bridefen.android.down.SubscriptionType;
import com.bridefen.android.models.Content;
import com.bridefen.android.models.OrderItem;
import com.bridefen.android.models.OrderList;
import com.bridefen.android.models.Product;
import com.bridefen.android.screen.phone.ActivityUtils;
import com.bridefen.android.screen.phone.AppConfig;
import com.bridefen.android.screen.phone.sjywb.R;

import java.util.Iterator;
import java.util.List;

public class OrderActivity extends Activity {

	private TextView orderText;
	private ListView listView;
	
	private OrderAdapter adapter;
	/**
	 * Holds OrderItem elements from the "order_list" extra, and the two filter passes remove from
	 * it in place, so the adapter sees only what survives.
	 */
	List orderList;
	/**
	 * The first product of content, used when a success starts a download.
	 */
	Product product;
	SubscriptionType subscriptionType;
	Content content;
	private String orderType;
	private String readerType;
	/**
	 * Items paid by "iap" are dropped by removeUnsupportedOrders while this is false, and nothing
	 * in this class sets it to true.
	 */
	private boolean iapEnabled = false;
	
	IabUtil iabUtil;

	/**
	 * Pay-method codes compared with OrderItem.getPayMethod(). removeUnsupportedOrders uses the
	 * same strings as literals, so the two must stay in step.
	 */
	public static final String ALI_TYPE = "ali";
	public static final String CUP_TYPE = "cup";
	public static final String VCPAY_TYPE = "vcpay";
	public static final String IAB_TYPE = "iab";
	public static final String IAP_TYPE = "iap";
	String channelCold;
	public static final String ONLINE_TYPE = "online";

	/**
	 * receipt and orderItem are not assigned in this class. onPaymentSuccess reads orderItem for
	 * its price and order type, so it must hold the chosen item before that call.
	 */
	String receipt;
	OrderItem orderItem;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ActivityUtils.init(this);
		
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		IntentFilter filter = new IntentFilter();
		filter.addAction("down_finish");
		// Registered before the layout and extras are processed, and balanced by
		// unregisterReceiver in onDestroy.
		registerReceiver(payStateReceiver, filter);
		setContentView(R.layout.activity_order);
		
		Bundle bundle = getIntent().getExtras();
		if(bundle != null){
			subscriptionType = (SubscriptionType) bundle.getSerializable("subscription_type");
			// Needs the extras to carry "order_list", because both filters below iterate orderList
			// without a null check.
			orderList = ((OrderList)bundle.getSerializable("order_list")).getItems();
			content = (Content)bundle.getSerializable("content");
			if(content != null){
				product = (Product) content.getProducts().get(0);
			}
			orderType = bundle.getString("type");
			readerType = bundle.getString("reader_type");
			channelCold = bundle.getString("channel_cold");
		}
		
		// Runs first so that the type filter only ever narrows a list that already lacks disabled
		// pay methods. Example: with aliPayEnabled false and type "ali", the list ends up empty
		// and the unsupported notice is shown.
		removeUnsupportedOrders();
		
		if(!TextUtils.isEmpty(orderType)){
			filterByType();
		}

		orderText = (TextView) findViewById(R.id.order_text);
		if(orderList.size() == 0){
			orderText.setText(R.string.order_unsupport);
			orderText.setVisibility(View.VISIBLE);
		}else{
			orderText.setVisibility(View.GONE);
		}

		listView = (ListView) findViewById(R.id.order_listView);
		listView.setAlwaysDrawnWithCacheEnabled(true);
		adapter = new OrderAdapter(this, this);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new OrderItemClickListener(this));
		if (AppConfig.iabEnabled) {
			iabUtil = new IabUtil(this);
			// Billing setup is asynchronous. Its outcome arrives through IabSetupListener, not
			// through this method.
			iabUtil.startSetup(new IabSetupListener(this));
		}
		
	}
	/**
	 * Removes an item if its pay method's AppConfig switch is off. For a CONTENT subscription it
	 * also removes period plans (week, monthly, quarter, halfyear, year), so only one-time style
	 * items remain. The continue after each removal stops a second it.remove() on the same
	 * element.
	 */
	private void removeUnsupportedOrders() {
		Iterator<OrderItem> it = orderList.iterator();
		while (it.hasNext()) {
			OrderItem orderItem = it.next();
			if (!AppConfig.aliPayEnabled) {
				if (orderItem.getPayMethod().equals("ali")) {
					it.remove();
					continue;
				}
			}
			if (!AppConfig.unionPayEnabled) {
				if (orderItem.getPayMethod().equals("cup")) {
					it.remove();
					continue;
				}
			}
			if (!AppConfig.vcPayEnabled) {
				if (orderItem.getPayMethod().equals("vcpay")) {
					it.remove();
					continue;
				}
			}
			if (!AppConfig.iabEnabled) {
				if (orderItem.getPayMethod().equals("iab")) {
					it.remove();
					continue;
				}
			}

			if (!iapEnabled) {
				if (orderItem.getPayMethod().equals("iap")) {
					it.remove();
					continue;
				}
			}

			if (subscriptionType != null && subscriptionType.equals(SubscriptionType.CONTENT)) {
				if (orderItem.getOrderType().equals("monthly")) {
					it.remove();
				}
				if (orderItem.getOrderType().equals("quarter")) {
					it.remove();
				}
				if (orderItem.getOrderType().equals("halfyear")) {
					it.remove();
				}
				if (orderItem.getOrderType().equals("year")) {
					it.remove();
				}
				if (orderItem.getOrderType().equals("week")) {
					it.remove();
				}
			}
			
		}
	}

	/**
	 * Keeps only items whose pay method equals the "type" extra exactly, and applies the same
	 * period-plan removal for CONTENT subscriptions.
	 */
	private void filterByType() {
		Iterator<OrderItem> it = orderList.iterator();
		while(it.hasNext()){
			OrderItem orderItem = it.next();
			if(!orderItem.getPayMethod().equals(orderType)){
				it.remove();
				continue;
			}
			
			if (subscriptionType != null && subscriptionType.equals(SubscriptionType.CONTENT)) {
				if (orderItem.getOrderType().equals("monthly")) {
					it.remove();
				}
				if (orderItem.getOrderType().equals("quarter")) {
					it.remove();
				}
				if (orderItem.getOrderType().equals("halfyear")) {
					it.remove();
				}
				if (orderItem.getOrderType().equals("year")) {
					it.remove();
				}
				if (orderItem.getOrderType().equals("week")) {
					it.remove();
				}
			}
			
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		Log.d("iab", "onActivityResult(" + requestCode + "," + resultCode
				+ "," + data);

		// Pass on the activity result to the helper for handling
		if (!iabUtil.handleActivityResult(requestCode, resultCode, data)) {
			// not handled, so handle it ourselves (here's where you'd
			// perform any handling of activity results not related to
			// in-app
			// billing...
			super.onActivityResult(requestCode, resultCode, data);
		} else {
			Log.d("iab", "onActivityResult handled by IABUtil.");
		}
	}
	
	/**
	 * Handles a completed in-app billing purchase. It branches like onOrderSuccess, but the
	 * download request also carries the fee, order type, "iab" method and the purchase receipt,
	 * with type 21 instead of 17.
	 */
	private void onPaymentSuccess(Purchase result) {
		if (subscriptionType != null && subscriptionType.equals(SubscriptionType.CHANNEL)) {
			Toast.makeText(OrderActivity.this, getString(R.string.net_info_success_order),
					Toast.LENGTH_SHORT).show();
			finish();
		} else if (readerType != null && subscriptionType.equals(SubscriptionType.CONTENT)) {
			new OrderTask(content, OrderActivity.this).execute();
			Toast.makeText(OrderActivity.this, getString(R.string.net_info_success_order),
					Toast.LENGTH_SHORT).show();
		} else {
			// Builds a fresh download task in state 0 from the first product and the content
			// title. DownloadService gets this task plus an "action" of "start" keyed by the
			// product id.
			DownloadTask downloadTask = new DownloadTask();
			downloadTask.setId(product.getId());
			downloadTask.setSize(product.getSize().intValue());
			downloadTask.setName(product.getName());
			downloadTask.setPath(product.getPath());
			downloadTask.setState(0);
			downloadTask.setContentName(content.getTitle());
			downloadTask.setContent(content);
			Bundle bunlde = new Bundle();
			bunlde.putString("fee", orderItem.getPrice().toString());
			bunlde.putString("OrderType", orderItem.getOrderType());
			bunlde.putString("OrderMethod", IAB_TYPE);
			bunlde.putString("OutReceipt", result.getReceipt());
			bunlde.putInt("type", 21);
			bunlde.putString("action", "start");
			bunlde.putInt("id", downloadTask.getId());
			bunlde.putSerializable("task", downloadTask);
			Intent downloadService = new Intent(OrderActivity.this, DownloadService.class);
			downloadService.putExtras(bunlde);
			startService(downloadService);
			finish();
		}
	}
	
	/**
	 * Handles success of a non-billing order. A channel subscription toasts and closes. A content
	 * subscription opened from a reader runs OrderTask and keeps this screen open. Anything else
	 * starts the product download with type 17 and an empty key, then closes.
	 */
	final void onOrderSuccess() {
		if (subscriptionType != null && subscriptionType.equals(SubscriptionType.CHANNEL)) {
			Toast.makeText(OrderActivity.this, getString(R.string.net_info_success_order),
					Toast.LENGTH_SHORT).show();
			finish();
		} else if (readerType != null &&  subscriptionType.equals(SubscriptionType.CONTENT)) {
			new OrderTask(content, OrderActivity.this).execute();
			Toast.makeText(OrderActivity.this, getString(R.string.buy_success),
					Toast.LENGTH_SHORT).show();
		} else {
			DownloadTask downloadTask = new DownloadTask();
			downloadTask.setId(product.getId());
			downloadTask.setSize(product.getSize().intValue());
			downloadTask.setName(product.getName());
			downloadTask.setPath(product.getPath());
			downloadTask.setState(0);
			downloadTask.setContentName(content.getTitle());
			downloadTask.setContent(content);
			Intent downloadService = new Intent(OrderActivity.this, DownloadService.class);
			downloadService.putExtra("action", "start");
			downloadService.putExtra("id", downloadTask.getId());
			downloadService.putExtra("type", 17);
			downloadService.putExtra("task", downloadTask);
			downloadService.putExtra("key", "");
			startService(downloadService);
			finish();
		}
	}
	/**
	 * Sends the same "down_finish" action this activity listens for, with the id as a string under
	 * "order_cancel".
	 */
	public void notifyOrderCancelled(int subscriptionId) {
		Intent intent = new Intent("down_finish");
		intent.putExtra("order_cancel", subscriptionId+"");
		sendBroadcast(intent);
	}
	
	private BroadcastReceiver payStateReceiver = new PayStateReceiver(this);

	/**
	 * Builds a row label from three pieces: a localized pay-method name, a period name and the
	 * formatted price. Example: with region "tw", pay method "ali" and order type "monthly", pre
	 * is 1, so the method name is s_e_type[5] and the period is s_e_str[8]. An unknown region
	 * keeps pre at 0, which selects the English names but the simplified-Chinese format. An
	 * unknown method or type leaves its piece empty.
	 */
	private String formatOrderLabel(OrderItem orderItem) {
		String label = "";
		String priceStr = formatPrice(orderItem);
		int pre = 0;
		
		if (AppConfig.region.equals("en")) {
			pre = 0;
		} else if (AppConfig.region.equals("tw")) {
			pre = 1;
		} else if (AppConfig.region.equals("cn")) {
			pre = 2;
		}

		// Each table is laid out in region blocks, four entries per block for methods and six for
		// periods, in the order en, tw, cn to match pre.
		String s_e_type[] = new String[] { "Vc Coin", "AliPay", "China UnionPay", "Google Wallet",
				"Vc幣支付", "支付寶支付", "銀聯支付",  "Google Wallet",
				"Vc币支付", "支付宝支付", "银联支付",  "Google Wallet"};
		String s_e_str[] = new String[] { "one copy", "7 days", "1 month", "3 month", "6 month", "12 month",
				"單本", "包周", "包月", "包季度", "包半年", "包年",
				"单本", "包周", "包月", "包季度", "包半年", "包年",};

		String eb_pay_type = "";
		if (orderItem.getPayMethod().equals(VCPAY_TYPE)) {
			eb_pay_type = s_e_type[pre * 4];
		} else if (orderItem.getPayMethod().equals(ALI_TYPE)) {
			eb_pay_type = s_e_type[pre * 4 + 1];
		} else if (orderItem.getPayMethod().equals(CUP_TYPE)) {
			eb_pay_type = s_e_type[pre * 4 + 2];
		} else if (orderItem.getPayMethod().equals(IAB_TYPE)) {
			eb_pay_type = s_e_type[pre * 4 + 3];
		}

		String eb_pay_str = "";
		if (orderItem.getOrderType().equals("onetime")) {
			eb_pay_str = s_e_str[pre * 6];
		} else if (orderItem.getOrderType().equals("week")) {
			eb_pay_str = s_e_str[pre * 6 + 1];
		} else if (orderItem.getOrderType().equals("monthly")) {
			eb_pay_str = s_e_str[pre * 6 + 2];
		} else if (orderItem.getOrderType().equals("quarter")) {
			eb_pay_str = s_e_str[pre * 6 + 3];
		} else if (orderItem.getOrderType().equals("halfyear")) {
			eb_pay_str = s_e_str[pre * 6 + 4];
		} else if (orderItem.getOrderType().equals("year")) {
			eb_pay_str = s_e_str[pre * 6 + 5];
		}

		if (AppConfig.region.equals("tw")) {
			label = String.format("%1s訂購： %2s  %3s",
					new Object[] { eb_pay_str, priceStr, eb_pay_type });

		} else if (AppConfig.region.equals("en")) {
			label = String.format("Purchase %1s： %2s  %3s",
					new Object[] { eb_pay_str, priceStr, eb_pay_type }); 

		} else { // 默认为简体
			label = String.format("%1s订购： %2s  %3s",
					new Object[] { eb_pay_str, priceStr, eb_pay_type });
		}

		return label;
	}

	/**
	 * AliPay prices are always prefixed with the yuan sign when aliPayPriceInYuan is set, whatever
	 * the region. Otherwise the currency sign follows the region, and any other region gives an
	 * empty string.
	 */
	private String formatPrice(OrderItem orderItem) {
		String priceStr = "";
		if (AppConfig.aliPayPriceInYuan && orderItem.getPayMethod().equals(ALI_TYPE)) {
			priceStr = "￥" + orderItem.getPrice();
		} else {
			if (AppConfig.region.equals("cn")) {
				priceStr = "￥" + orderItem.getPrice();
			} else if (AppConfig.region.equals("tw")) {
				priceStr = "NT$" + orderItem.getPrice();
			} else if (AppConfig.region.equals("en")) {
				priceStr = "$" + orderItem.getPrice();
			}
		}
		return priceStr;
	}

	/**
	 * Returns the tail of the description starting at the region's validity marker. The
	 * description must contain that marker, because indexOf gives -1 otherwise and substring(-1)
	 * throws. Any other region returns an empty string.
	 */
	final String extractValidity(OrderItem orderItem){
		String validity = "";
		if(AppConfig.region.equals("cn") || AppConfig.region.equals("tw")){
			validity = orderItem.getDescription().substring(orderItem.getDescription().indexOf("有效期"));			
		}else if(AppConfig.region.equals("en")){
			validity = orderItem.getDescription().substring(orderItem.getDescription().indexOf("Duration"));
		}
		return validity;
	}

	@Override
	protected void onDestroy() {
		// iabUtil exists only when billing was enabled in onCreate.
		if(iabUtil != null){
			iabUtil.dispose();
		}
		unregisterReceiver(payStateReceiver);
		super.onDestroy();
	}
	
	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		boolean result = false;
		// Back on key-up closes the screen and consumes the event.
		if ((keyCode == KeyEvent.KEYCODE_BACK) && (event.getAction() == KeyEvent.ACTION_UP)) {
			finish();
			result = true;
		} else {
			result = super.onKeyDown(keyCode, event);
		}
		return result;
	}
	
	public static final String PAY_STATE_ACTION = "broadcast_pay_state";
}
