/*
 * Lets a signed-in user change their password through three fields: old, new and a confirmation.
 * The fields are checked in a fixed order, and the old password is compared with the hash that
 * SessionManager holds for the user before any request is made. Only when every check passes are
 * both passwords hashed with MD5 and sent through ModifyPasswordExecutor, with a waiting dialog
 * shown until a callback arrives. initData and bindListeners use the views that initViews looks
 * up, so they rely on it having run first.
 */
package com.bridefen.android.screen.act;

import android.view.View;
import android.widget.EditText;

import com.bridefen.android.SessionManager;
import com.bridefen.android.common.StringUtil;
import com.bridefen.android.common.ToastUtil;
import com.bridefen.android.models.Resource;
import com.bridefen.android.net.request.ModifyPasswordExecutor;
import com.bridefen.android.net.request.ResultListener;
import com.bridefen.android.screen.phone.sjywb.R;
import com.bridefen.android.widget.TitleBarText;
import com.bridefen.android.widget.WaitingDialog;

public class MidifyPswdActivity extends CommonActivity implements TitleBarText.LeftClickListener {
    private TitleBarText titleBar;
    private EditText oldPswdEdit;
    private EditText newPswdEdit;
    private EditText confirmPswdEdit;
    private View submitButton;

    @Override
    public int getLayoutId() {
        return R.layout.activity_midify_pswd;
    }

    @Override
    public void initViews() {
        titleBar = (TitleBarText) findViewById(R.id.activity_midify_titelbar);
        oldPswdEdit = (EditText) findViewById(R.id.activity_midify_pswd_old);
        newPswdEdit = (EditText) findViewById(R.id.activity_midify_pswd_new);
        confirmPswdEdit = (EditText) findViewById(R.id.activity_midify_pswd_new2);
        submitButton = findViewById(R.id.activity_midify_pswd_btn);
    }

    @Override
    public void initData() {
        titleBar.setBackStyle(getString(R.string.vc_account_midify_pswd));
    }

    @Override
    public void bindListeners() {
        titleBar.setOnTitleBarTextLeftListener(this);
        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onMidifyClick();
            }
        });
    }

    @Override
    public void onBarLeftClick() {
        finish();
    }

    /**
     * The checks are joined with short-circuit &&, so only the first failing check shows its
     * toast. For example, a wrong old password stops the chain before the new password's length is
     * looked at.
     */
    protected void onMidifyClick() {
        if (checkOldPswd() && checkNewPswd() && checkConfirmPswd()) {
            final WaitingDialog waitingDialog = new WaitingDialog(this, null);
            waitingDialog.show();

            String oldPswd = oldPswdEdit.getText().toString();
            String newPswd = newPswdEdit.getText().toString();

            // The executor receives only the MD5 hashes of the two fields, not the typed text.
            ModifyPasswordExecutor executor = new ModifyPasswordExecutor(getApplicationContext(), StringUtil.md5(oldPswd), StringUtil.md5(newPswd), new ResultListener() {
                @Override
                public void onResult(Object object) {
                    // Each callback dismisses the dialog only while it is still showing.
                    if (waitingDialog != null && waitingDialog.isShowing()) {
                        waitingDialog.dismiss();
                    }

                    ToastUtil.show(getString(R.string.vc_toast_midify_pswd_success));

                    // On success the toast is shown first and then the screen closes.
                    MidifyPswdActivity.this.finish();
                }

                @Override
                public void onError(Resource error) {
                    if (waitingDialog != null &&waitingDialog.isShowing()) {
                        waitingDialog.dismiss();
                    }

                    ToastUtil.show(error.getClass() + ":" + error.getTitle());

                }

                @Override
                public void onEmpty() {
                    if (waitingDialog != null &&waitingDialog.isShowing()) {
                        waitingDialog.dismiss();
                    }

                }
            });
            executor.start();
        }
    }

    /**
     * The typed old password is hashed and compared with the password stored on the user returned
     * by SessionManager.loadUser. A match is therefore only possible if the saved value uses the
     * same MD5 form.
     */
    private boolean checkOldPswd() {
        boolean result = false;
        
        String oldPswd = StringUtil.md5(oldPswdEdit.getText().toString());

        String pswdSaved = new SessionManager().loadUser(this.getApplicationContext()).getPassword();

        if (StringUtil.isBlank(oldPswd)) {
            ToastUtil.show(getString(R.string.vc_toast_user_pswd_old_null));
        } else if (!oldPswd.equals(pswdSaved)) {
            ToastUtil.show(getString(R.string.vc_toast_user_old_error));
        } else {
            result = true;
        }

        return result;
    }

    /**
     * The raw, untrimmed new password must be 6 to 32 characters inclusive: 5 characters is
     * rejected, 6 and 32 are accepted, and 33 is rejected.
     */
    private boolean checkNewPswd() {
        boolean result = false;

        String newPswd = newPswdEdit.getText().toString();

        if (StringUtil.isBlank(newPswd)) {
            ToastUtil.show(getString(R.string.vc_toast_user_pswd_new_null));
        } else if (newPswd.length() < 6 || newPswd.length() > 32) {
            ToastUtil.show(getString(R.string.vc_toast_user_pswd_length));
        } else {
            result = true;
        }

        return result;
    }

    /**
     * Compares the plain text of all three fields. The confirmation must be non-blank, equal the
     * new password, differ from the old one and match the letters-and-digits pattern. Because it
     * already equals the new password at that point, the pattern in effect applies to the new
     * password. Examples: "abc123" passes, "123456" fails the all-digits lookahead, "abcdef" fails
     * the all-letters lookahead, and "abc_12" fails because '_' is outside [0-9A-Za-z].
     */
    private boolean checkConfirmPswd() {
        boolean result = false;

        String confirmPswd = confirmPswdEdit.getText().toString();
        String newPswd = newPswdEdit.getText().toString();
        String oldPswd = oldPswdEdit.getText().toString();

        if (StringUtil.isBlank(confirmPswd)) {
            ToastUtil.show(getString(R.string.vc_toast_user_pswd2_null));
        } else if (!newPswd.equals(confirmPswd)) {
            ToastUtil.show(getString(R.string.vc_toast_user_pswd_pswd2));
        } else if (oldPswd.equals(confirmPswd)) {
            ToastUtil.show(getString(R.string.vc_toast_user_old_new_same));
        } else if (!confirmPswd.matches("^(?![0-9]+$)(?![a-zA-Z]+$)[0-9A-Za-z]+$")) {
            // only letters and digits, neither all digits nor all letters
            ToastUtil.show(getString(R.string.vc_toast_user_pswd_simple));
        } else {
            result = true;
        }

        return result;
    }
}
