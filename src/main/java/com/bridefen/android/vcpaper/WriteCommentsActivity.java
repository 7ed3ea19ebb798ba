/*
 * Shows a full-screen page where the user types a comment on one news item and posts it. The news
 * id and optional back-button text come from the launching Intent. Submitting from the button or
 * the keyboard first requires a logged-in user and non-empty text, then an AsyncTask posts the
 * comment off the main thread and turns the outcome into a result code. That code is shown through
 * NetworkErrorMessages, and on success the activity returns RESULT_OK to its caller and closes.
 */
package com.bridefen.android.vcpaper;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.TextView.OnEditorActionListener;
import android.widget.Toast;

import com.bridefen.android.exception.CodedException;
import com.bridefen.android.exception.HttpException2;
import com.bridefen.android.exception.WrappedException;
import com.bridefen.android.net.ApiClient;
import com.bridefen.android.pad.test.R;

public class WriteCommentsActivity extends Activity {
	
	
	
	private EditText commentEdit; /** 发布评论 ***/
	Button submitButton;
	private ProgressBar progressBar;
	private int newsId;
	/**
	 * Latest submit task; each submit creates a new one.
	 */
	private SubmitCommentTask submitTask;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// requestWindowFeature must come before setContentView, or Android throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.vc_reader_comment_write);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
		Intent intent = getIntent();
		String backName = intent.getStringExtra("backName");
		// newsId falls back to 0 when the extra is absent.
		newsId = intent.getIntExtra("newsId", 0);

		commentEdit = (EditText) findViewById(R.id.popup_comment_comment);

		Button backButton = (Button) findViewById(R.id.newsfavilatelisttitle_back);
		// The layout's own back label is kept when backName is null or empty.
		if(backName != null) {
			if(!backName.equals(""))
			backButton.setText(backName);
		}
		backButton.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				((InputMethodManager)getSystemService(INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(commentEdit.getWindowToken(), 0);
				finish();
			}
		});

		TextView pageName = (TextView) findViewById(R.id.newsfavilatelisttitle_title);
		pageName.setText(getString(R.string.vc_reader_comment));
		submitButton = (Button) findViewById(R.id.newsfavilatelisttitle_rightbtn);
		submitButton.setVisibility(View.VISIBLE);
		submitButton.setText(getString(R.string.submit));
		submitButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				submitComment();
			}
		});
		progressBar = (ProgressBar) this.findViewById(R.id.loading_progress);
		commentEdit.setOnEditorActionListener(new OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				// Editor actions from the soft keyboard can arrive with a null event, which submits
				// once; otherwise only key-up submits, so one key press does not post twice.
				if (event == null || event.getAction() == KeyEvent.ACTION_UP) {
					submitComment();
				}
				return true;
			}
		});
	}
	
	private void submitComment() {
		// Without a logged-in user (no user object or an empty id) the login screen opens and
		// nothing is posted; the typed text stays in the field.
		if (PaperReader.user == null || TextUtils.isEmpty(PaperReader.user.getUserId())) {
			// 找到登录页
			Intent intent = new Intent(WriteCommentsActivity.this, UserLoginActivity.class);
			startActivity(intent);
			overridePendingTransition(R.anim.push_left_in,0);
			return;
		}
		// Whitespace-only input counts as empty.
		String s = commentEdit.getText().toString().trim();
		if (TextUtils.isEmpty(s)) {
			Toast.makeText(WriteCommentsActivity.this, getString(R.string.comment_is_null), Toast.LENGTH_SHORT)
					.show();
			return;
		}// 判断输入评论是否为空
		((InputMethodManager)getSystemService(INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(commentEdit.getWindowToken(), 0);
		// 调用数据请求方法
		submitTask = new SubmitCommentTask();
		submitTask.execute();
	}

	@Override
	public void finish() {
		super.finish();
		// This exit animation runs on every finish path, both back and successful submit.
		overridePendingTransition(0, R.anim.push_right_out);/*** 左转从右面出去**/
	}
	
	class SubmitCommentTask extends AsyncTask<String, Object, Integer> {

		@Override
		protected void onPreExecute() {
			// 显示progressBar
			progressBar.setVisibility(View.VISIBLE);
		}

		@Override
		protected Integer doInBackground(String... params) {
			// Runs off the main thread; execute() passes no params.
			return submit(params);
		}

		@Override
		protected void onPostExecute(Integer result) {
			// 处理返回结果
			showResult(result);
		}

		/**
		 * 负责调用api接口发布评论。
		 */
		protected Integer submit(String... params) {
			// 发生网络错误时返回1。
			// 调用API发布评论。
			ApiClient client = ApiClient.getInstance(WriteCommentsActivity.this);
			try {
				// Result codes are 0 for success, 1 for HttpException2, 2 for WrappedException,
				// otherwise the CodedException's own code; e.g. a CodedException with code 411
				// shows the 411 message.
				client.publishComment(newsId, -1, commentEdit.getText().toString().trim());
			} catch (HttpException2 e) {
				// 发生网络错误时返回1。
				return 1;
			} catch (WrappedException e) {
				return 2;
			} catch (CodedException e) {
				return e.getErrorCode(); // 发生业务错误时返回错误码。
			}
			return 0;
		}

		/**
		 * 根据处理结果显示相应的提示信息。
		 */
		protected void showResult(Integer result) {
			// 隐藏progressBar
			progressBar.setVisibility(View.GONE);
			// 显示respond结果
			NetworkErrorMessages.showResultToast(WriteCommentsActivity.this, result);

			// Only 0 closes the screen with RESULT_OK; any other code leaves it open with the text
			// in place for another try.
			if (result == 0) {
				// 成功发布评论后返回结果
				setResult(RESULT_OK);
				finish();
				// 结束声明周期
			}
		}

	}
}
