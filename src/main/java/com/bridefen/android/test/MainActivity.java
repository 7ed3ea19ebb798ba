/*
 * Test screen that wires buttons and text fields to account operations: pre-registration,
 * register, login, auto login from a stored user, switching user, changing password, and binding
 * or logging in with a third-party id. Each handler builds an executor from the field values and a
 * ResultListener, then calls start(). Errors are shown as a toast of the resource id and title
 * through showResult. Successes print to standard output, and some also update nameView. The
 * session SDK is initialised in onCreate before any button is bound.
 */
package com.bridefen.android.test;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.bridefen.android.R;
import com.bridefen.android.SessionManager;
import com.bridefen.android.models.Resource;
import com.bridefen.android.models.UserInfo;
import com.bridefen.android.net.request.LoginExecutor;
import com.bridefen.android.net.request.ModifyPasswordExecutor;
import com.bridefen.android.net.request.PreLoginExe;
import com.bridefen.android.net.request.PreRegisterExe;
import com.bridefen.android.net.request.RegisterExe;
import com.bridefen.android.net.request.ResultListener;
import com.bridefen.android.net.request.SwitchUserExe;
import com.bridefen.android.net.request.ThirdBindExe;
import com.bridefen.android.net.request.ThirdLoginExe;
import com.bridefen.android.util.StringUtil;

public class MainActivity extends Activity {

	/**
	 * Shows a user name; set after a successful register, login, auto login or switch, and at
	 * startup from the session's current user.
	 */
	private TextView nameView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);

		// Runs before bindButtons, so the currentUser check in modifyPassword sees whatever state
		// initSdk leaves.
		SessionManager.getInstance().initSdk(getApplication(), this);

		bindButtons();
	}

	/**
	 * 绑定button
	 */
	private void bindButtons() {
		// Must be found first: the helpers called below capture nameView in their listeners, and
		// modifyPassword writes to it right away.
		nameView = (TextView) findViewById(R.id.btn_test_midify_name);

		findViewById(R.id.btn_test_pre_register).setOnClickListener(
				new OnClickListener() {
					@Override
					public void onClick(View v) {
						preRegister();
					}
				});
		findViewById(R.id.btn_test_pre_register_login).setOnClickListener(
				new OnClickListener() {
					@Override
					public void onClick(View v) {
						preRegisterLogin();
					}
				});
		// These helpers only attach click listeners and send nothing now; preRegister,
		// preRegisterLogin and autoLogin likewise run only on click.
		register();
		login();

		findViewById(R.id.btn_test_pre_auth_login).setOnClickListener(
				new OnClickListener() {
					@Override
					public void onClick(View v) {
						autoLogin();
					}
				});
		switchUser();

		modifyPassword();

		bindThirdParty();

		thirdPartyLogin();
	}

	/** 预注册 */
	private void preRegister() {
		// Passes the activity as context, while the field-driven requests pass the application
		// context.
		PreRegisterExe exe = new PreRegisterExe(this, new ResultListener() {

			@Override
			public void onResult(Object result) {
				System.out.println("预注册成功...");
			}

			@Override
			public void onError(Resource error) {
				showResult(error);
			}

			// An empty result is ignored here and in every other listener on this screen.
			@Override
			public void onEmpty() {

			}
		});
		exe.start();
	}

	/** 预注册登录 */
	private void preRegisterLogin() {
		PreLoginExe exe = new PreLoginExe(this, new ResultListener() {

			@Override
			public void onResult(Object result) {
				System.out.println("预注册-登录成功...");
			}

			@Override
			public void onError(Resource error) {
				showResult(error);
			}

			@Override
			public void onEmpty() {

			}
		});
		exe.start();
	}

	/** 注册 */
	private void register() {
		final EditText nameField = (EditText) findViewById(R.id.btn_test_register_name);
		final EditText pswdField = (EditText) findViewById(R.id.btn_test_register_pswd);
		final EditText emailField = (EditText) findViewById(R.id.btn_test_register_email);
		Button button = (Button) findViewById(R.id.btn_test_register);
		button.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Fields are read at click time, not when the listener is bound; only the password
				// goes through StringUtil.encrypt, and name and email are sent as typed.
				String pswdEncry = StringUtil.encrypt(pswdField.getText()
						.toString());
				RegisterExe exe = new RegisterExe(getApplicationContext(),
						nameField.getText().toString(), pswdEncry, emailField
								.getText().toString(), "12345678901",
						new ResultListener() {
							@Override
							public void onResult(Object result) {
								System.out.println("用户名 密码 - 注册成功...");
								// Reads the field again inside the callback, so text edited after
								// the click is what gets displayed.
								nameView.setText(nameField.getText().toString());
							}

							@Override
							public void onError(Resource val) {
								showResult(val);
							}

							@Override
							public void onEmpty() {
								
							}
						});
				exe.start();
			}
		});
	}

	/** 登录 */
	private void login() {
		final EditText nameField = (EditText) findViewById(R.id.btn_test_login_name);
		final EditText pswdField = (EditText) findViewById(R.id.btn_test_login_pswd);
		Button button = (Button) findViewById(R.id.btn_test_login);
		button.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				String pswdEncry = StringUtil.encrypt(pswdField.getText()
						.toString());
				LoginExecutor le = new LoginExecutor(getApplicationContext(),
						nameField.getText().toString(), pswdEncry,
						new ResultListener() {
							@Override
							public void onResult(Object result) {
								nameView.setText(nameField.getText()
										.toString());
								System.out.println("用户名 密码 - 登录成功...");
							}

							@Override
							public void onError(Resource val) {
								showResult(val);
							}

							@Override
							public void onEmpty() {

							}
						});
				le.start();
			}
		});
	}

	/** 自动登录 */
	private void autoLogin() {
		final UserInfo userInfo = SessionManager.getInstance().loadUser(
				getApplicationContext());
		// A null user or an empty user name stops here with a toast, and no request is sent.
		if (null == userInfo || StringUtil.isEmpty(userInfo.getUserName())) {
			Toast.makeText(getApplicationContext(), "未登录", Toast.LENGTH_SHORT)
					.show();
			return;
		}
		// Passes the stored password as is, with no encrypt call, unlike the paths that use a
		// typed password.
		LoginExecutor le = new LoginExecutor(getApplicationContext(),
				userInfo.getUserName(), userInfo.getPassword(), new ResultListener() {
					@Override
					public void onResult(Object result) {
						// Shows the same name that was sent, since userInfo is captured as final.
						nameView.setText(userInfo.getUserName());
						System.out.println("用户名 密码 - 自动登录成功...");
					}

					@Override
					public void onError(Resource val) {
						showResult(val);
					}

					@Override
					public void onEmpty() {

					}
				});
		le.start();
	}

	/** 切换用户 */
	private void switchUser() {
		final EditText nameField = (EditText) findViewById(R.id.btn_test_switch_name);
		final EditText pswdField = (EditText) findViewById(R.id.btn_test_switch_pswd);
		Button button = (Button) findViewById(R.id.btn_test_pre_switch);
		button.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				String pswdEncry = StringUtil.encrypt(pswdField.getText()
						.toString());
				SwitchUserExe sue = new SwitchUserExe(getApplicationContext(),
						nameField.getText().toString(), pswdEncry,
						new ResultListener() {
							// On success the switched-to name replaces the one shown.
							@Override
							public void onResult(Object result) {
								nameView.setText(nameField.getText()
										.toString());
								System.out.println("切换用户成功...");
							}

							@Override
							public void onEmpty() {

							}

							@Override
							public void onError(Resource val) {
								showResult(val);
							}
						});
				sue.start();
			}
		});
	}

	/** 修改密码 */
	private void modifyPassword() {
		// Runs once during binding, not on click: shows the session's current user name if one is
		// set, otherwise nameView keeps its layout text.
		if (null != SessionManager.getInstance().currentUser
				&& !StringUtil.isEmpty(SessionManager.getInstance().currentUser
						.getUserName())) {
			nameView.setText(SessionManager.getInstance().currentUser
					.getUserName());
		}
		final EditText pswdField = (EditText) findViewById(R.id.btn_test_midify_pswd);
		final EditText newPswdField = (EditText) findViewById(R.id.btn_test_midify_pswd_new);
		Button button = (Button) findViewById(R.id.btn_test_midify_switch);
		button.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Both the old and new passwords are encrypted; no user name is passed to the
				// executor.
				String pswdEncry = StringUtil.encrypt(pswdField.getText()
						.toString());
				String newPswdEncry = StringUtil.encrypt(newPswdField.getText()
						.toString());
				ModifyPasswordExecutor mpe = new ModifyPasswordExecutor(
						getApplicationContext(), pswdEncry, newPswdEncry,
						new ResultListener() {
							@Override
							public void onResult(Object result) {
								System.out.println("修改密码成功...");
							}

							@Override
							public void onEmpty() {

							}

							@Override
							public void onError(Resource val) {
								showResult(val);
							}
						});
				mpe.start();
			}
		});
	}

	/**绑定第三方登录信息*/
	private void bindThirdParty(){
		final EditText idField = (EditText) findViewById(R.id.btn_test_t_bind_id);
		final EditText nameField = (EditText) findViewById(R.id.btn_test_t_bind_name);
		final EditText typeField = (EditText) findViewById(R.id.btn_test_t_bind_type);
		Button button = (Button) findViewById(R.id.btn_test_t_bind);
		button.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Id, name and type are sent as typed with no checks, so an empty field goes out
				// as an empty string.
				ThirdBindExe tbe = new ThirdBindExe(getApplicationContext(),idField.getText().toString(),
						nameField.getText().toString(), typeField.getText().toString(), new ResultListener() {
							@Override
							public void onResult(Object result) {
								System.out.println("第三方账号绑定成功...");
							}

							@Override
							public void onEmpty() {

							}

							@Override
							public void onError(Resource val) {
								showResult(val);
							}
						});tbe.start();
					}
				});
	}
	
	
	/**第三方登录*/
	private void thirdPartyLogin(){
		final EditText idField = (EditText) findViewById(R.id.btn_test_t_login_id);
		final EditText typeField = (EditText) findViewById(R.id.btn_test_t_login_type);
		Button button = (Button) findViewById(R.id.btn_test_t_login);
		button.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// The fourth argument is a fixed literal, not a field value.
				ThirdLoginExe tle = new ThirdLoginExe(
						getApplicationContext(),idField.getText().toString(),
						typeField.getText().toString(), "abc", new ResultListener() {
							@Override
							public void onResult(Object result) {
								System.out.println("第三方账号登录成功...");
							}

							@Override
							public void onEmpty() {

							}

							@Override
							public void onError(Resource val) {
								showResult(val);
							}
						});tle.start();
					}
				});
	}

	
	/**
	 * Builds the toast text as id, " - ", title, e.g. id 1002 with title "timeout" gives "1002 -
	 * timeout"; a null res throws NullPointerException.
	 */
	private void showResult(Resource res){
		Toast.makeText(
				this,
				new StringBuilder().append(res.getId()).append(" - ")
						.append(res.getTitle()).toString(),
				Toast.LENGTH_SHORT).show();
	}
}
