package com.bridefen.android.ad;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.bridefen.android.AppConfig;
import com.bridefen.android.advertise.AdConfig;
import com.bridefen.android.models.AdScreen;
import com.bridefen.android.models.UserInfo;
import com.bridefen.android.net.AdStatsKeys;
import com.bridefen.android.net.ApiClient;
import com.bridefen.android.net.request.ServerSession;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.io.File;
import java.io.FileInputStream;
import java.io.ObjectInputStream;
import java.util.List;

/** The ad engine service: ad screens fetched with their files, statistics stored and uploaded. */
public class AdEngineServiceTest extends ServerSession {

	@Test
	public void enablingAnAdScreenFetchesItsConfigAndFiles() throws Exception {
		AdEngineService service = Robolectric.buildService(AdEngineService.class).create().get();
		IAdService binder = IAdService.AdServiceStub.asInterface(service.onBind(null));

		assertEquals(0, binder.setEnabled("paper_top", true));

		String dir = AdConfig.createAdPath(app, "paper_top");
		AdScreen saved;
		try (ObjectInputStream in = new ObjectInputStream(new FileInputStream(dir + "paper_top"))) {
			saved = (AdScreen) in.readObject();
		}
		assertEquals(4, saved.getPlay());
		assertEquals(3600000, saved.getExpireTime() - saved.getCreateTime());
		String key = saved.getList().get(0).getKey();
		assertEquals("ad1001", AdConfig.decryptValue(app, key));
		assertEquals(key + "0", saved.getList().get(0).getFiles().get(0).getLocalName());
		assertTrue(new File(dir + key + "0").length() > 0);
		service.onDestroy();
	}

	@Test
	public void storedStatisticsAreUploadedForTheSavedUser() throws Exception {
		UserInfo user = ApiClient.getInstance(app).requestUser();
		AppConfig.saveUser(app, user);
		AdEngineService service = Robolectric.buildService(AdEngineService.class).create().get();
		IAdService binder = IAdService.AdServiceStub.asInterface(service.onBind(null));
		int before = server.paper.stats.size();

		binder.saveAd(AdStatsKeys.AD_EVENT, "2", "ad1001", 1000L, 500L, " ", " ");
		binder.saveAdWithFlag(AdStatsKeys.AD_EVENT, "2", "ad1001", 2000L, 500L, 3, " ", " ");
		// the service's own timer may take the rows first; either way they end up sent
		AdDatabaseAccess rows = new AdDatabaseAccess(service);
		await(() -> {
			service.new AdSendTask().run();
			return rows.getCount() == 0;
		});

		assertTrue(server.paper.stats.size() > before);
		assertTrue(server.paper.stats.get(server.paper.stats.size() - 1).startsWith(user.getUserId() + "|"));
		service.onDestroy();
	}

	@Test
	public void refusedUploadIsKeptAndSentFirstOnTheNextRound() throws Exception {
		AdEngineService service = Robolectric.buildService(AdEngineService.class).create().get();
		IAdService binder = IAdService.AdServiceStub.asInterface(service.onBind(null));
		AdDatabaseAccess rows = new AdDatabaseAccess(service);
		binder.saveAd(AdStatsKeys.AD_EVENT, "2", "ad1001", 1000L, 500L, " ", " ");

		// no user: the server refuses the statistics
		AppConfig.clearUser(app);
		await(() -> {
			service.new AdSendTask().run();
			List<AdRecord> kept = rows.queryAds(1, 10);
			return kept.size() == 1 && kept.get(0).getRetry() > 0;
		});
		AppConfig.saveUser(app, ApiClient.getInstance(app).requestUser());
		await(() -> {
			service.new AdSendTask().run();
			return rows.getCount() == 0;
		});

		String[] sent = server.paper.stats.get(server.paper.stats.size() - 1).split("\\|");
		assertTrue(Integer.parseInt(sent[2]) > 1);
		service.onDestroy();
	}
}
