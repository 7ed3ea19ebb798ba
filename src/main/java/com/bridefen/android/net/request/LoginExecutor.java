/*
 * Logs a user in with name and password and, on a parsable reply, makes the returned user the
 * current session user. The reply reaches handleResult through BaseExecutor.request and is parsed
 * into UserInfo. The user id is then written to HttpHeaders.userId, the user is stored in
 * SessionManager, and the listener is told.
 */
package com.bridefen.android.net.request;

import android.content.Context;

import com.bridefen.android.SessionManager;
import com.bridefen.android.exception.WrappedException;
import com.bridefen.android.models.Resource;
import com.bridefen.android.models.UserInfo;
import com.bridefen.android.http.HttpHeaders;
import com.bridefen.android.util.LogUtil2;
import com.bridefen.android.util.StringUtil;

import org.xutils.http.HttpMethod;

public class LoginExecutor extends BaseExecutor {

    /**
     * Kept from the constructor so it can be attached to the user saved after login.
     */
    private String password;

    public LoginExecutor(Context context,String name, String passwd, ResultListener listener) {
        super(context);
        this.context = context;
        this.listener = listener;
        this.password = passwd;
        params.addBodyParameter("action", "login");
        params.addBodyParameter("username", name);
        params.addBodyParameter("password", passwd);
    }

    @Override
    public void handleResult(Object result) {

        // All session updates sit inside this check, so with a null listener a successful login
        // changes nothing locally.
        if(listener != null){
            if(result == null){
                listener.onEmpty();
            }else{
                parseResponse((String) result);
                UserInfo userinfo = null;
                try {
                    userinfo = new UserInfo((String) result);
                    HttpHeaders.userId = userinfo.getUserId();

                    // A non-empty nickname already in the session replaces the one from the reply;
                    // if there is no current user or its nickname is empty, the reply's nickname
                    // stays.
                    if (SessionManager.getInstance().currentUser != null
                            && !StringUtil.isEmpty(SessionManager.getInstance().currentUser.getNickname())){
                        //如果当前的session是有用户的话
                        userinfo.setNickname(SessionManager.getInstance().currentUser.getNickname());
                    }

                    //这个password是根据输入的登入密码
                    userinfo.setPassword(password);
                    // The user is saved to storage first, then set as currentUser, and only then
                    // is the listener told.
                    SessionManager.getInstance().saveUser(context, userinfo);
                    SessionManager.getInstance().currentUser = userinfo;
                    listener.onResult(userinfo);
                } catch (WrappedException e) {
                    // If UserInfo cannot parse the reply, neither HttpHeaders.userId nor the
                    // session changes, and the listener gets id -201.
                    Resource resource = new Resource();
                    resource.setId(-201);
                    listener.onError(resource);
                    e.printStackTrace();
                }
            }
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
        LogUtil2.logInfo("LoginExe", result);
        return null;
    }
}
