package com.bridefen.android.online.cache.resource;

import com.bridefen.android.online.models.PageLocation;
import com.bridefen.android.online.models.Turn;

/**
 * The online loader as the layout and resource threads see it: it hands them the next page to
 * fetch and hears when a page's layout or resources are in.
 */
public interface OnlineItem {
	/** the next page whose resources to fetch, or null */
	PageLocation getLocation();

	void onLocationReady(PageLocation location);

	/** a turn to a hidden (overlay) page */
	void onHiddenTurn(Turn turn);

	void onTurnReady(Turn turn);

	void onError(int code, String message);
}
