/*
 * Registration form. The register button runs validateInput, which reads the trimmed fields,
 * checks them in a fixed order and shows a toast for the first failure only. When every check
 * passes, RegisterTask sends the name, an MD5 hash of the password and the email through
 * ApiClient.register on a background thread. Success shows a toast and closes the screen; failure
 * codes go to NetworkErrorMessages. The four string fields link the two steps: validation writes
 * them and the task reads them.
 */
package com.bridefen.android.vcpaper;

import android.app.Activity;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.bridefen.android.exception.CodedException;
import com.bridefen.android.exception.HttpException2;
import com.bridefen.android.exception.WrappedException;
import com.bridefen.android.net.ApiClient;
import com.bridefen.android.pad.test.R;
import com.bridefen.android.reader.util.ReaderUtils;

public class UserRegisterActivity extends Activity {
	private EditText nameInput;
	private EditText emailInput;
	private EditText passwordInput;
	private EditText confirmInput;
	private ProgressBar progressBar;

	/**
	 * Set by validateInput just before the task starts, and read on the task's background thread.
	 */
	private String name;
	private String email;
	private String password;
	private String confirmPassword;

	/**
	 * An upper bound that includes its value: 30 characters pass, 31 are rejected.
	 */
	private static final int MAX_NAME_LENGTH = 30;
	private static final int MAX_PASSWORD_LENGTH = 30;
	/**
	 * "abcde" (5) is rejected; six characters pass this check.
	 */
	private static final int MIN_PASSWORD_LENGTH = 6;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.vc_reader_user_register);

		Button backButton = (Button) findViewById(R.id.newsfavilatelisttitle_back);

		backButton.setOnClickListener(new OnClickListener() {
			public void onClick(View arg0) {
				UserRegisterActivity.this.finish();
			}
		});

		Button registerButton = (Button) findViewById(R.id.newsfavilatelisttitle_rightbtn);
		registerButton.setVisibility(View.VISIBLE);
		registerButton.setText(getString(R.string.vc_reader_register));
		registerButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (validateInput()) {
					new RegisterTask().execute();
				}
			}
		});
		progressBar = (ProgressBar) findViewById(R.id.loading_progress);
		nameInput = (EditText) findViewById(R.id.vc_reader_register_name);
		emailInput = (EditText) findViewById(R.id.vc_reader_register_email);
		passwordInput = (EditText) findViewById(R.id.vc_reader_register_passwd);
		confirmInput = (EditText) findViewById(R.id.vc_reader_register_passwd_again);
	}

	class RegisterTask extends AsyncTask<String, Integer, Integer> {

		@Override
		protected Integer doInBackground(String... params) {
			return registerInBackground(params);
		}

		@Override
		protected void onPostExecute(Integer result) {
			onRegisterResult(result);
		}

		@Override
		protected void onPreExecute() {
			progressBar.setVisibility(View.VISIBLE);
		}

		/**
		 * Same codes as the other tasks: 0 success, 1 HttpException2, 2 WrappedException, else the
		 * CodedException's code.
		 */
		protected Integer registerInBackground(String... params) {
			ApiClient apiClient = ApiClient.getInstance(UserRegisterActivity.this);
			try {
				// Only the hash of the password is sent, and the email as it was trimmed.
				apiClient.register(name, ReaderUtils.md5(password), email);
			} catch (HttpException2 e) {
				return 1;
			} catch (WrappedException e) {
				return 2;
			} catch (CodedException e) {
				return e.getErrorCode();
			}
			return 0;
		}

		protected void onRegisterResult(Integer result) {
			progressBar.setVisibility(View.GONE);
			// On success the screen closes without logging in; on failure the form stays open with
			// its input.
			if (result == 0) {
				Toast.makeText(UserRegisterActivity.this, getString(R.string.vc_reader_resgister_success),
						Toast.LENGTH_SHORT).show();
				UserRegisterActivity.this.finish();
			} else {
				NetworkErrorMessages.showResultToast(UserRegisterActivity.this, result);
			}
		}
	}

	/**
	 * Returns true only if every check passes. Because only the first failure is shown, order
	 * matters: the name "1abc" with a bad email reports just the letter rule.
	 */
	private boolean validateInput() {
		name = nameInput.getText().toString().trim();
		email = emailInput.getText().toString().trim();
		password = passwordInput.getText().toString().trim();
		confirmPassword = confirmInput.getText().toString().trim();
		boolean result = false;
		// Blank fields are checked before any other rule, so one empty field hides every other
		// problem.
		if (TextUtils.isEmpty(name) || TextUtils.isEmpty(email)
				|| TextUtils.isEmpty(password)
				|| TextUtils.isEmpty(confirmPassword)) {
			Toast.makeText(this, getString(R.string.vc_reader_write_full_content),
					Toast.LENGTH_SHORT).show();
		} else {
			// Length is counted in chars after trimming.
			if (name.length() > MAX_NAME_LENGTH) {
				Toast.makeText(this, getString(R.string.vc_reader_toast_user_limit_name),
						Toast.LENGTH_SHORT).show();
			} else if (!ReaderUtils.startsWithLetter(name)) {
				Toast.makeText(this,
						getString(R.string.vc_reader_toast_user_limit_name_with_letter),
						Toast.LENGTH_SHORT).show();
			} else if (!ReaderUtils.isValidEmail(email)) {
				Toast.makeText(this, getString(R.string.vc_reader_toast_user_error_mail),
						Toast.LENGTH_SHORT).show();
			} else if (password.length() < MIN_PASSWORD_LENGTH) {
				Toast.makeText(this,
						getString(R.string.vc_reader_toast_user_limit_password_min),
						Toast.LENGTH_SHORT).show();
			} else if (password.length() > MAX_PASSWORD_LENGTH) {
				Toast.makeText(this,
						getString(R.string.vc_reader_toast_user_limit_password_max),
						Toast.LENGTH_SHORT).show();
			} else if (ReaderUtils.isWeakPassword(password)) {
				Toast.makeText(
						this,
						getString(R.string.vc_reader_toast_user_limit_password_simpleness),
						Toast.LENGTH_SHORT).show();
			} else if (!confirmPassword.equals(password)) {
				Toast.makeText(this,
						getString(R.string.vc_reader_toast_user_differ_password),
						Toast.LENGTH_SHORT).show();
			} else {
				result = true;
			}
		}
		return result;
	}

	public void finish() {
		super.finish();
		overridePendingTransition(0, R.anim.push_right_out);
	}
}
