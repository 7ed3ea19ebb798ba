package com.ads.sdk.util;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Stand-in for the ad SDK's HTTP helper. Requests really go out (HttpURLConnection, each on its
 * own thread; the callback runs on that thread): post() sends a JSON body and hands back the
 * reply, report()/trackUrl() send a tracking GET. The ad server the views name is not reachable
 * here, so the callers' failure paths run.
 */
public class EventTracker {
	private static final int TIMEOUT_MS = 10000;

	public interface HttpCallback {
		void onSuccess(String response);

		void onFailure(Exception e);
	}

	public static void post(final String url, final String body, final HttpCallback callback) {
		request(url, body, callback);
	}

	/** A tracking GET of url (nothing when url is empty). */
	public static void report(String url, HttpCallback callback) {
		if (url != null && url.length() > 0) request(url, null, callback);
	}

	public static void trackUrl(String url, HttpCallback callback) {
		report(url, callback);
	}

	private static void request(final String url, final String body, final HttpCallback callback) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				String response;
				try {
					response = send(url, body);
				} catch (Exception e) {
					LogUtil.e("EventTracker", url + ": " + e);
					if (callback != null) callback.onFailure(e);
					return;
				}
				if (callback != null) callback.onSuccess(response);
			}
		}).start();
	}

	private static String send(String url, String body) throws IOException {
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		conn.setConnectTimeout(TIMEOUT_MS);
		conn.setReadTimeout(TIMEOUT_MS);
		try {
			if (body != null) {
				conn.setRequestMethod("POST");
				conn.setDoOutput(true);
				conn.setRequestProperty("Content-Type", "application/json; charset=UTF-8");
				try (OutputStream out = conn.getOutputStream()) {
					out.write(body.getBytes("UTF-8"));
				}
			}
			int code = conn.getResponseCode();
			if (code != HttpURLConnection.HTTP_OK) throw new IOException("HTTP " + code);
			ByteArrayOutputStream buf = new ByteArrayOutputStream();
			try (InputStream in = conn.getInputStream()) {
				byte[] b = new byte[4096];
				for (int n; (n = in.read(b)) > 0;) buf.write(b, 0, n);
			}
			return buf.toString("UTF-8");
		} finally {
			conn.disconnect();
		}
	}
}
