/*
 * Starts the help settings screen and checks that its web view loads the gateway help URL built
 * with the zh_CN language and the sjywb channel, and that html of that URL contains the help
 * title.
 */
package com.bridefen.android.screen.act;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.webkit.WebView;

import com.bridefen.android.net.request.ServerSession;
import com.bridefen.android.screen.phone.sjywb.R;

import org.junit.Test;
import org.robolectric.Robolectric;

public class SettingHelpActivityTest extends ServerSession {

	@Test
	public void helpPageIsTheGatewaysHelpForTheAppsLanguageAndChannel() throws Exception {
		SettingHelpActivity help = Robolectric.buildActivity(SettingHelpActivity.class).setup().get();
		WebView web = (WebView) help.findViewById(R.id.setting_help_webview);
		String url = shadowOf(web).getLastLoadedUrl();
		assertEquals("http://127.0.0.1:18766/gateway?action=help&lang=zh_CN&channel=sjywb", url);
		assertTrue(html(url).contains("<title>帮助</title>"));
	}
}
