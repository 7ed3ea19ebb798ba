/*
 * Logs a user in by POST and, on a parsable reply, makes that user the session's current user. The
 * response string is turned into a UserInfo, its user id goes into the shared HttpHeaders, and the
 * user is saved with its password through SessionManager before the listener gets it.
 */
package com.bridefen.android.vcpaper.executor;

import android.content.Context;

import com.bridefen.android.SessionManager;
import com.bridefen.android.http.HttpHeaders;
import com.bridefen.android.models.Resource;
import com.bridefen.android.models.UserInfo;
import com.bridefen.android.exception.WrappedException;
import com.bridefen.android.net.request.BaseExecutor;
import com.bridefen.android.net.request.ResultListener;
import com.bridefen.android.util.LogUtil2;
import com.bridefen.android.util.StringUtil;

import org.xutils.http.HttpMethod;

public class LoginExe extends BaseExecutor
{
    /**
     * Held until the reply arrives so it can be stored on the returned UserInfo.
     */
    private String password;

    public LoginExe(Context context, String username, String password, ResultListener listener)
    {
        super(context);
        this.context = context;
        this.listener = listener;
        this.password = password;
        params.addBodyParameter("action", "login");
        params.addBodyParameter("username", username);
        params.addBodyParameter("password", password);
    }

    @Override
    public void handleResult(Object object)
    {
        if (listener != null)
        {
            // A null response reports onEmpty and nothing in the session changes.
            if (object == null)
            {
                listener.onEmpty();
            }
            else
            {
                parseResponse((String) object);
                UserInfo userInfo = null;
                try
                {
                    userInfo = new UserInfo((String) object);

                    // Static field: from here on it holds the new user's id for every reader.
                    HttpHeaders.userId = userInfo.getUserId();
                    // The extra value is taken from the previous current user, so this copy has to
                    // run before currentUser is replaced below; a null or empty extra is not
                    // carried over.
                    if (SessionManager.getInstance().currentUser != null
                            && !StringUtil.isEmpty(SessionManager.getInstance().currentUser.getExtra()))
                    {
                        userInfo.setExtra(SessionManager.getInstance().currentUser.getExtra());
                    }

                    userInfo.setPassword(password);
                    SessionManager.getInstance().saveUser(context, userInfo);
                    SessionManager.getInstance().currentUser = userInfo;
                    listener.onResult(userInfo);
                }
                catch (WrappedException e)
                {
                    // When a WrappedException is thrown, the listener gets onError with a Resource
                    // whose id is -201 instead of onResult.
                    Resource resource = new Resource();
                    resource.setId(-201);
                    e.printStackTrace();
                    listener.onError(resource);
                }
            }
        }
    }

    @Override
    public void handleError(Resource resource)
    {
        if (listener != null)
        {
            listener.onError(resource);
        }
    }

    @Override
    public void start()
    {
        request(HttpMethod.POST, params, context);
    }

    @Override
    public Object parseResponse(String jsonResp)
    {
        LogUtil2.logInfo("LoginExe", jsonResp);
        return null;
    }
}
