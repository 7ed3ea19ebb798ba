/*
 * Fills ShopMenuDrawer with the channels the server returns for the app's channel code and checks
 * its list: one row per channel, a tag marking the selected row, and a listener call only when a
 * click changes the selection.
 */
package com.bridefen.android.screen.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.bridefen.android.models.Channel;
import com.bridefen.android.models.ChannelList;
import com.bridefen.android.net.request.BookShopColumnExecutor;
import com.bridefen.android.net.request.ServerSession;
import com.bridefen.android.screen.phone.sjywb.R;

import org.junit.Test;

import java.util.ArrayList;
import java.util.List;

/** The book shop's channel drawer, filled with the channels the server gives. */
public class ShopMenuDrawerTest extends ServerSession {

	/**
	 * Collects every channel the drawer reports through its listener.
	 */
	private final List<Channel> picked = new ArrayList<Channel>();

	private static View row(ListView list, int position) {
		// Builds a fresh row with no convertView, so each call shows the adapter's current
		// selection.
		return list.getAdapter().getView(position, null, list);
	}

	@Test
	public void drawerListsTheChannelsMarksTheSelectedOneAndReportsOnlyAChange() throws Exception {
		List<Channel> channels = ((ChannelList) run(l -> new BookShopColumnExecutor(app, "channels",
				app.getString(com.bridefen.android.ad.R.string.Channel_Code), false, l)).result).getChannels();
		ShopMenuDrawer drawer = new ShopMenuDrawer(app);
		drawer.setOnShopMenuListener(picked::add);
		// Index 0 starts selected; the test needs at least two channels from the server.
		drawer.setChannels(channels, 0);
		ListView list = (ListView) drawer.findViewById(R.id.shop_menu_drawer_lv);

		assertEquals(channels.size(), list.getAdapter().getCount());
		assertEquals(channels.get(1).getName(),
				((TextView) row(list, 1).findViewById(R.id.item_shop_menu_drawer_name)).getText().toString());
		assertEquals(View.VISIBLE, row(list, 0).findViewById(R.id.item_shop_menu_drawer_tag).getVisibility());

		list.performItemClick(null, 1, 1);
		assertEquals(channels.get(1), picked.get(0));
		assertEquals(View.INVISIBLE, row(list, 0).findViewById(R.id.item_shop_menu_drawer_tag).getVisibility());
		assertEquals(View.VISIBLE, row(list, 1).findViewById(R.id.item_shop_menu_drawer_tag).getVisibility());

		// the selected channel again: no change to report
		picked.clear();
		list.performItemClick(null, 1, 1);
		assertTrue(picked.isEmpty());
	}
}
