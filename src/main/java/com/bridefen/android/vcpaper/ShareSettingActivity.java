/*
 * Settings screen that lists share platforms, each with a switch showing whether it is authorized.
 * onCreate builds the title bar, then populatePlatforms sets the static Reader.shareTypes to two
 * ids and adds one SharePlatformItem row for each. Turning a switch on starts that platform's
 * authorize flow, and every callback of that flow re-reads the state through bindState on the UI
 * thread. Turning a switch off removes the account. platformIndex remembers the platform last sent
 * to authorize, so onActivityResult can refresh just that row.
 */
package com.bridefen.android.vcpaper;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;

import com.bridefen.android.pad.test.R;
import com.bridefen.android.reader.mainfile.Reader;
import com.bridefen.android.reader.view.MySwitch;
import com.bridefen.share.ShareConfig;

import java.util.HashMap;

public class ShareSettingActivity extends Activity {
	/**
	 * Keyed by the decimal string of the platform id, for example "1".
	 */
	private HashMap<String, SharePlatformItem> items=new HashMap<String,SharePlatformItem>();
	private Button backButton;
	private Button rightButton;
	private TextView titleView;

	/**
	 * Id of the platform whose authorization started most recently; 0 before any has started.
	 */
	private int platformIndex;

	private LinearLayout settingLayout;

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.vc_reader_share_config);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);

		initViews();
		setTitleText();
		setupDone();
	}

	// 初始化控件
	public void initViews() {
		backButton = (Button) findViewById(R.id.newsfavilatelisttitle_back);
		backButton.setVisibility(View.VISIBLE);
		rightButton = (Button) findViewById(R.id.newsfavilatelisttitle_rightbtn);
		rightButton.setVisibility(View.GONE);
		titleView = (TextView) findViewById(R.id.newsfavilatelisttitle_title);
		settingLayout = (LinearLayout) findViewById(R.id.setting_share_layout);

		backButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				ShareSettingActivity.this.finish();
			}
		});
		populatePlatforms();
	}

	private void populatePlatforms() {
		// This replaces whatever Reader.shareTypes held. The field is static, so the new value
		// outlives this screen.
		Reader.shareTypes = new String[] { "1", "2", };
		for (int i = 0, len = Reader.shareTypes.length; i < len; i++) {
			SharePlatformItem item = new SharePlatformItem(
					Integer.parseInt(Reader.shareTypes[i]));
			if (item.itemView != null) {
				// The key comes from the parsed int, so an id written as "01" would be stored
				// under "1".
				items.put(""
						+ Integer.parseInt(Reader.shareTypes[i]), item);

				settingLayout.addView(item.itemView);

				// bindState runs after the row is attached. It loads the platform and sets the
				// switch before it attaches the change listener.
				item.bindState();
			}
		}
	}

	public void setupDone() {
	}

	public void setTitleText() {
		titleView.setText(getString(R.string.setting_share));
	}

	/**
	 * One settings row per platform id. The constructor inflates the row and fills in the name;
	 * platform and the switch listener are set only by bindState.
	 */
	public class SharePlatformItem {
		@SuppressLint("InflateParams")
		public SharePlatformItem(int platformId) {
			this.platformId = platformId;
			itemView = (LinearLayout) LayoutInflater.from(
					ShareSettingActivity.this).inflate(
					R.layout.vc_reader_item_setting_share, null);
			iconView = (ImageView) itemView.findViewById(R.id.share_setting_icon);
			nameView = (TextView) itemView.findViewById(R.id.share_setting_name);
			nameView.setText(ShareConfig.getShareName(ShareSettingActivity.this, platformId));
			switchView = (MySwitch) itemView.findViewById(R.id.share_setting_switch);

		}

		MySwitch switchView;
		LinearLayout itemView = null;
		TextView nameView;
		ImageView iconView;
		private int platformId;
		private Platform platform;

		/**
		 * Turning on without a platform flips the switch back off. Otherwise it records
		 * platformIndex and registers a listener. Its error, complete and cancel callbacks all
		 * post bindState to the switch, so the switch shows the final state on the UI thread.
		 */
		private void setAuthorized(boolean enable) {
			if (enable) {
				if (platform == null) {
					switchView.setChecked(false);
					return;
				}
				platformIndex = platformId;
				platform.setPlatformActionListener(new PlatformActionListener() {
					public void onError(Platform platform, int action,
							Throwable t) {
						switchView.post(new Runnable() {
							public void run() {
								bindState();
							}
						});
					}

					public void onComplete(Platform platform, int action,
							HashMap<String, Object> res) {
						switchView.post(new Runnable() {
							public void run() {
								bindState();
							}
						});

					}

					public void onCancel(Platform platform, int action) {
						switchView.post(new Runnable() {
							public void run() {
								bindState();
							}
						});
					}
				});
				platform.authorize();
			} else {
				// Turning off removes the stored account. If there is no platform, the switch is
				// simply left as it is.
				if (platform != null) {
					platform.removeAccount();
					switchView.setChecked(false);
				}
			}
		}

		/**
		 * Fetches the platform again on every call, and the switch is checked only if the platform
		 * exists and isValid. On the first call no listener is attached yet, so setting the
		 * initial state triggers neither authorize nor removal.
		 */
		private void bindState() {
			platform = ShareConfig.getPlatform(getApplicationContext(),
					platformId);

			if (platform != null && platform.isValid()) {
				switchView.setChecked(true);

			} else {
				switchView.setChecked(false);
			}

			switchView
					.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
						public void onCheckedChanged(CompoundButton buttonView,
								boolean isChecked) {
							if (isChecked) {
								setAuthorized(true);

							} else {
								setAuthorized(false);

							}
						}
					});
		}
	}

	/**
	 * Request and result codes are ignored. Only the row for platformIndex is refreshed, for
	 * example key "2" after authorizing platform 2.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		SharePlatformItem item = items.get(""+platformIndex);
		if (item != null) {
			item.bindState();
		}
	}

	@Override
	protected void onNewIntent(Intent intent) {
	}

	public void finish() {
		super.finish();
		overridePendingTransition(0, R.anim.push_right_out);
	}

}
