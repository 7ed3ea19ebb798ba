/*
 * Collects a new account's name, optional email, optional phone and a password typed twice, and
 * checks them in that order. When every check passes, the values go to RegisterExe with the
 * password as an MD5 hash, while a waiting dialog covers the request. On success the code sends a
 * broadcast with action "broadcast_action_account_register", launches AccountActivity and closes
 * this screen. Each check shows its own toast and returns false, and the first failure ends the
 * chain.
 */
package com.bridefen.android.screen.act;

import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.bridefen.android.common.InputValidator;
import com.bridefen.android.common.StringUtil;
import com.bridefen.android.common.ToastUtil;
import com.bridefen.android.models.Resource;
import com.bridefen.android.net.request.RegisterExe;
import com.bridefen.android.net.request.ResultListener;
import com.bridefen.android.screen.download.ActivityLauncher;
import com.bridefen.android.screen.phone.sjywb.R;
import com.bridefen.android.widget.TitleBarText;
import com.bridefen.android.widget.WaitingDialog;

public class RegisterActivity extends CommonActivity implements TitleBarText.LeftClickListener {
    private TitleBarText titleBar;
    private EditText nameEdit;
    private EditText emailEdit;
    private EditText phoneEdit;
    private EditText pswdEdit;
    private EditText pswdConfirmEdit;
    private Button registerButton;

    @Override
    public int getLayoutId() {
        return R.layout.activity_register;
    }

    @Override
    public void initViews() {
        titleBar = (TitleBarText) findViewById(R.id.activity_register_titelbar);
        nameEdit = (EditText) findViewById(R.id.activity_register_name);
        emailEdit = (EditText) findViewById(R.id.activity_register_email);
        phoneEdit = (EditText) findViewById(R.id.activity_register_phone);
        pswdEdit = (EditText) findViewById(R.id.activity_register_pswd);
        pswdConfirmEdit = (EditText) findViewById(R.id.activity_register_pswd2);
        registerButton = (Button) findViewById(R.id.activity_register_btn);
    }

    @Override
    public void initData() {
        titleBar.setBackStyle(getString(R.string.vc_register));
    }

    @Override
    public void bindListeners() {
        titleBar.setOnTitleBarTextLeftListener(this);
        registerButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onRegisterClick();
            }
        });
    }

    @Override
    public void onBarLeftClick() {
        finish();
    }

    /**
     * The checks are joined with short-circuit &&, so the user sees one problem at a time, in
     * field order. Name, email and phone are trimmed before sending. The password is not trimmed,
     * so leading or trailing spaces are part of it.
     */
    protected void onRegisterClick() {
        if (checkName() && checkEmail() && checkPhone() && checkPswd() && checkPswdConfirm()) {
            String name = nameEdit.getText().toString().trim();
            String email = emailEdit.getText().toString().trim();
            String phone = phoneEdit.getText().toString().trim();
            String pswd = pswdEdit.getText().toString();

            final WaitingDialog waitingDialog = new WaitingDialog(this, null);
            waitingDialog.show();

            // Only the password is hashed. Name, email and phone go to the executor as trimmed
            // text, and email or phone may be empty because those fields are optional.
            RegisterExe executor = new RegisterExe(getApplicationContext(),
                    name, StringUtil.md5(pswd), email, phone, new ResultListener() {
                
                @Override
                public void onResult(Object object) {
                    if (waitingDialog != null && waitingDialog.isShowing()){
                        waitingDialog.dismiss();
                    }
                    
                    onRegisterSuccess();
                }
                
                @Override
                public void onError(Resource error) {
                    // Error id 413 gets a fixed message in place of the error title. Every other
                    // error shows error.getTitle(). In both cases the dialog is dismissed after
                    // the toast.
                    if (error.getId() == 413) {
                        ToastUtil.show("用户名已存在");
                    } else {
                        ToastUtil.show(error.getTitle());
                    }
                    
                    if (waitingDialog != null && waitingDialog.isShowing()){
                        waitingDialog.dismiss();
                    }
                }
                
                @Override
                public void onEmpty() {
                    if (waitingDialog != null && waitingDialog.isShowing()){
                        waitingDialog.dismiss();
                    }
                }
            });
            executor.start();
        }
    }

    /**
     * The broadcast is sent before AccountActivity is launched and this screen finishes, so any
     * receiver listening for that action learns of the new account.
     */
    private void onRegisterSuccess() {
        ToastUtil.show(getString(R.string.vc_toast_register_success));
        Intent intent = new Intent();
        intent.setAction("broadcast_action_account_register");
        sendBroadcast(intent);
        
        ActivityLauncher.start(this, AccountActivity.class);
        finish();
    }

    /**
     * The trimmed name must be non-blank, 6 to 32 characters long and pass
     * InputValidator.isValidUserName, tested in that order. For example, "  abcde  " trims to 5
     * characters and gets the length toast before the style check runs.
     */
    private boolean checkName() {
        boolean result = false;

        String name = nameEdit.getText().toString().trim();

        if (StringUtil.isBlank(name)) {
            ToastUtil.show(getString(R.string.vc_toast_user_name_null));
        } else if (name.length() < 6 || name.length() > 32) {
            ToastUtil.show(getString(R.string.vc_toast_user_name_length));
        } else if (!InputValidator.isValidUserName(name)) {
            ToastUtil.show(getString(R.string.vc_toast_user_name_style));
        } else {
            result = true;
        }

        return result;
    }

    /**
     * An email left empty is accepted. Any other value must pass InputValidator.isEmail.
     */
    private boolean checkEmail() {
        boolean result = false;

        String email = emailEdit.getText().toString().trim();

        if (StringUtil.isBlank(email)) {
            result = true; // 邮箱可以为空
        } else if (!InputValidator.isEmail(email)) {
            ToastUtil.show(getString(R.string.vc_toast_user_email_style));
        } else {
            result = true;
        }

        return result;
    }

    /**
     * The phone number is optional. When one is given, it must pass isPhoneNumber and also be
     * exactly 11 characters, so a 10-digit entry is rejected by the length test even if the
     * validator accepts it.
     */
    private boolean checkPhone() {
        boolean result = false;

        String phone = phoneEdit.getText().toString().trim();

        if (StringUtil.isBlank(phone)) {
            result = true; // 手机号可以为空
        } else if (!InputValidator.isPhoneNumber(phone) || phone.length() != 11) {
            ToastUtil.show(getString(R.string.vc_toast_user_phone_style));
        } else {
            result = true;
        }

        return result;
    }

    /**
     * The rules run in order: blank, contains Chinese characters, length 6 to 32, then
     * isSimplePassword. A password that breaks several rules gets only the toast for the first one
     * it hits.
     */
    private boolean checkPswd() {
        boolean result = false;

        String pswd = pswdEdit.getText().toString();
        
        if (StringUtil.isBlank(pswd)) {
            ToastUtil.show(getString(R.string.vc_toast_user_pswd_null));
        } else if (InputValidator.containsChinese(pswd)) {
            ToastUtil.show(getString(R.string.vc_toast_user_pswd_chinese));
        } else if (pswd.length() < 6 || pswd.length() > 32) {
            ToastUtil.show(getString(R.string.vc_toast_user_pswd_length));
        } else if (InputValidator.isSimplePassword(pswd)) {
            ToastUtil.show(getString(R.string.vc_toast_user_pswd_simple));
        } else {
            result = true;
        }

        return result;
    }

    /**
     * The comparison is an exact, case-sensitive match against the untrimmed first password, so
     * "Abc123" and "abc123" do not match.
     */
    private boolean checkPswdConfirm() {
        boolean result = false;

        String pswd = pswdEdit.getText().toString();
        String pswdConfirm = pswdConfirmEdit.getText().toString();

        if (StringUtil.isBlank(pswdConfirm)) {
            ToastUtil.show(getString(R.string.vc_toast_user_pswd2_null));
        } else if (!pswd.equals(pswdConfirm)) {
            ToastUtil.show(getString(R.string.vc_toast_user_pswd_pswd2));
        } else {
            result = true;
        }

        return result;
    }
}
