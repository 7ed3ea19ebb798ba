/*
 * Lists the share targets named in Reader.shareTypes. When one is picked, it captures the current
 * reader layout as an image and opens ShareActivity with the image path and the target's type id.
 * The themed constructor builds the rows, and bindEvent must follow to start a ShareTask for each
 * click. extras is shared state: a bundle given through setExtras is reused and no screenshot is
 * saved. Otherwise the first task creates the bundle and later tasks on this dialog reuse it.
 */
package com.bridefen.android.reader.dialog;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.bridefen.android.pad.test.R;
import com.bridefen.android.reader.mainfile.Reader;
import com.bridefen.android.reader.mainfile.ReaderConfig;
import com.bridefen.android.reader.share.ShareActivity;
import com.bridefen.android.reader.share.ShotFileUtil;
import com.bridefen.android.reader.storage.StoragePaths;
import com.bridefen.android.reader.view.BusyDialog;
import com.bridefen.share.ShareConfig;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ShareDialog extends Dialog {

	/**
	 * Bundle passed to ShareActivity, holding the "IMAGE" path and the "ID" type; once non-null it
	 * is reused, so the screenshot is saved at most once per dialog.
	 */
	private Bundle extras;
	
	/**
	 * Each entry is {drawable id, name string id, index into Reader.shareTypes}, and a list row's
	 * position indexes this list.
	 */
	private List<int[]> shareItems = new ArrayList<int[]>();
	
	ListView listView;

	/**
	 * onPreExecute runs on the UI thread to close this dialog, show a BusyDialog and grab the
	 * layout bitmap. doInBackground saves it and starts ShareActivity, and onPostExecute closes
	 * the BusyDialog.
	 */
	public class ShareTask extends AsyncTask<String, Integer, Integer> {

		public Activity activity;
		public int position;
		/**
		 * 进度显示对话框
		 */
		public BusyDialog progressDialog;

		public ShareTask(Activity activity, int position) {
			this.activity = activity;
			this.position = position;
		}

		protected void onPreExecute() {
			
			if (isShowing())
				dismiss();
			progressDialog = new BusyDialog(activity);
			progressDialog.show();
			// The drawing cache must be enabled and built before getDrawingCache returns the
			// layout's bitmap.
			Reader.currentLayout.setDrawingCacheEnabled(true);// 设置可获取截屏图片
			Reader.currentLayout.buildDrawingCache();
			// Stored in the bitmap field declared below, which launchShare reads later in
			// doInBackground.
			bitmap = Reader.currentLayout.getDrawingCache();// 获取截屏图片
		}

		protected void dismissProgress(Integer result) {
			progressDialog.dismiss();
		}

		private Bitmap bitmap;

		/**
		 * 分享功能实现
		 */
		@SuppressLint("UseValueOf")
		protected Integer launchShare(String... params) {
			// The result is always 0, and dismissProgress does not use it.
			Integer result = 0;
			Intent intent = null;

			// 已保存的截屏的图片，不现实截屏了
			if (extras == null) {
				extras = new Bundle();

				ShotFileUtil.saveBitmap(bitmap);
				// 图片的绝对路径
				extras.putString("IMAGE", StoragePaths.shotsDir+"shots.jpg");
			}
			intent = new Intent(activity, ShareActivity.class);

			// Position is the clicked row's index in shareTypes, and that entry becomes "ID".
			// Without shareTypes a fixed fallback per index is used, e.g. 2 gives 4.
			switch(position){
			case 0:
				if(Reader.shareTypes != null){
					extras.putInt("ID", new Integer(Reader.shareTypes[0]));
								}
				else{
					extras.putInt("ID", 1);
				}
				intent.putExtras(extras);
				activity.startActivity(intent);
				break;
			case 1:
				if(Reader.shareTypes != null){
					extras.putInt("ID", new Integer(Reader.shareTypes[1]));
				}
				else{
					extras.putInt("ID", 2);
				} 	
				intent.putExtras(extras);
				activity.startActivity(intent);
				break;
			case 2:
				if(Reader.shareTypes != null){
					extras.putInt("ID", new Integer(Reader.shareTypes[2]));
				}
				else{
					extras.putInt("ID", 4);
				}	
				intent.putExtras(extras);
				activity.startActivity(intent);
				break;
			case 3:
				if(Reader.shareTypes != null){
					extras.putInt("ID", new Integer(Reader.shareTypes[3]));
								}
				else{
					extras.putInt("ID", 5);
				}	
				intent.putExtras(extras);
				activity.startActivity(intent);
				break;
			case 4:
				if(Reader.shareTypes != null){
					extras.putInt("ID", new Integer(Reader.shareTypes[4]));
				}
				else{
					extras.putInt("ID", 6);
				}	
				intent.putExtras(extras);
				activity.startActivity(intent);
				break;
			case 5:
				if(Reader.shareTypes != null){
					extras.putInt("ID", new Integer(Reader.shareTypes[5]));
								}
				else{
				extras.putInt("ID", 7);
				}
				intent.putExtras(extras);
				activity.startActivity(intent);
				break;
			case 6:
				if(Reader.shareTypes != null){
					extras.putInt("ID", new Integer(Reader.shareTypes[6]));
				}
				else{
				extras.putInt("ID", 9);
				}	
				intent.putExtras(extras);
				activity.startActivity(intent);
				break;				
			case 7:
				if(Reader.shareTypes != null){
					extras.putInt("ID", new Integer(Reader.shareTypes[7]));

				}
				else{
					extras.putInt("ID", 10);
				}	
				intent.putExtras(extras);
				activity.startActivity(intent);
				break;
				// Any other position starts nothing, though the transition below is still applied.
				default:
					break;
			}
			
			
			// Called right after startActivity, this sets the enter animation: a slide from the
			// left on phones, and a fade otherwise.
			if (ReaderConfig.isPhone) {
				activity.overridePendingTransition(R.anim.push_left_in, 0);
			} else {
				activity.overridePendingTransition(R.anim.fade_in, 0);
			}

			return result;
		}

		@Override
		protected Integer doInBackground(String... params) {
			return launchShare(params);
		}

		@Override
		protected void onPostExecute(Integer result) {
			dismissProgress(result);
		}
	}

	public ShareDialog(Context context) {
		super(context);
	}

	/**
	 * 构造函数
	 */
	@SuppressLint("UseValueOf")
	public ShareDialog(Context context, int themeId) {
		super(context, themeId);
		setContentView(R.layout.share_dialog);
		setCanceledOnTouchOutside(true);
		
		
		

		// One row per named share type, in shareTypes order; each row keeps its type's index.
		if (Reader.shareTypes != null) {
			int i = 0;
			for (int length = Reader.shareTypes.length; i < length; i++) {
				int value = new Integer(Reader.shareTypes[i]).intValue();
				// The switch has only a default branch, so every value takes it. For example,
				// shareTypes {3, 99, 5} where ShareConfig returns 0 for 99 gives rows for indexes
				// 0 and 2, so tapping the second row passes index 2.
				switch (value) {

				default:
					// the type's name as ShareConfig gives it; a type it does not know has no row
					if (ShareConfig.getShareNameId(value) != 0)
						shareItems.add(new int[] { R.drawable.zx_share, ShareConfig.getShareNameId(value), i });
					break;
				}
			}
		}
		
		listView = (ListView)findViewById(R.id.share_linearLayout);
		
		//填充数据源
		List<Map<String,Object>> items = new ArrayList<Map<String,Object>>();
		
		// Each entry is {drawable, string, shareTypes index}.
		for(int[] res: shareItems){
			Map<String,Object> map = new HashMap<String,Object>();
			map.put("image", res[0]);
			// Only the image and the name are shown; res[2] is kept for the click handler.
			map.put("itemText", context.getString(res[1]));
			items.add(map);
		}
			
		SimpleAdapter adapter = new SimpleAdapter(this.getContext(), items, R.layout.grid_item_image,
				new String[] {"image", "itemText"},
				new int[] {R.id.item_image, R.id.item_text});
		
		listView.setAdapter(adapter);
		
		//设置标题
		((TextView)findViewById(R.id.title)).setText(getContext()
				.getString(R.string.weibo_share_to));
		
		// The selector draws the highlight on the pressed row.
		Drawable selector =context.getResources().getDrawable(R.drawable.share_item_clicked);
		listView.setSelector(selector);

	}

	/**
	 * 构造函数
	 */
	public ShareDialog(Context context, boolean cancelable,
			DialogInterface.OnCancelListener cancelListener) {
		super(context, cancelable, cancelListener);
	}
	
	/**
	 * Works only after the themed constructor has set listView. Each click maps the row to its
	 * shareTypes index through res[2] and runs a new ShareTask, since an AsyncTask can execute
	 * only once.
	 */
	public void bindEvent(final Activity activity){
		this.setOwnerActivity(activity);

		
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				
				new ShareTask(activity, shareItems.get(position)[2]).execute();
			
			}
		});

		}

	public Bundle getExtras() {
		return extras;
	}

	/**
	 * A bundle set before a click makes launchShare skip the screenshot and only add "ID", so
	 * ShareActivity gets whatever "IMAGE" entry the caller put in.
	 */
	public void setExtras(Bundle extras) {
		this.extras = extras;
	}
}
