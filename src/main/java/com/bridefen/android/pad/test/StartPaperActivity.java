/*
 * Splash screen that makes sure a user is stored before the paper reader opens. onCreate shows the
 * start layout and runs PrepareBookTask. That task requests and saves a user on a background
 * thread only when the stored one has no id, then opens PaperReader on the main thread and
 * finishes.
 */
package com.bridefen.android.pad.test;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.Window;

import com.bridefen.android.AppConfig;
import com.bridefen.android.exception.CodedException;
import com.bridefen.android.exception.HttpException2;
import com.bridefen.android.exception.WrappedException;
import com.bridefen.android.models.UserInfo;
import com.bridefen.android.net.ApiClient;
import com.bridefen.android.vcpaper.CommonActivity;
import com.bridefen.android.vcpaper.PaperReader;

public class StartPaperActivity extends CommonActivity {

	private static final String TAG = "StartActivity";
	private ProgressDialog progressDialog = null;
	private String path ;


	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.start);
		
		new PrepareBookTask().execute();
	}
	
	class PrepareBookTask extends AsyncTask<String, Integer, Integer> {

		@Override
		protected void onPreExecute() {
		}

		@Override
		protected Integer doInBackground(String... params) {
			ApiClient client = ApiClient.getInstance(StartPaperActivity.this);
			try {
				if(AppConfig.loadUser(StartPaperActivity.this).getUserId() == null) {
					
					UserInfo user = client.requestUser();
					user.setCurrentUserId(user.getUserId());
					AppConfig.saveUser(StartPaperActivity.this, user);
					
				}
				return 0;
			} catch (HttpException2 e) {
				Log.e(TAG, e.getErrorCode() + "");
			} catch (WrappedException e) {
				Log.e(TAG, e.getErrorCode() + "");
			} catch (CodedException e) {
				return e.getErrorCode();
			}
			
			return -1;
		}
		
		@Override
		protected void onPostExecute(Integer result) {
			if(progressDialog!=null){
				progressDialog.dismiss();
			}
			progressDialog = null;
			
			Intent intent = new Intent(StartPaperActivity.this, PaperReader.class);
			Bundle extras = new Bundle();
			extras.putString("rootPath", "singlenews");
			extras.putString("key", getString(R.string.book_key));
			intent.putExtras(extras);
			startActivity(intent);
			finish();
		}
	}

}
