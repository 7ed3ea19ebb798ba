/*
 * Activity form of the share popup. It reads an image path from the launching intent's "path"
 * extra and lists ShareConfig's share codes. On a tap it passes the chosen code to an ImageSharer
 * and finishes. Cancel simply finishes.
 */
package com.bridefen.share.popu;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager.LayoutParams;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;

import com.bridefen.share.R;
import com.bridefen.share.ShareConfig;

import java.util.ArrayList;
import java.util.List;

public class ShareReadActivity extends Activity {
	private ListView listView;
	private Button cancelButton;

	private List<Integer> shareTypes = new ArrayList<Integer>();
	private ShareAdapter adapter;
	private ShareCallback callback;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		LayoutParams layoutParams = getWindow().getAttributes();
		layoutParams.gravity = Gravity.BOTTOM;
		setContentView(R.layout.activity_bookinfo_shared);

		listView = (ListView) findViewById(R.id.activity_shared_listview);
		cancelButton = (Button) findViewById(R.id.activity_cancel_btn);
		// Codes are copied before the adapter is built, so the adapter has every row from its
		// first layout pass.
		ArrayList<Integer> types = ShareConfig.shareTypes;
		shareTypes.clear();
		shareTypes.addAll(types);
		adapter = new ShareAdapter(this, shareTypes);
		listView.setAdapter(adapter);

		loadPathFromIntent();
		bindListeners();
	}

	private void loadPathFromIntent() {
		Intent intent = getIntent();
		if (intent != null) {
			// A missing extra gives null, and the sharer is still built with that null path.
			String p = intent.getStringExtra("path");
			initSharer(p);
		}
	}

	private void initSharer(String path) {
		callback = new ImageSharer(path);
	}

	private void bindListeners() {
		cancelButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int positon, long id) {
				// callback stays null only when getIntent returned null; in that case taps do
				// nothing.
				if (callback != null) {
					callback.share(ShareReadActivity.this, true, shareTypes.get(positon));
					finish();

				}
			}
		});
	}

}
