package com.bridefen.server;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;

import org.w3c.dom.Element;

import com.bridefen.server.GatewayServer.Call;
import com.bridefen.server.GatewayServer.Fail;
import com.bridefen.server.GatewayServer.Reply;

/**
 * The replacement server's online reading (part of the replacement server, test source root):
 * onlineDmm (a package's online-reading descriptor), onlineDmmOpf (its content.opf, sent as a
 * file named content.opf.kxg) and onlineDmmResource (one file of the book: a page layout or a
 * resource). Every free package of the catalog reads as the one book the server has, the bundled
 * book src/main/assets/default (read from there); a paid or password package is not served (402).
 */
public class Online {
	private final Shop shop;
	private final File book;

	Online(GatewayServer server) {
		shop = server.shop;
		book = new File(server.data, "../../../src/main/assets/default");
		server.on("onlineDmm", c -> {
			freePackage(c);
			return Reply.xml("<R><online" + GatewayServer.attrs("type", 0, "opf", "content.opf") + "/></R>");
		});
		server.on("onlineDmmOpf", c -> {
			freePackage(c);
			c.exchange.getResponseHeaders().set("Content-Disposition", "attachment; filename=\"content.opf.kxg\"");
			return file("content.opf");
		});
		server.on("onlineDmmResource", c -> {
			freePackage(c);
			return file(c.required("name"));
		});
	}

	/** the package the call names, when it can be read online */
	private void freePackage(Call c) throws Fail {
		Element p = shop.pkg(c.required("id"));
		if (Double.parseDouble(p.getAttribute("fee")) > 0 || p.hasAttribute("password"))
			throw new Fail(402, "package " + p.getAttribute("id") + " is not free");
	}

	private Reply file(String name) throws Fail {
		// Every free package reads as the same bundled book; the package id is checked for price
		// only.
		File f = new File(book, name);
		if (name.contains("..") || !f.isFile())
			throw new Fail(404, "no file " + name);
		try {
			return new Reply("application/octet-stream", Files.readAllBytes(f.toPath()));
		} catch (IOException e) {
			throw new Fail(500, e.toString());
		}
	}
}
