/*
 * Changes the account password on the server and, on any successful reply, stores the new password
 * on the session's current user. The reply is logged but not parsed; reaching handleResult through
 * BaseExecutor.request is what counts as success.
 */
package com.bridefen.android.net.request;

import android.content.Context;

import com.bridefen.android.SessionManager;
import com.bridefen.android.models.Resource;
import com.bridefen.android.util.LogUtil2;

import org.xutils.http.HttpMethod;

public class ModifyPasswordExecutor extends BaseExecutor {

    /**
     * The new password, kept so it can be written to the session after the request succeeds.
     */
    private String password;

    public ModifyPasswordExecutor(Context context, String oldPasswd, String password, ResultListener listener) {
        super(context);
        this.context = context;
        this.listener = listener;
        this.password = password;
        params.addBodyParameter("action", "setPassword");
        params.addBodyParameter("old", oldPasswd);
        params.addBodyParameter("password", password);
    }

    @Override
    public void handleResult(Object result) {
        // Requires SessionManager.currentUser to be non-null. The update and save run only when a
        // listener is set, and the listener receives that same user object.
        if(listener != null){
            //更新保存的密码，更新session
            SessionManager.getInstance().currentUser.setPassword(password);
            SessionManager.getInstance().saveUser(context, SessionManager.getInstance().currentUser);
            listener.onResult(SessionManager.getInstance().currentUser);
        }
    }

    @Override
    public void handleError(Resource resource) {
        if(listener != null){
            listener.onError(resource);
        }
    }

    @Override
    public void start() {
        request(HttpMethod.POST, params, context);

    }

    @Override
    public Object parseResponse(String result) {
        LogUtil2.logInfo("MidifyPasswdExe", result);
        return null;
    }
}
