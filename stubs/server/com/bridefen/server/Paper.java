package com.bridefen.server;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;

import com.bridefen.server.GatewayServer.Action;
import com.bridefen.server.GatewayServer.Call;
import com.bridefen.server.GatewayServer.Fail;
import com.bridefen.server.GatewayServer.Reply;

/**
 * The replacement server's e-paper and ad engine, from data/paper.xml: news lists of a channel,
 * paged (newsList), news search (searchNews), the comments of a news item (comments and
 * submitcomment for news ids; other ids go on to the shop), a news item's article package, a zip
 * with index.html (newsPackage), its picture (newsPicture), the news page of all news items (news),
 * the help page data/help.html (help), the ad screens (adConfig), their files (adFile) and the ad
 * statistics the app uploads for a user (adStats), which it keeps.
 */
public class Paper {
	private final File dir;
	private final Element root;
	/** Uploaded statistics: "userid|time|retry|data" per upload. */
	public final List<String> stats = new ArrayList<String>();

	Paper(GatewayServer server) {
		dir = new File(server.data, "paper");
		try {
			root = DocumentBuilderFactory.newInstance().newDocumentBuilder()
					.parse(new File(server.data, "paper.xml")).getDocumentElement();
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
		server.on("newsList", c -> list(c, c.required("code"), null));
		server.on("searchNews", c -> list(c, null, c.required("keyword")));
		server.on("newsPackage", this::article);
		server.on("news", c -> {
			StringBuilder body = new StringBuilder();
			for (Element n : Shop.children(root, "news")) {
				body.append(item(n, "h2"));
			}
			return new Reply("text/html; charset=utf-8", page(body.toString()));
		});
		server.on("help", c -> file(new File(server.data, "help.html")));
		// The id is ignored, so every news item gets the same picture.
		server.on("newsPicture", c -> file(new File(dir, "news.png")));
		server.on("adFile", c -> file(new File(dir, c.required("name").replaceAll("[^A-Za-z0-9.]", ""))));
		server.on("adConfig", this::adConfig);
		server.on("adStats", c -> {
			stats.add(c.required("userid") + "|" + c.param("time") + "|" + c.param("retry") + "|" + c.param("data"));
			return Reply.xml("<R/>");
		});
		Action[] shop = new Action[2];
		shop[0] = server.on("comments", c -> news(c) == null ? shop[0].handle(c) : Shop.comments(news(c), c));
		shop[1] = server.on("submitcomment", c -> {
			Element news = news(c);
			if (news == null) {
				return shop[1].handle(c);
			}
			Shop.addComment(news, server.accounts.current(c).name, c);
			return Reply.xml("<R/>");
		});
	}

	private Element news(Call c) throws Fail {
		for (Element n : Shop.children(root, "news")) {
			if (n.getAttribute("id").equals(String.valueOf(c.intParam("id", 0)))) {
				return n;
			}
		}
		return null;
	}

	/** R / newsList(total) / news(attrs) / picture(url); by channel code or by keyword. */
	private Reply list(Call c, String code, String keyword) throws Fail {
		List<Element> found = new ArrayList<Element>();
		for (Element n : Shop.children(root, "news")) {
			if (code != null ? Arrays.asList(n.getAttribute("channels").split(",")).contains(code)
					: (n.getAttribute("name") + n.getAttribute("description")).contains(keyword)) {
				found.add(n);
			}
		}
		int start = c.intParam("start", 0), size = c.intParam("size", 10);
		if ("true".equals(c.param("cycle")) && !found.isEmpty()) {
			start %= found.size();
		}
		StringBuilder sb = new StringBuilder("<R><newsList" + GatewayServer.attrs("total", found.size()) + ">");
		for (Element n : found.subList(Math.min(start, found.size()), Math.min(start + size, found.size()))) {
			String id = n.getAttribute("id");
			sb.append("<news").append(GatewayServer.attrs("id", id, "name", n.getAttribute("name"), "shortname",
					n.getAttribute("shortname"), "author", n.getAttribute("author"), "description",
					n.getAttribute("description"), "time", n.getAttribute("time"), "channels",
					n.getAttribute("channels"), "url", "?action=newsPackage&id=" + id)).append('>');
			if ("true".equals(c.param("picture"))) {
				sb.append("<picture").append(GatewayServer.attrs("url", "?action=newsPicture&id=" + id)).append("/>");
			}
			sb.append("</news>");
		}
		return Reply.xml(sb.append("</newsList></R>").toString());
	}

	private Reply article(Call c) throws Fail {
		Element news = news(c);
		if (news == null) {
			throw new Fail(404, "no news " + c.param("id"));
		}
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		try (ZipOutputStream zip = new ZipOutputStream(bytes)) {
			zip.putNextEntry(new ZipEntry("index.html"));
			zip.write(page(item(news, "h1")));
			zip.closeEntry();
		} catch (Exception e) {
			throw new Fail(500, String.valueOf(e));
		}
		return new Reply("application/zip", bytes.toByteArray());
	}

	/** A news item's title as the heading h and its abstract. */
	private static String item(Element news, String h) {
		return "<" + h + ">" + GatewayServer.escape(news.getAttribute("name")) + "</" + h + "><p>"
				+ GatewayServer.escape(news.getAttribute("description")) + "</p>";
	}

	private static byte[] page(String body) {
		return ("<html><head><meta charset=\"utf-8\"></head><body>" + body + "</body></html>").getBytes(StandardCharsets.UTF_8);
	}

	private static Reply file(File f) throws Fail {
		String name = f.getName();
		try {
			return new Reply(name.endsWith(".png") ? "image/png" : name.endsWith(".html") ? "text/html; charset=utf-8"
					: "application/octet-stream", Files.readAllBytes(f.toPath()));
		} catch (Exception e) {
			throw new Fail(404, "no file " + name);
		}
	}

	/** R / config(play, interval, cycle), ads / ad(attrs) / file(orientation, url). */
	private Reply adConfig(Call c) throws Fail {
		for (Element s : Shop.children(root, "adscreen")) {
			if (s.getAttribute("name").equals(c.required("name"))) {
				StringBuilder sb = new StringBuilder("<R><config" + GatewayServer.attrs("play", s.getAttribute("play"),
						"interval", s.getAttribute("interval"), "cycle", s.getAttribute("cycle")) + "/><ads>");
				for (Element ad : Shop.children(s, "ad")) {
					sb.append("<ad").append(GatewayServer.attrs("key", ad.getAttribute("key"), "mime", ad.getAttribute("mime"),
							"redirect", ad.getAttribute("redirect"), "launch", ad.getAttribute("launch"))).append('>');
					for (Element f : Shop.children(ad, "file")) {
						sb.append("<file").append(GatewayServer.attrs("orientation", f.getAttribute("orientation"), "url",
								f.getAttribute("url"))).append("/>");
					}
					sb.append("</ad>");
				}
				return Reply.xml(sb.append("</ads></R>").toString());
			}
		}
		throw new Fail(404, "no ad screen " + c.param("name"));
	}
}
