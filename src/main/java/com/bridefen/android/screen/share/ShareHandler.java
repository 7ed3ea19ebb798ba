package com.bridefen.android.screen.share;

import android.content.Context;

/**
 * Shares one piece of content to a third-party platform chosen by shareType.
 */
public interface ShareHandler {
    /**
     *
     * @param context        上下文
     * @param platform       第三方合作平台
     * @param shareType      分享方式
     */
    void share(Context context,boolean platform, int shareType);

}
