/*
 * Presents the purchase options of a PurchaseList as a tappable list and hands the chosen Purchase
 * to a PayItemListener before closing. The constructor takes the list from the PurchaseList, and
 * initView filters it in place before attaching the adapter, so the adapter and the click handler
 * index the same filtered list. Filtering drops some payment methods outright, drops others
 * depending on boolean string resources, and, for CONTENT sources, drops periodic subscription
 * types. Each row is a plain TextView showing the purchase message.
 */
package com.bridefen.android.dialog;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.bridefen.android.common.DisplayUtil;
import com.bridefen.android.models.Purchase;
import com.bridefen.android.models.PurchaseList;
import com.bridefen.android.screen.download.DownloadHelper;
import com.bridefen.android.screen.phone.sjywb.R;

import java.util.Iterator;
import java.util.List;

/**
 * Title: 支付列表
 * Description: 支付列表
 */
public class PayListDialog extends Dialog {
	
	/**
	 * Payment method values compared against Purchase.getMethod in filterPayItems.
	 */
	public static final String CHANNEL_CUP = "cup";
	public static final String CHANNEL_IAB = "iab";
	public static final String CHANNEL_VCPAY = "vcpay";
	public static final String CHANNEL_IAP = "iap";
	public static final String CHANNEL_ALI = "ali";

	/**支付项列表*/
	private List<Purchase> payItems;
	
	private PayItemListener listener;
	
	/**内容类型*/
	private DownloadHelper.ContentType source;
	
	private PurchaseList payInfo;
	
	/**
	 * A null info leaves payItems null, which the filter and the adapter both treat as an empty
	 * list.
	 */
	@SuppressLint("InflateParams")
	public PayListDialog( Context context, PurchaseList info, DownloadHelper.ContentType source,
			PayItemListener listener ) {
		super( context, R.style.style_dialog_pay_list );
		payInfo = info;
		if(payInfo != null) {
			payItems = payInfo.getPurchases();
		}
		this.source = source;
		this.listener = listener;
		View contentView = LayoutInflater.from( context ).inflate( R.layout.dialog_pay_list, null );
		initView( contentView );
		this.setCanceledOnTouchOutside( true );
		setContentView( contentView );
	}

	private void initView( View v ) {
		// Filtering runs before the adapter is built so click positions match the filtered list.
		filterPayItems();
		ListView payList = (ListView) v.findViewById( R.id.dialog_pay_list );
		PayItemAdapter adapter = new PayItemAdapter();
		payList.setAdapter( adapter );
		payList.setOnItemClickListener( new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick( AdapterView<?> parent, View view, int position, long id ) {
				if ( listener != null ) {
					// position indexes the filtered payItems; the dialog closes whether or not a
					// listener is set.
					listener.onPlayListItemClick( payItems.get( position ) );
				}
				dismiss();
			}
		} );
	}
	
	/**
	 * 过滤掉不显示的付款类型
	 */
	private void filterPayItems() {
		if(payItems == null) {
			return;
		}
		// Removal goes through the iterator so the list can shrink while it is being walked.
		Iterator<Purchase> iterator = payItems.iterator();
		while(iterator.hasNext()) {
			Purchase purchase = iterator.next();
			// cup and iab are always removed; vcpay and ali are removed only when their resource
			// flag is not true, and otherwise fall through to the CONTENT type check like any
			// other method.
			if(purchase.getMethod().equals(CHANNEL_CUP)) {
				iterator.remove();
			} else if(purchase.getMethod().equals(CHANNEL_IAB)) {
				iterator.remove();
			} else if(purchase.getMethod().equals(CHANNEL_VCPAY)
					&& !Boolean.parseBoolean(getContext().getResources().getString(R.string.is_pay_vc))) {
				iterator.remove();
			} else if(purchase.getMethod().equals(CHANNEL_ALI)
					&& !Boolean.parseBoolean(getContext().getResources().getString(R.string.is_pay_ali))) {
				iterator.remove();
			} else if(source != null && source.equals(DownloadHelper.ContentType.CONTENT)){
				if(purchase.getType().equals("monthly")) {
					iterator.remove();
				} else if(purchase.getType().equals("quarter")) {
					iterator.remove();
				} else if(purchase.getType().equals("halfyear")){
					iterator.remove();
				} else if(purchase.getType().equals("year")){
					iterator.remove();
				} else if(purchase.getType().equals("week")){
					iterator.remove();
				}
			}
		}
	}

	private class PayItemAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			// A null list gives zero rows.
			return payItems == null ? 0 : payItems.size();
		}

		@Override
		public Object getItem( int position ) {
			return payItems == null ? null : payItems.get( position );
		}

		@Override
		public long getItemId( int position ) {
			return position;
		}

		@Override
		public View getView( int position, View convertView, ViewGroup parent ) {
			// A new TextView is built on each call; convertView is not used.
			TextView itemTv = new TextView( parent.getContext() );
			itemTv.setTextColor( getContext().getResources().getColor( com.bridefen.android.pad.test.R.color.white ) );
			itemTv.setTextSize( 14 );
			itemTv.setLayoutParams( new AbsListView.LayoutParams( AbsListView.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.WRAP_CONTENT ) );
			// 10 dp of top and bottom padding, converted to pixels for the current display.
			itemTv.setPadding( 0, DisplayUtil.dpToPx( getContext(), 10 ), 0, DisplayUtil.dpToPx( getContext(), 10 ) );
			itemTv.setText( payItems.get( position ).getMessage() );
			return itemTv;
		}
	}

	/**
	 * Title: 支付监听器
	 * Description: 支付监听器
	*/
	public interface PayItemListener {

		/**
		 * Receives the Purchase picked from the filtered list.
		 */
		void onPlayListItemClick( Purchase pay );
	}
}
