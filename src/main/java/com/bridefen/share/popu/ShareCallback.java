package com.bridefen.share.popu;

import android.content.Context;

/**
 * index is a share type value taken from ShareConfig.shareTypes, not a list position.
 */
public interface ShareCallback {
	public void share(Context context, boolean hasCLient, int index);
}
