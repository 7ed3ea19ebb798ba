/*
 * Shows the current user's name and a logout button, and LogoutTask clears the login state on a
 * background thread. If the account is null or differs from the userId, the personal fields are
 * blanked and the record is saved. Otherwise the stored user is cleared, and a user fetched with
 * ApiClient.getUserInfo becomes PaperReader.user, with its userId as the session key. The
 * AdStatsKeys fields are cleared in both cases, every result is passed to a toast, and the screen
 * closes only on 0.
 */
package com.bridefen.android.vcpaper;

import android.app.Activity;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.bridefen.android.AppConfig;
import com.bridefen.android.exception.CodedException;
import com.bridefen.android.exception.HttpException2;
import com.bridefen.android.exception.WrappedException;
import com.bridefen.android.models.UserInfo;
import com.bridefen.android.net.AdStatsKeys;
import com.bridefen.android.net.ApiClient;
import com.bridefen.android.pad.test.R;

public class UserLogoutActivity extends Activity {
	private ProgressBar progressBar;

	protected void onCreate(Bundle savedInstanceState) {
		this.setContentView(R.layout.vc_reader_news_search);
		super.onCreate(savedInstanceState);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.vc_reader_user_logout);

		Button backButton = (Button) findViewById(R.id.newsfavilatelisttitle_back);

		backButton.setOnClickListener(new OnClickListener() {
			public void onClick(View arg0) {
				UserLogoutActivity.this.finish();
			}
		});
		progressBar = (ProgressBar) findViewById(R.id.loading_progress);

		TextView userText = (TextView) findViewById(R.id.vc_reader_accountIS_replace_name);
		// PaperReader.user must be non-null when this screen opens.
		userText.setText(PaperReader.user.getUserName());
		Button logoutButton = (Button) findViewById(R.id.vc_reader_accountIS_logout_user);
		logoutButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				new LogoutTask().execute();
			}
		});
	}
	
	/**
	 * Same action as the logout button listener, exposed as a public method that takes a View.
	 */
	public void accountIS_logout_user_onClick(View v) {
		new LogoutTask().execute();
	}

	class LogoutTask extends AsyncTask<String, Integer, Integer> {

		@Override
		protected Integer doInBackground(String... params) {
			return logoutInBackground(params);
		}

		@Override
		protected void onPostExecute(Integer result) {
			onLogoutResult(result);
		}

		@Override
		protected void onPreExecute() {
			progressBar.setVisibility(View.VISIBLE);
		}

		protected Integer logoutInBackground(String... params) {
			// For example, account "abc" with userId "123" takes this branch and keeps the user
			// object. An account equal to the userId, or no current user, takes the else branch.
			if (PaperReader.user != null
					&& (PaperReader.user.getAccount() == null
					|| !PaperReader.user.getAccount().equals(
							PaperReader.user.getUserId()))) {
				// 清空用户信息，但保存账号
				PaperReader.user.setToken(null);
				PaperReader.user.setPassword(null);
				PaperReader.user.setUserId(null);
				PaperReader.user.setUserName(null);
				PaperReader.user.setScore(0.0F);

				PaperReader.user.setEmail(null);
				PaperReader.user.setPhone(null);
				PaperReader.user.setAddress(null);

				PaperReader.user.setAccount(PaperReader.user.getAccount());
				AppConfig.saveUser(UserLogoutActivity.this, PaperReader.user);
			} else {
				AppConfig.clearUser(UserLogoutActivity.this);
				PaperReader.user = null;
			}

			// Cleared whichever branch ran above.
			AdStatsKeys.token = null;
			AdStatsKeys.userId = null;
			AdStatsKeys.userName = null;
			AdStatsKeys.sessionKey = null;
			// Null only after the else branch above. A user is then fetched from the server, given
			// its userId as session key, saved, and made current.
			if (PaperReader.user == null) {
				ApiClient apiClient = ApiClient
						.getInstance(UserLogoutActivity.this);
				UserInfo loginUser = null;
				// A failure here returns before any user is stored, leaving PaperReader.user null.
				try {
					loginUser = apiClient.getUserInfo();
				} catch (HttpException2 e) {
					return 1;
				} catch (WrappedException e) {
					return 2;
				} catch (CodedException e) {
					return e.getErrorCode();
				}
				loginUser.setSessionKey(loginUser.getUserId());
				AppConfig.saveUser(UserLogoutActivity.this, loginUser);
				PaperReader.user = loginUser;
			} else {
				AdStatsKeys.userId = PaperReader.user.getUserId();
			}

			return 0;
		}

		/**
		 * Every result, 0 included, goes to showResultToast, and only 0 closes the screen.
		 */
		protected void onLogoutResult(Integer result) {
			progressBar.setVisibility(View.GONE);
			NetworkErrorMessages.showResultToast(UserLogoutActivity.this,
					result);
			if (result == 0) {
				UserLogoutActivity.this.finish();
			}
		}
	}

	public void finish() {
		super.finish();
		overridePendingTransition(0, R.anim.push_right_out);
	}
}
