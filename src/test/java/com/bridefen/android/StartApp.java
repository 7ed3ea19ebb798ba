package com.bridefen.android;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.bridefen.android.ad.AdEngineService;
import com.bridefen.android.down.DownloadJobsTest;
import com.bridefen.android.down.DownloadService;
import com.bridefen.android.online.service.OnlineService;
import com.bridefen.android.screen.act.McpTestInfoActivity;
import com.bridefen.android.screen.phone.sjywb.R;
import com.bridefen.server.GatewayServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.io.File;
import java.io.FileOutputStream;

/**
 * The start (README): runs the app in Robolectric, its host. Starts the replacement server, starts
 * the activity that the property start.activity names (default the launcher, sjywb.StartActivity), idles through
 * its first screen, confirms the launcher's start-page notice as a user would, follows any screen
 * it finishes into (the splash into home), prints the visible texts and writes a screenshot to
 * target/start.png.
 * Not a test: run it with mvn -q test -Dtest=StartApp -Dsurefire.failIfNoSpecifiedTests=false.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

	@Test
	public void start() throws Exception {
		GatewayServer server = GatewayServer.start(new File("stubs/server/data"));
		// the host plays every sound as one second long (Robolectric's media player needs a length)
		// and, as a device does, answers a call in the wrong state with an error, not a crash
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
		ShadowMediaPlayer.setCreateListener((player, shadow) -> shadow
				.setInvalidStateBehavior(ShadowMediaPlayer.InvalidStateBehavior.EMULATE));
		try {
			bindServices(AdEngineService.class);
			warmDecoder();
			String name = System.getProperty("start.activity", "com.bridefen.android.screen.phone.sjywb.StartActivity");
			Intent intent = new Intent(RuntimeEnvironment.getApplication(), Class.forName(name));
			if (name.equals(McpTestInfoActivity.class.getName())) {
				// its sender hands it the book it shows: here one of the server's 精选 (mcp) books
				intent.putExtra("data", DownloadJobsTest.content(RuntimeEnvironment.getApplication(), "mcp", 103));
			}
			Activity activity = Robolectric.buildActivity(Class.forName(name).asSubclass(Activity.class), intent).setup().get();
			idle();
			if (activity instanceof com.bridefen.android.screen.phone.sjywb.StartActivity) {
				System.out.println("== notice: " + confirmNotice());
			}
			// a screen that finishes into the next one (the splash into home): follow it
			Intent next;
			while (activity.isFinishing() && (next = shadowOf(activity).getNextStartedActivity()) != null) {
				name = next.getComponent().getClassName();
				activity = Robolectric.buildActivity(Class.forName(name).asSubclass(Activity.class), next).setup().get();
				idle();
			}
			View root = activity.getWindow().getDecorView();
			System.out.println("== " + name);
			printTexts(root);
			Bitmap shot = Bitmap.createBitmap(Math.max(root.getWidth(), 1), Math.max(root.getHeight(), 1),
					Bitmap.Config.ARGB_8888);
			root.draw(new android.graphics.Canvas(shot));
			FileOutputStream out = new FileOutputStream("target/start.png");
			shot.compress(Bitmap.CompressFormat.PNG, 100, out);
			out.close();
			System.out.println("== screenshot: target/start.png");
		} finally {
			server.stop();
		}
	}

	/** As the user after the launcher's splash: waits for the start-page notice, confirms it (确定); its text. */
	public static String confirmNotice() throws InterruptedException {
		Dialog notice;
		for (int i = 0; (notice = ShadowDialog.getLatestDialog()) == null || notice.findViewById(R.id.startpage_btn) == null; i++) {
			if (i == 1000) {
				throw new AssertionError("no start-page notice");
			}
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(10);
		}
		notice.findViewById(R.id.startpage_btn).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		return ((TextView) notice.findViewById(R.id.startpage_content)).getText().toString().strip();
	}

	/**
	 * The host's part in binding: it creates each service the app binds (the download and online
	 * services, and the ones named, as the start names the reader's ad engine) and hands over its binder.
	 */
	@SafeVarargs
	public static void bindServices(Class<? extends Service>... more) {
		android.app.Application app = RuntimeEnvironment.getApplication();
		for (Class<? extends Service> c : java.util.stream.Stream.concat(
				java.util.stream.Stream.of(DownloadService.class, OnlineService.class), java.util.Arrays.stream(more)).toList()) {
			Intent intent = new Intent(app, c);
			shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(intent, new ComponentName(app, c),
					Robolectric.setupService(c).onBind(intent));
		}
	}

	/** The host loads the native decoder's Java classes on the main thread, before the app decodes covers on its workers. */
	private static void warmDecoder() throws java.io.IOException {
		try (java.io.FileInputStream in = new java.io.FileInputStream("stubs/server/data/covers/101.png")) {
			android.graphics.BitmapFactory.decodeFileDescriptor(in.getFD());
		}
	}

	private static void idle() throws InterruptedException {
		for (int i = 0; i < 300; i++) {
			// the clock moves with the waits, so frames (layout passes) run as on a device
			shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(10));
			Thread.sleep(10);
		}
	}

	private static void printTexts(View v) {
		if (v.getVisibility() != View.VISIBLE) {
			return;
		}
		if (v instanceof TextView) {
			TextView t = (TextView) v;
			CharSequence text = t.getText().length() > 0 ? t.getText() : t.getHint();
			if (text != null && text.length() > 0) {
				System.out.println(text);
			}
		}
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				printTexts(((ViewGroup) v).getChildAt(i));
			}
		}
	}
}
