package com.bridefen.server;

import java.io.File;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import com.bridefen.server.GatewayServer.Call;
import com.bridefen.server.GatewayServer.Fail;
import com.bridefen.server.GatewayServer.Reply;

/**
 * The replacement server's shop, from data/catalog.xml: the channel tree (channels), the contents
 * of a channel with their packages, paged (contents), covers (contentCover), comments, paged and
 * newest first (comments), and new ratings with comments (submitcomment), which it keeps.
 */
public class Shop {
	private final File data;
	final Element root;

	Shop(GatewayServer server) {
		data = server.data;
		try {
			root = DocumentBuilderFactory.newInstance().newDocumentBuilder()
					.parse(new File(data, "catalog.xml")).getDocumentElement();
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
		server.on("channels", this::channels);
		server.on("contents", this::contents);
		server.on("contentCover", this::cover);
		server.on("comments", this::comments);
		server.on("submitcomment", c -> {
			String name = server.accounts.current(c).name;
			Element content = content(c.intParam("id", 0));
			String value = c.required("value");
			addComment(content, name, c).setAttribute("value", value);
			return Reply.xml("<R><score" + GatewayServer.attrs("comment", children(content, "comment").size()) + "/></R>");
		});
	}

	/** Appends the call's comment text by name (anonymous without one), stamped now, to owner. */
	static Element addComment(Element owner, String name, Call c) {
		Element comment = owner.getOwnerDocument().createElement("comment");
		comment.setAttribute("name", name.length() > 0 ? name : "匿名");
		comment.setAttribute("time", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()));
		comment.setTextContent(c.param("content") == null ? "" : c.param("content"));
		owner.appendChild(comment);
		return comment;
	}

	static List<Element> children(Element parent, String tag) {
		List<Element> list = new ArrayList<Element>();
		NodeList nodes = parent.getChildNodes();
		for (int i = 0; i < nodes.getLength(); i++) {
			if (nodes.item(i) instanceof Element && ((Element) nodes.item(i)).getTagName().equals(tag)) {
				list.add((Element) nodes.item(i));
			}
		}
		return list;
	}

	/** The element's attributes, except the server's own (password, value). */
	private static String copy(Element e) {
		StringBuilder sb = new StringBuilder();
		NamedNodeMap map = e.getAttributes();
		for (int i = 0; i < map.getLength(); i++) {
			Node a = map.item(i);
			if (!a.getNodeName().equals("password") && !a.getNodeName().equals("value")) {
				sb.append(GatewayServer.attrs(a.getNodeName(), a.getNodeValue()));
			}
		}
		return sb.toString();
	}

	Element channel(Element from, String code) {
		for (Element c : children(from, "channel")) {
			Element found = c.getAttribute("code").equals(code) ? c : channel(c, code);
			if (found != null) {
				return found;
			}
		}
		return null;
	}

	public Element content(int id) throws Fail {
		for (Element c : children(root, "content")) {
			if (c.getAttribute("id").equals(String.valueOf(id))) {
				return c;
			}
		}
		throw new Fail(404, "no content " + id);
	}

	/** The package with this id, of any content. */
	Element pkg(String id) throws Fail {
		for (Element content : children(root, "content")) {
			for (Element p : children(content, "package")) {
				if (p.getAttribute("id").equals(id)) {
					return p;
				}
			}
		}
		throw new Fail(404, "no package " + id);
	}

	private void tree(Element channel, String parent, StringBuilder sb) {
		for (Element c : children(channel, "channel")) {
			sb.append("<channel").append(copy(c)).append(GatewayServer.attrs("parent", parent)).append('>');
			tree(c, c.getAttribute("code"), sb);
			sb.append("</channel>");
		}
	}

	/** The tree under the root code: R / channel(root) / channel / channel. */
	private Reply channels(Call c) throws Fail {
		if (!root.getAttribute("root").equals(c.required("code"))) {
			throw new Fail(404, "no channel " + c.param("code"));
		}
		StringBuilder sb = new StringBuilder("<R><channel" + GatewayServer.attrs("code", root.getAttribute("root"),
				"name", root.getAttribute("name")) + ">");
		tree(root, root.getAttribute("root"), sb);
		return Reply.xml(sb.append("</channel></R>").toString());
	}

	private Reply contents(Call c) throws Fail {
		String code = c.required("code");
		if (channel(root, code) == null) {
			throw new Fail(404, "no channel " + code);
		}
		List<Element> list = new ArrayList<Element>();
		for (Element e : children(root, "content")) {
			if (Arrays.asList(e.getAttribute("channels").split(",")).contains(code)) {
				list.add(e);
			}
		}
		int start = c.intParam("start", 0), size = c.intParam("size", 10);
		StringBuilder sb = new StringBuilder("<R><contents" + GatewayServer.attrs("total", list.size()) + ">");
		for (Element e : list.subList(Math.min(start, list.size()), Math.min(start + size, list.size()))) {
			List<Element> comments = children(e, "comment");
			float sum = 0;
			for (Element r : comments) {
				sum += Float.parseFloat(r.getAttribute("value"));
			}
			String cover = url("?action=contentCover&t=0&id=" + e.getAttribute("id"));
			sb.append("<content").append(copy(e)).append(GatewayServer.attrs("icon", cover, "cover", cover,
					"score", comments.isEmpty() ? 0 : sum / comments.size(), "scoreCount", comments.size(),
					"comment", comments.size())).append('>');
			if ("true".equals(c.param("package"))) {
				for (Element p : children(e, "package")) {
					sb.append("<package").append(copy(p))
							.append(GatewayServer.attrs("url", url("?action=download&id=" + p.getAttribute("id"))))
							.append("/>");
				}
			}
			sb.append("</content>");
		}
		return Reply.xml(sb.append("</contents></R>").toString());
	}

	private static String url(String relative) {
		return URLEncoder.encode(relative, StandardCharsets.UTF_8);
	}

	private Reply cover(Call c) throws Fail {
		File png = new File(data, "covers/" + content(c.intParam("id", 0)).getAttribute("id") + ".png");
		try {
			return new Reply("image/png", Files.readAllBytes(png.toPath()));
		} catch (Exception e) {
			throw new Fail(404, "no cover");
		}
	}

	private Reply comments(Call c) throws Fail {
		return comments(content(c.intParam("id", 0)), c);
	}

	/** The owner's comments, newest first: R / comments(total) / comment(name, time)text. */
	static Reply comments(Element owner, Call c) throws Fail {
		List<Element> list = children(owner, "comment");
		int start = c.intParam("start", 0), size = c.intParam("size", 10);
		StringBuilder sb = new StringBuilder("<R><comments" + GatewayServer.attrs("total", list.size()) + ">");
		for (int i = list.size() - 1 - start; i >= 0 && i > list.size() - 1 - start - size; i--) {
			Element e = list.get(i);
			sb.append("<comment").append(copy(e)).append('>').append(GatewayServer.escape(e.getTextContent()))
					.append("</comment>");
		}
		return Reply.xml(sb.append("</comments></R>").toString());
	}
}
