/*
 * Drives AdEngineService through the IAdService proxy that asInterface builds on what onBind
 * returns, against the server from ServerSession. The tests enable an ad screen and read back its
 * serialized AdScreen and file, and store statistic rows and wait until the server has them. They
 * also show the server's ad in the Reader's slot and check that an upload the server refuses stays
 * stored. Uploads are forced by running AdSendTask by hand inside await, because the service's
 * timer may send the same rows first. Each test destroys the service at its end.
 */
package com.bridefen.android.ad;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.ViewGroup;

import com.bridefen.android.AppConfig;
import com.bridefen.android.advertise.AdConfig;
import com.bridefen.android.advertise.wigdet.AdLayout;
import com.bridefen.android.advertise.wigdet.TopAutoAdView;
import com.bridefen.android.models.AdScreen;
import com.bridefen.android.models.UserInfo;
import com.bridefen.android.net.AdStatsKeys;
import com.bridefen.android.net.ApiClient;
import com.bridefen.android.net.request.ServerSession;
import com.bridefen.android.pad.test.StartActivity;
import com.bridefen.android.reader.mainfile.Reader;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.io.File;
import java.io.FileInputStream;
import java.io.ObjectInputStream;
import java.util.List;
import java.util.stream.IntStream;

/**
 * The ad engine service: ad screens fetched with their files, statistics stored and uploaded, also
 * for the reader's ad slot and page ads.
 */
public class AdEngineServiceTest extends ServerSession {

	@Test
	public void enablingAnAdScreenFetchesItsConfigAndFiles() throws Exception {
		AdEngineService service = Robolectric.buildService(AdEngineService.class).create().get();
		IAdService binder = IAdService.AdServiceStub.asInterface(service.onBind(null));

		// setEnabled is expected to return 0, and the files read below must already be written
		// when it returns.
		assertEquals(0, binder.setEnabled("paper_top", true));

		// The config is serialized in the slot's directory under the slot name itself.
		String dir = AdConfig.createAdPath(app, "paper_top");
		AdScreen saved;
		try (ObjectInputStream in = new ObjectInputStream(new FileInputStream(dir + "paper_top"))) {
			saved = (AdScreen) in.readObject();
		}
		assertEquals(4, saved.getPlay());
		// Expiry minus creation must be 3600000 ms, one hour.
		assertEquals(3600000, saved.getExpireTime() - saved.getCreateTime());
		String key = saved.getList().get(0).getKey();
		// The list stores its key encrypted; decryptValue turns it back into the ad id.
		assertEquals("ad1001", AdConfig.decryptValue(app, key));
		// A file's local name is its ad's key plus the file's index, here 0, and that file in the
		// directory must not be empty.
		assertEquals(key + "0", saved.getList().get(0).getFiles().get(0).getLocalName());
		assertTrue(new File(dir + key + "0").length() > 0);
		service.onDestroy();
	}

	@Test
	public void storedStatisticsAreUploadedForTheSavedUser() throws Exception {
		// A server user is saved first, because the last uploaded line must start with its id and
		// "|".
		UserInfo user = ApiClient.getInstance(app).requestUser();
		AppConfig.saveUser(app, user);
		AdEngineService service = Robolectric.buildService(AdEngineService.class).create().get();
		IAdService binder = IAdService.AdServiceStub.asInterface(service.onBind(null));
		// The server's stats list lives for the whole class, so only rows past this count belong
		// to this test.
		int before = server.paper.stats.size();

		binder.saveAd(AdStatsKeys.AD_EVENT, "2", "ad1001", 1000L, 500L, " ", " ");
		// Two rows are stored: a plain one and one with flag 3.
		binder.saveAdWithFlag(AdStatsKeys.AD_EVENT, "2", "ad1001", 2000L, 500L, 3, " ", " ");
		// the service's own timer may take the rows first; either way they end up sent
		AdDatabaseAccess rows = new AdDatabaseAccess(service);
		// Each round runs a send task and idles the looper, and ends once the table is empty,
		// whichever sender took the rows.
		await(() -> {
			service.new AdSendTask().run();
			return rows.getCount() == 0;
		});

		assertTrue(server.paper.stats.size() > before);
		assertTrue(server.paper.stats.get(server.paper.stats.size() - 1).startsWith(user.getUserId() + "|"));
		service.onDestroy();
	}

	@Test
	public void readerShowsTheServersAdInItsSlotAndItsStatisticsAreUploaded() throws Exception {
		// Each sound source reports 1000 ms, and calls in a wrong player state fail as on a
		// device.
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
		ShadowMediaPlayer.setCreateListener((player, shadow) -> shadow
				.setInvalidStateBehavior(ShadowMediaPlayer.InvalidStateBehavior.EMULATE));
		AppConfig.saveUser(app, ApiClient.getInstance(app).requestUser());
		AdEngineService service = Robolectric.buildService(AdEngineService.class).create().get();
		Intent bind = new Intent(app, AdEngineService.class);
		// The service's binder is registered for this intent, so the reader's bindService connects
		// to this running service.
		shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(bind,
				new ComponentName(app, AdEngineService.class), service.onBind(bind));
		Activity start = Robolectric.buildActivity(StartActivity.class).setup().get();
		// StartActivity starts the reader, and its next started intent builds Reader.
		ActivityController<Reader> controller = Robolectric.buildActivity(Reader.class,
				shadowOf(start).getNextStartedActivity()).setup();
		Reader reader = controller.get();

		// the cover's ad slot shows the server's ad screen (its placeholder image until then)
		ViewGroup cover = Reader.currentLayout;
		// The slot is the first AdLayout among the cover's direct children; get() fails the test
		// if there is none.
		AdLayout slot = (AdLayout) IntStream.range(0, cover.getChildCount()).mapToObj(cover::getChildAt)
				.filter(AdLayout.class::isInstance).findFirst().get();
		await(() -> slot.getChildAt(0) instanceof TopAutoAdView);

		// leaving the cover reports the ad of its background, which the service uploads
		int before = server.paper.stats.size();
		reader.onKeyUp(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		// Sending is repeated until the server holds more rows than before the back key.
		await(() -> {
			service.new AdSendTask().run();
			return server.paper.stats.size() > before;
		});
		controller.pause().stop().destroy();
		service.onDestroy();
	}

	@Test
	public void refusedUploadIsKeptAndSentFirstOnTheNextRound() throws Exception {
		AdEngineService service = Robolectric.buildService(AdEngineService.class).create().get();
		IAdService binder = IAdService.AdServiceStub.asInterface(service.onBind(null));
		// A second access object on the service's context reads the same table the service writes.
		AdDatabaseAccess rows = new AdDatabaseAccess(service);
		binder.saveAd(AdStatsKeys.AD_EVENT, "2", "ad1001", 1000L, 500L, " ", " ");

		// no user: the server refuses the statistics, also when the service's own timer takes the row first
		await(() -> {
			service.new AdSendTask().run();
			List<AdRecord> kept = rows.queryAds(1, 10);
			// The check holds once a single row is left with a retry count above zero, after a
			// refused round.
			return kept.size() == 1 && kept.get(0).getRetry() > 0;
		});
		// With a user saved, the next rounds can upload the kept row.
		AppConfig.saveUser(app, ApiClient.getInstance(app).requestUser());
		await(() -> {
			service.new AdSendTask().run();
			return rows.getCount() == 0;
		});

		String[] sent = server.paper.stats.get(server.paper.stats.size() - 1).split("\\|");
		// The third field of the last uploaded line must be above 1 after the refused round.
		assertTrue(Integer.parseInt(sent[2]) > 1);
		service.onDestroy();
	}
}
