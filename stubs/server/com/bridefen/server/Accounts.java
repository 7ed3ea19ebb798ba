package com.bridefen.server;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.w3c.dom.Element;

import com.bridefen.server.GatewayServer.Call;
import com.bridefen.server.GatewayServer.Fail;
import com.bridefen.server.GatewayServer.Reply;

/**
 * The replacement server's accounts: anonymous users (preregister), registered users with salted
 * hashes of the (already hashed) passwords the app sends, session tokens, third-party bindings.
 * A request names its user in the x-bridefen-user header: a user id or a session token.
 */
public class Accounts {

	public static class User {
		public final String id;
		public String name = "";
		String salt, hash;
		public String email = "", mobile = "", token;
		public float currency;

		User(String id) {
			this.id = id;
		}
	}

	private final GatewayServer server;
	private final SecureRandom random = new SecureRandom();
	private final List<User> users = new ArrayList<User>();
	/** "ttype:tid" to user */
	private final Map<String, User> bindings = new HashMap<String, User>();

	Accounts(GatewayServer server) {
		this.server = server;
		server.on("preregister", c -> reply(newUser()));
		server.on("login", c -> c.param("username") == null ? reply(current(c)) : reply(check(c)));
		server.on("switchID", c -> reply(check(c)));
		server.on("register", this::register);
		server.on("thirdLogin", this::thirdLogin);
		server.on("thirdBind", c -> {
			User u = current(c);
			bindings.put(c.required("ttype") + ":" + c.required("tid"), u);
			return reply(u);
		});
		server.on("setPassword", c -> {
			User u = current(c);
			if (u.hash == null || !u.hash.equals(hash(u.salt, c.param("old")))) {
				// 405: password wrong (com.sun.net.httpserver sends no reason phrase for 422, and
				// the app's HTTP library fails on a status line without one)
				throw new Fail(405, "wrong password");
			}
			setPassword(u, c.required("password"));
			return Reply.xml("<response/>");
		});
	}

	/** The user the request's header names (id or token); 411 if none. */
	public User current(Call c) throws Fail {
		String who = c.header(GatewayServer.USER_HEADER);
		for (User u : users) {
			if (who != null && (who.equals(u.id) || who.equals(u.token))) {
				return u;
			}
		}
		throw new Fail(411, "not logged in");
	}

	/** The user with this id, or null. */
	public User user(String id) {
		for (User u : users) {
			if (u.id.equals(id)) {
				return u;
			}
		}
		return null;
	}

	private User newUser() {
		User u = new User(String.valueOf(10001 + users.size()));
		u.token = randomHex(16);
		users.add(u);
		return u;
	}

	private User byName(String name) {
		for (User u : users) {
			if (u.name.equalsIgnoreCase(name)) {
				return u;
			}
		}
		return null;
	}

	private User check(Call c) throws Fail {
		User u = byName(c.required("username"));
		if (u == null || !u.hash.equals(hash(u.salt, c.param("password")))) {
			throw new Fail(411, "wrong user name or password");
		}
		return u;
	}

	/** A new name turns the caller's anonymous user into a registered one, or makes a new user. */
	private Reply register(Call c) throws Fail {
		String name = c.required("username");
		String password = c.required("password");
		if (byName(name) != null) {
			throw new Fail(413, "user name taken");
		}
		User u;
		try {
			u = current(c);
			if (u.name.length() > 0) {
				u = newUser();
			}
		} catch (Fail anonymousUnknown) {
			u = newUser();
		}
		u.name = name;
		u.email = c.param("email") == null ? "" : c.param("email");
		u.mobile = c.param("mobile") == null ? "" : c.param("mobile");
		setPassword(u, password);
		return reply(u);
	}

	/** Logs in the user bound to the third-party id, making one on its first use. */
	private Reply thirdLogin(Call c) throws Fail {
		String key = c.required("ttype") + ":" + c.required("tid");
		User u = bindings.get(key);
		if (u == null) {
			u = newUser();
			bindings.put(key, u);
		}
		return reply(u);
	}

	private void setPassword(User u, String password) {
		u.salt = randomHex(8);
		u.hash = hash(u.salt, password);
	}

	private String randomHex(int n) {
		byte[] b = new byte[n];
		random.nextBytes(b);
		return hex(b);
	}

	private static String hash(String salt, String password) {
		try {
			MessageDigest md = MessageDigest.getInstance("SHA-256");
			return hex(md.digest((salt + password).getBytes(StandardCharsets.UTF_8)));
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	static String hex(byte[] bytes) {
		StringBuilder sb = new StringBuilder();
		for (byte b : bytes) {
			sb.append(String.format("%02x", b & 0xFF));
		}
		return sb.toString();
	}

	/** The user, and the start-page notice of the catalog as the ad whose url the start page shows. */
	Reply reply(User u) {
		StringBuilder sb = new StringBuilder("<response><user" + GatewayServer.attrs("id", u.id, "name", u.name, "email",
				u.email, "status", u.name.length() > 0 ? "registered" : "anonymous", "token", u.token, "Currency",
				u.currency) + "/>");
		for (Element notice : Shop.children(server.shop.root, "startpage")) {
			sb.append("<ad").append(GatewayServer.attrs("url", notice.getAttribute("notice"))).append("/>");
		}
		return Reply.xml(sb.append("</response>").toString());
	}
}
