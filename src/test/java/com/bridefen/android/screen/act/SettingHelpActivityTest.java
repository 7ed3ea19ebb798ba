package com.bridefen.android.screen.act;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.webkit.WebView;

import com.bridefen.android.screen.phone.sjywb.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SettingHelpActivityTest {

	@Test
	public void helpPageIsTheGatewaysHelpForTheAppsLanguageAndChannel() {
		SettingHelpActivity help = Robolectric.buildActivity(SettingHelpActivity.class).setup().get();
		WebView web = (WebView) help.findViewById(R.id.setting_help_webview);
		assertEquals("http://127.0.0.1:18766/gateway?action=help&lang=zh_CN&channel=sjywb",
				shadowOf(web).getLastLoadedUrl());
	}
}
