package com.bridefen.server;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import org.w3c.dom.Element;

import com.bridefen.server.Accounts.User;
import com.bridefen.server.GatewayServer.Call;
import com.bridefen.server.GatewayServer.Fail;
import com.bridefen.server.GatewayServer.Reply;

/**
 * The replacement server's packages and payments. A package (catalog.xml) downloads as a zip of its
 * book folder, built when asked, for a user entitled to it: free packages for anyone, password
 * packages once the user sent the right password, paid packages once paid with the user's virtual
 * currency (Accounts.User.currency). Alipay payments are never confirmed here (no Alipay), so a
 * reported Alipay receipt leaves the content unpaid. Channels with a fee are subscribed the same
 * way; a subscribed channel entitles the paid packages of the contents it lists. Statuses: 402
 * must buy (pay list as body), 405 password needed or wrong, 411 no user.
 */
public class Downloads {
	private final GatewayServer server;
	private final File books;
	/** user id to the package ids and channel codes the user may have */
	private final Map<String, Set<String>> owned = new HashMap<String, Set<String>>();
	private final Map<String, Integer> downloads = new HashMap<String, Integer>();
	private int orders;

	Downloads(GatewayServer server) {
		this.server = server;
		books = new File(server.data, server.shop.root.getAttribute("books"));
		server.on("download", this::download);
		server.on("secureKey", c -> {
			Element p = entitled(c, pkg(c));
			return Reply.xml(encrypt(p.getAttribute("key"), server.accounts.current(c).id));
		});
		server.on("vcPay", c -> {
			Element p = pkg(c);
			signed(c, p.getAttribute("id"));
			return vcPay(c, p.getAttribute("id"), p.getAttribute("fee"), "Success");
		});
		server.on("alipayPurchase", c -> order(c, pkg(c), "id"));
		server.on("channelSubscription", this::channelSubscription);
		server.on("channelSubscriptionByOrder", c -> order(c, channel(c), "code"));
		server.on("downloadReport", c -> {
			downloads.merge(pkg(c).getAttribute("id"), 1, Integer::sum);
			return Reply.xml("<response/>");
		});
	}

	/** Probe or file (no ordermethod), password (ordermethod=key) or a paid order's report. */
	private Reply download(Call c) throws Fail {
		Element p = pkg(c);
		String method = c.param("ordermethod");
		if ("key".equals(method)) {
			if (p.getAttribute("password").length() == 0 || !p.getAttribute("password").equals(c.param("fee"))) {
				// 405, not 422/423: com.sun.net.httpserver sends no reason phrase for those
				throw new Fail(405, "wrong password");
			}
			own(server.accounts.current(c).id, p.getAttribute("id"));
			return Reply.xml("<response/>");
		}
		if (method != null) {
			signed(c, p.getAttribute("id"));
		}
		entitled(c, p);
		return method != null ? Reply.xml("<response/>") : zip(c, new File(books, p.getAttribute("book")));
	}

	/** 200 (the subscription) if subscribed, a vcpay order, an unconfirmed report (402), or 402 with the pay list. */
	private Reply channelSubscription(Call c) throws Fail {
		Element ch = channel(c);
		String code = ch.getAttribute("code");
		if ("vcpay".equals(c.param("ordermethod"))) {
			signed(c, code);
			return vcPay(c, code, ch.getAttribute("fee"), "success");
		}
		if (c.param("ordermethod") != null) {
			signed(c, code);
		}
		if (!isOwned(c, code)) {
			throw new Fail(402, payList(ch.getAttribute("fee"), code, "monthly", "year"));
		}
		return Reply.xml("<R><user" + GatewayServer.attrs("fee", ch.getAttribute("fee"), "type", "monthly") + "/></R>");
	}

	/** Pays id's price with the user's virtual currency: Success/success, or Failure with the reason. */
	private Reply vcPay(Call c, String id, String price, String success) throws Fail {
		User u = server.accounts.current(c);
		float fee = Float.parseFloat(price);
		String result = success, description = "ok";
		if (u.currency < fee) {
			result = "Failure";
			description = "余额不足";
		} else {
			u.currency -= fee;
			own(u.id, id);
		}
		return Reply.xml("<R><pay" + GatewayServer.attrs("result", result, "description", description) + "/></R>");
	}

	/** An Alipay order string for the package or channel (its id in idAttr); the order stays unpaid. */
	private Reply order(Call c, Element item, String idAttr) throws Fail {
		// Nothing here ever confirms an Alipay order, unlike a real payment gateway. The item is
		// never added to owned, so later calls for it still get 402.
		String id = item.getAttribute(idAttr), price = item.getAttribute("fee");
		signed(c, id);
		String no = id + "-" + server.accounts.current(c).id + "-" + (++orders);
		return new Reply("text/plain; charset=utf-8", ("out_trade_no=\"" + no + "\"&subject=\"" + id
				+ "\"&total_fee=\"" + price + "\"").getBytes(StandardCharsets.UTF_8));
	}

	private Element pkg(Call c) throws Fail {
		return server.shop.pkg(c.required("id"));
	}

	private Element channel(Call c) throws Fail {
		String code = c.required("code");
		Element ch = server.shop.channel(server.shop.root, code);
		if (ch == null || ch.getAttribute("fee").length() == 0) {
			throw new Fail(404, "no subscription for " + code);
		}
		return ch;
	}

	/**
	 * The package if the user may have it (a paid one also through a subscribed channel of its
	 * content); else 405 (password) or 402 with the pay list.
	 */
	private Element entitled(Call c, Element p) throws Fail {
		String fee = p.getAttribute("fee");
		boolean free = Float.parseFloat(fee) <= 0 && p.getAttribute("password").length() == 0;
		if (!free && !isOwned(c, p.getAttribute("id"))) {
			if (p.getAttribute("password").length() > 0) {
				throw new Fail(405, "password needed");
			}
			if (!isOwned(c, ((Element) p.getParentNode()).getAttribute("channels").split(","))) {
				throw new Fail(402, payList(fee, p.getAttribute("id"), "onetime"));
			}
		}
		return p;
	}

	/** Whether the user owns one of the package ids or channel codes. */
	private boolean isOwned(Call c, String... ids) throws Fail {
		Set<String> set = owned.get(server.accounts.current(c).id);
		return set != null && Arrays.stream(ids).anyMatch(set::contains);
	}

	private void own(String user, String id) {
		owned.computeIfAbsent(user, k -> new HashSet<String>()).add(id);
	}

	/** The pay list: each period type by virtual currency, Alipay and UnionPay. */
	private static String payList(String fee, String id, String... types) {
		StringBuilder sb = new StringBuilder("<R>");
		for (String type : types) {
			// Only vcpay makes an item owned here; no action completes the ali or cup entries
			// offered in this list.
			for (String method : new String[] { "vcpay", "ali", "cup" }) {
				sb.append("<purchase").append(GatewayServer.attrs("method", method, "fee", fee, "type", type, "id", id))
						.append("><pay").append(GatewayServer.attrs("no", id + type, "unit", 1, "fee", fee))
						.append("/><message>").append(method).append(' ').append(type).append(' ').append(fee)
						.append("</message></purchase>");
			}
		}
		return sb.append("</R>").toString();
	}

	/** The ordertoken is md5(userId:id:fee), as the app signs it; 403 if it differs. */
	private void signed(Call c, String id) throws Fail {
		String text = server.accounts.current(c).id + ":" + id + ":" + c.required("fee");
		try {
			String sign = Accounts.hex(MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8)));
			if (!sign.equals(c.param("ordertoken"))) {
				throw new Fail(403, "bad ordertoken");
			}
		} catch (java.security.NoSuchAlgorithmException e) {
			throw new IllegalStateException(e);
		}
	}

	/** Hex of AES(key = userId repeated to 16 characters). */
	private static String encrypt(String text, String userId) {
		String key = userId;
		while (key.length() < 16) {
			key += key;
		}
		try {
			Cipher cipher = Cipher.getInstance("AES");
			cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key.substring(0, 16).getBytes(StandardCharsets.UTF_8), "AES"));
			return Accounts.hex(cipher.doFinal(text.getBytes(StandardCharsets.UTF_8)));
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	/** The book folder as a zip, content.opf at its root; a Range "bytes=N-" gets the rest (206). */
	private static Reply zip(Call c, File dir) throws Fail {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		try (ZipOutputStream zip = new ZipOutputStream(bytes)) {
			add(zip, dir, "");
		} catch (IOException e) {
			throw new Fail(404, "no package file");
		}
		byte[] all = bytes.toByteArray();
		String range = c.header("Range");
		if (range == null || !range.startsWith("bytes=")) {
			return new Reply("application/zip", all);
		}
		int from = Integer.parseInt(range.substring(6, range.indexOf('-')));
		c.exchange.getResponseHeaders().set("Content-Range", "bytes " + from + "-" + (all.length - 1) + "/" + all.length);
		Reply rest = new Reply("application/zip", Arrays.copyOfRange(all, from, all.length));
		rest.status = 206;
		return rest;
	}

	private static void add(ZipOutputStream zip, File dir, String prefix) throws IOException {
		File[] files = dir.listFiles();
		if (files == null) {
			throw new IOException("no folder " + dir);
		}
		Arrays.sort(files);
		for (File f : files) {
			if (f.isDirectory()) {
				add(zip, f, prefix + f.getName() + "/");
			} else {
				zip.putNextEntry(new ZipEntry(prefix + f.getName()));
				zip.write(Files.readAllBytes(f.toPath()));
				zip.closeEntry();
			}
		}
	}
}
