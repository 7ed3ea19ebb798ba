package com.bridefen.server;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

/**
 * Replacement for the app's gateway server (test source root; the real one cannot be had here).
 * One URL, http://127.0.0.1:18766/gateway; the operation is the form field "action", read from the
 * query and from an x-www-form-urlencoded body. Replies are UTF-8 XML; errors are HTTP statuses
 * with a text body. Each group of actions (Accounts, Shop, ...) registers itself with {@link #on};
 * state lives in those groups, the catalog in the data folder.
 */
public class GatewayServer {
	public static final int PORT = 18766;
	public static final String USER_HEADER = "x-bridefen-user";

	/** One action: reads the call, returns the reply or throws a Fail with the HTTP status. */
	public interface Action {
		Reply handle(Call call) throws Fail;
	}

	public static class Fail extends Exception {
		final int status;

		public Fail(int status, String message) {
			super(message);
			this.status = status;
		}
	}

	public static class Reply {
		final String type;
		final byte[] body;
		int status = 200;

		public Reply(String type, byte[] body) {
			this.type = type;
			this.body = body;
		}

		public static Reply xml(String xml) {
			return new Reply("text/xml; charset=utf-8", xml.getBytes(StandardCharsets.UTF_8));
		}
	}

	/** The parameters and headers of one request. */
	public static class Call {
		final Map<String, String> params;
		final HttpExchange exchange;

		Call(Map<String, String> params, HttpExchange exchange) {
			this.params = params;
			this.exchange = exchange;
		}

		public String param(String name) {
			return params.get(name);
		}

		public String required(String name) throws Fail {
			String v = params.get(name);
			if (v == null || v.length() == 0) {
				throw new Fail(400, "missing " + name);
			}
			return v;
		}

		public int intParam(String name, int dflt) throws Fail {
			String v = params.get(name);
			try {
				return v == null ? dflt : Integer.parseInt(v);
			} catch (NumberFormatException e) {
				throw new Fail(400, "bad " + name);
			}
		}

		public String header(String name) {
			return exchange.getRequestHeaders().getFirst(name);
		}
	}

	private final Map<String, Action> actions = new HashMap<String, Action>();
	private final HttpServer http;
	public final File data;
	public final Accounts accounts;
	public final Shop shop;
	public final Paper paper;

	private GatewayServer(File data) throws IOException {
		this.data = data;
		accounts = new Accounts(this);
		shop = new Shop(this);
		new Downloads(this);
		paper = new Paper(this);
		new Online(this);
		http = HttpServer.create(new InetSocketAddress("127.0.0.1", PORT), 0);
		http.createContext("/gateway", this::serve);
	}

	/** Starts a server on data (the folder with catalog.xml and covers/). */
	public static GatewayServer start(File data) throws IOException {
		GatewayServer server = new GatewayServer(data);
		server.http.start();
		return server;
	}

	public void stop() {
		http.stop(0);
	}

	/** Registers the handler; returns the one it replaces, if any. */
	public Action on(String action, Action handler) {
		return actions.put(action, handler);
	}

	private void serve(HttpExchange ex) throws IOException {
		int status = 200;
		Reply reply;
		try {
			Map<String, String> params = new HashMap<String, String>();
			parse(ex.getRequestURI().getRawQuery(), params);
			parse(new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8), params);
			Action action = actions.get(params.get("action"));
			if (action == null) {
				throw new Fail(404, "unknown action " + params.get("action"));
			}
			synchronized (this) {
				reply = action.handle(new Call(params, ex));
				status = reply.status;
			}
		} catch (Fail f) {
			status = f.status;
			reply = new Reply("text/plain; charset=utf-8", f.getMessage().getBytes(StandardCharsets.UTF_8));
		} catch (RuntimeException e) {
			status = 500;
			reply = new Reply("text/plain; charset=utf-8", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
		}
		ex.getResponseHeaders().set("Content-Type", reply.type);
		ex.sendResponseHeaders(status, reply.body.length == 0 ? -1 : reply.body.length);
		OutputStream out = ex.getResponseBody();
		out.write(reply.body);
		out.close();
	}

	private static void parse(String form, Map<String, String> into) {
		if (form == null || form.length() == 0) {
			return;
		}
		for (String pair : form.split("&")) {
			int eq = pair.indexOf('=');
			String key = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), StandardCharsets.UTF_8);
			into.put(key, eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
		}
	}

	/** An XML attribute list: name="value" pairs, escaped; null values are left out. */
	public static String attrs(Object... pairs) {
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i + 1 < pairs.length; i += 2) {
			if (pairs[i + 1] != null) {
				sb.append(' ').append(pairs[i]).append("=\"").append(escape(String.valueOf(pairs[i + 1]))).append('"');
			}
		}
		return sb.toString();
	}

	public static String escape(String s) {
		return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
	}
}
