/*
 * Shows a titleless grid dialog with two ways to choose a background image: the camera or the
 * gallery. The constructor builds the grid from the string resources in options. bindEvent must be
 * called afterwards to attach click handling, which dismisses the dialog and starts the chosen app
 * for a result. Passing CAMERA_REQUEST_CODE or GALLERY_REQUEST_CODE lets the owning activity's
 * onActivityResult tell the two results apart. Both choices need mounted external storage and
 * otherwise only show a toast.
 */
package com.bridefen.android.reader.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.bridefen.android.pad.test.R;
import com.bridefen.android.reader.common.BitmapCache;
import com.bridefen.android.reader.storage.StoragePaths;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class BgChangeDialog extends Dialog {
	
	private GridView gridView;
	
	public static final int CAMERA_REQUEST_CODE = 2;
	
	public static final int GALLERY_REQUEST_CODE = 3;
	
	/**
	 * Each entry holds one string resource id, and its list index is the grid position handled in
	 * bindEvent, so the order must stay 0 camera, 1 gallery.
	 */
	private List<int[]> options = new ArrayList<int[]>();

	public BgChangeDialog(Context context) {
		super(context);
		options.add(
				new int[] {R.string.bg_change_from_camera})	;
		options.add(
				new int[] {R.string.bg_change_from_gallery})	;
		
		// Window features must be requested before setContentView, or the framework rejects the
		// request.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.grid_dialog);
		setCanceledOnTouchOutside(true);
		
		// initGrid looks up views by id, so it needs the content view set above.
		initGrid();
	}
	
	private void initGrid(){
		
		List<Map<String,String>> items = new ArrayList<Map<String,String>>();
		
		for(int[] res: options){
			Map<String,String> map = new HashMap<String,String>();
			// The "text" key ties this map to the adapter's from-array below, which binds it to
			// R.id.item_text.
			map.put("text", getContext().getString(res[0]));
			items.add(map);
		}
			
		SimpleAdapter adapter = new SimpleAdapter(this.getContext(), items, R.layout.grid_item_text,
				new String[] { "text" },
				new int[] { R.id.item_text });
		gridView = (GridView)findViewById(R.id.mygridview);
		gridView.setAdapter(adapter);
		
		//设置标题
		((TextView)findViewById(R.id.title)).setText(getContext()
				.getString(R.string.bg_change_type));
		
	}
	
	/**
	 * Until this is called, item clicks do nothing; the activity given here launches the intents
	 * and receives their results.
	 */
	public void bindEvent(final Activity activity){
		this.setOwnerActivity(activity);
		
		gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				
				// Dismissed first so the dialog is gone whatever branch runs, including the
				// toast-only ones.
				BgChangeDialog.this.dismiss();
				
				
				
				switch(position){
				case 0://通过相机
					
					try {
						if (Environment.getExternalStorageState().equals(
								Environment.MEDIA_MOUNTED)) {
							// 存放照片的文件夹
							File dirFile = new File(StoragePaths.cameraDir);
							if (!dirFile.exists()) {
								// mkdir creates only this last directory level, so its parents
								// must already exist.
								dirFile.mkdir();// 创建相关文件夹
							}

							// EXTRA_OUTPUT asks the camera app to write the full photo to this
							// file rather than returning a small bitmap in the result.
							File cameraFile = new File(StoragePaths.cameraDir,
									BitmapCache.getInstance().getExcludeSuffix());
							
							Intent cameraIntent = new Intent(
									MediaStore.ACTION_IMAGE_CAPTURE, null);
							cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT,
									Uri.fromFile(cameraFile));
							activity.startActivityForResult(cameraIntent, CAMERA_REQUEST_CODE);
													
						} else {
							Toast.makeText(activity, activity.getString(R.string.SD_card_miss), Toast.LENGTH_SHORT).show();
						}
					} catch (ActivityNotFoundException e) {
						Toast.makeText(activity, activity.getString(R.string.start_program_fail), Toast.LENGTH_SHORT).show();
					}
					
					break;
				case 1://通过相册
					
					if (Environment.getExternalStorageState().equals(
							Environment.MEDIA_MOUNTED)) {
						Intent imageIntent = new Intent();
						imageIntent.setType("image/*");
						// Any app that provides image content can answer; the chosen item's Uri
						// comes back in the result Intent's data.
						imageIntent.setAction(Intent.ACTION_GET_CONTENT);
						activity.startActivityForResult(imageIntent, GALLERY_REQUEST_CODE);
					} else {
						Toast.makeText(activity, activity.getString(R.string.SD_card_miss), Toast.LENGTH_SHORT).show();
					}
					
					break;
				}
			}
			
		});
	}

}
