/*
 * Login form that checks the trimmed account and password are both non-empty, then runs LoginTask.
 * The task sends the account and an MD5 hash of the password to ApiClient.login on a background
 * thread. On success the returned user becomes PaperReader.user, gets extra fields copied from the
 * stored user, is saved through AppConfig, and the screen closes. Failure codes are shown through
 * NetworkErrorMessages, and the register link opens UserRegisterActivity.
 */
package com.bridefen.android.vcpaper;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.bridefen.android.AppConfig;
import com.bridefen.android.exception.CodedException;
import com.bridefen.android.exception.HttpException2;
import com.bridefen.android.exception.WrappedException;
import com.bridefen.android.models.UserInfo;
import com.bridefen.android.net.AdStatsKeys;
import com.bridefen.android.net.ApiClient;
import com.bridefen.android.pad.test.R;
import com.bridefen.android.reader.util.ReaderUtils;

public class UserLoginActivity extends Activity {
	private EditText accountInput;
	private EditText passwordInput;
	private ProgressBar progressBar;
	private UserInfo loginUser;

	protected void onCreate(Bundle savedInstanceState) {
		this.setContentView(R.layout.vc_reader_news_search);
		super.onCreate(savedInstanceState);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		// This later setContentView decides the layout shown, and the views below are looked up in
		// it.
		setContentView(R.layout.vc_reader_user_login);
		Button backButton = (Button) findViewById(R.id.newsfavilatelisttitle_back);

		backButton.setOnClickListener(new OnClickListener() {
			public void onClick(View arg0) {
				UserLoginActivity.this.finish();
			}
		});

		accountInput = (EditText) findViewById(R.id.vc_reader_login_name);
		passwordInput = (EditText) findViewById(R.id.vc_reader_login_passwd);
		Button button = (Button) findViewById(R.id.newsfavilatelisttitle_rightbtn);
		button.setVisibility(View.VISIBLE);
		button.setText(getString(R.string.vc_reader_login));
		button.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Both fields are trimmed first, so input made only of spaces counts as empty.
				// Each tap that passes the check starts a new LoginTask.
				if (TextUtils.isEmpty(accountInput.getText().toString().trim())
						|| TextUtils.isEmpty(passwordInput.getText().toString()
								.trim())) {
					Toast.makeText(UserLoginActivity.this,
							getString(R.string.vc_reader_write_full_content),
							Toast.LENGTH_SHORT).show();
				} else {
					new LoginTask().execute();
				}

			}
		});

		TextView registerClick = (TextView) findViewById(R.id.vc_reader_dialog_register_click);
		registerClick.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(UserLoginActivity.this,
						UserRegisterActivity.class);
				UserLoginActivity.this.startActivity(intent);
				overridePendingTransition(R.anim.push_left_in, 0);
			}
		});
		progressBar = (ProgressBar) findViewById(R.id.loading_progress);
	}

	/**
	 * Result codes: 0 success, 1 HttpException2, 2 WrappedException, otherwise the
	 * CodedException's code.
	 */
	class LoginTask extends AsyncTask<String, Integer, Integer> {

		@Override
		protected Integer doInBackground(String... params) {
			return loginInBackground(params);
		}

		@Override
		protected void onPostExecute(Integer result) {
			onLoginResult(result);
		}

		@Override
		protected void onPreExecute() {
			progressBar.setVisibility(View.VISIBLE);
		}

		protected Integer loginInBackground(String... params) {

			ApiClient apiClient = ApiClient.getInstance(UserLoginActivity.this);
			try {
				// The trimmed password is hashed with ReaderUtils.md5 before it goes to the
				// client. The returned user is kept in loginUser for onLoginResult.
				loginUser = apiClient.login(accountInput.getText().toString()
						.trim(),
						ReaderUtils.md5(passwordInput.getText().toString()
								.trim()));
			} catch (HttpException2 e) {
				return 1;
			} catch (WrappedException e) {
				return 2;
			} catch (CodedException e) {
				return e.getErrorCode();
			}
			return 0;
		}

		/**
		 * Runs on the UI thread and hides the spinner first.
		 */
		protected void onLoginResult(Integer result) {
			progressBar.setVisibility(View.GONE);
			if (result == 0) {

				PaperReader.user = loginUser;
				// The previously stored user is loaded before saving. Its account becomes the new
				// session key, and its email, phone and address are copied onto the new user.
				UserInfo info = AppConfig.loadUser(UserLoginActivity.this);

				AdStatsKeys.userId = loginUser.getUserId();
				AdStatsKeys.userName = loginUser.getUserName();
				// The stored password is the same hash that was sent to the server.
				PaperReader.user.setPassword(ReaderUtils.md5(passwordInput
						.getText().toString().trim()));
				PaperReader.user.setSessionKey(info.getAccount());
				PaperReader.user.setEmail(info.getEmail());
				PaperReader.user.setPhone(info.getPhone());
				PaperReader.user.setAddress(info.getAddress());
				// Saved only after every field is set, so the stored record matches
				// PaperReader.user.
				AppConfig.saveUser(UserLoginActivity.this, PaperReader.user);

				Toast.makeText(
						UserLoginActivity.this,
						UserLoginActivity.this
								.getString(R.string.vc_reader_login_success),
						Toast.LENGTH_SHORT).show();
				UserLoginActivity.this.finish();
			} else {
				NetworkErrorMessages.showResultToast(UserLoginActivity.this,
						result);
			}
		}
	}

	public void finish() {
		super.finish();
		overridePendingTransition(0, R.anim.push_right_out);
	}
}
