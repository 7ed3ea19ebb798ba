package com.bridefen.android.net.request;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import com.bridefen.android.AppConfig;
import com.bridefen.android.SessionManager;
import com.bridefen.android.models.Resource;
import com.bridefen.server.GatewayServer;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.function.BooleanSupplier;
import java.util.function.Function;

/**
 * Runs the app's requests against the replacement server (started for each test class).
 */
@RunWith(RobolectricTestRunner.class)
public abstract class ServerSession {
	protected static GatewayServer server;
	protected Application app;

	@BeforeClass
	public static void startServer() throws Exception {
		server = GatewayServer.start(new File("stubs/server/data"));
	}

	@AfterClass
	public static void stopServer() {
		server.stop();
	}

	@Before
	public void initApp() {
		app = RuntimeEnvironment.getApplication();
		SessionManager.getInstance().clearUser(app);
		AppConfig.clearUser(app);
		startApp();
	}

	/** The app's start, as a new process runs it. */
	protected void startApp() {
		app.onCreate();
	}

	/** What one request handed to its listener. */
	protected static class Outcome implements ResultListener {
		public Object result;
		public Resource error;
		volatile boolean done;

		public void onResult(Object result) {
			this.result = result;
			done = true;
		}

		public void onEmpty() {
			done = true;
		}

		public void onError(Resource resource) {
			error = resource;
			done = true;
		}
	}

	/** Starts the executor made with a fresh listener and idles the main looper until it answers. */
	protected static Outcome run(Function<ResultListener, BaseExecutor> make) throws InterruptedException {
		Outcome outcome = new Outcome();
		make.apply(outcome).start();
		await(() -> outcome.done);
		return outcome;
	}

	/** The page a web view of the app loads from the server: answered 200 with HTML; its text. */
	protected static String html(String url) throws java.io.IOException {
		java.net.HttpURLConnection http = (java.net.HttpURLConnection) new java.net.URL(url).openConnection();
		assertEquals(200, http.getResponseCode());
		assertTrue(http.getContentType().startsWith("text/html"));
		try (java.io.InputStream in = http.getInputStream()) {
			return new String(in.readAllBytes(), java.nio.charset.StandardCharsets.UTF_8);
		}
	}

	/** Idles the main looper until the condition holds (at most 10 s). */
	protected static void await(BooleanSupplier condition) throws InterruptedException {
		for (int i = 0; i < 1000 && !condition.getAsBoolean(); i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(10);
		}
		if (!condition.getAsBoolean()) {
			throw new AssertionError("no answer");
		}
	}
}
