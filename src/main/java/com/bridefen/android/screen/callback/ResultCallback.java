/*
 * Callback with two outcomes: onSuccess carries a UserInfo, and onFailure carries a Resource.
 */
package com.bridefen.android.screen.callback;

import com.bridefen.android.models.Resource;
import com.bridefen.android.models.UserInfo;

public interface ResultCallback {
    void onSuccess(UserInfo user);

    void onFailure(Resource resource);
}
