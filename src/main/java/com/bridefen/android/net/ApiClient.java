/*
 * Builds and sends synchronous POST requests to the gateway address, which is read once from
 * resources. Each public call turns its arguments into name/value body parameters through params.
 * It sends them through send, which adds the shared headers from HttpHeaders, and parses the reply
 * string into a model. Replies that carry a user go through user, which also stores the user id in
 * HttpHeaders, so later requests are sent as that user. The calls block, so they belong on a
 * background thread.
 */
package com.bridefen.android.net;

import android.content.Context;

import com.bridefen.android.exception.CodedException;
import com.bridefen.android.exception.HttpException2;
import com.bridefen.android.exception.WrappedException;
import com.bridefen.android.http.HttpHeaders;
import com.bridefen.android.models.AdScreen;
import com.bridefen.android.models.CommentList;
import com.bridefen.android.models.NewsContentList;
import com.bridefen.android.models.UserInfo;

import org.xutils.ex.HttpException;
import org.xutils.http.HttpMethod;
import org.xutils.http.RequestParams;
import org.xutils.x;

import java.io.File;

/**
 * 同步请求网关（在后台线程调用）。动作名与 net/request 的执行器相同。
 * 网络错误抛 HttpException2，HTTP 错误状态抛 CodedException（错误码即状态码），解析错误抛 WrappedException。
 */
public class ApiClient {
	private static ApiClient instance;
	private final String prefix;

	private ApiClient(Context context) {
		prefix = HttpHeaders.getHttpPrefix(context);
	}

	/**
	 * Synchronized so that threads share one instance; only the first caller's context is used to
	 * read the prefix.
	 */
	public static synchronized ApiClient getInstance(Context context) {
		if (instance == null) {
			instance = new ApiClient(context);
		}
		return instance;
	}

	private RequestParams params(String action, String... pairs) {
		RequestParams params = new RequestParams(prefix);
		params.addBodyParameter("action", action);
		// Pairs alternate name and value, and a trailing unpaired name is dropped, e.g. (a, 1, b)
		// sends only a=1.
		for (int i = 0; i + 1 < pairs.length; i += 2) {
			params.addBodyParameter(pairs[i], pairs[i + 1]);
		}
		return params;
	}

	private <T> T send(RequestParams params, Class<T> type) throws CodedException {
		// Headers are added at send time, so they reflect the current HttpHeaders values,
		// including the latest user id.
		HttpHeaders.logParams(params);
		try {
			return x.http().requestSync(HttpMethod.POST, params, type);
		} catch (HttpException e) {
			// Caught before the general Throwable, so HTTP status errors keep their status code as
			// the error code.
			throw new CodedException(e.getMessage(), e, e.getCode());
		} catch (Throwable e) {
			throw new HttpException2(new Exception(e));
		}
	}

	private String post(String action, String... pairs) throws CodedException {
		return send(params(action, pairs), String.class);
	}

	private UserInfo user(String xml) throws WrappedException {
		UserInfo user = new UserInfo(xml);
		// Switching the header user here makes every later request run as the user just returned.
		HttpHeaders.userId = user.getUserId();
		return user;
	}

	/** 新设备取得一个匿名用户 */
	public UserInfo requestUser() throws CodedException {
		return user(post("preregister"));
	}

	/** 取当前用户（按请求头中的用户） */
	public UserInfo getUserInfo() throws CodedException {
		// Sends no credentials; the server identifies the user from the user header.
		return user(post("login"));
	}

	public UserInfo login(String account, String password) throws CodedException {
		return user(post("login", "username", account, "password", password));
	}

	public void register(String name, String password, String email) throws CodedException {
		post("register", "username", name, "password", password, "email", email);
	}

	public CommentList getComments(int newsId, int start, int count) throws CodedException {
		return new CommentList(post("comments", "id", String.valueOf(newsId), "start", String.valueOf(start),
				"size", String.valueOf(count)));
	}

	public void publishComment(int newsId, int value, String text) throws CodedException {
		post("submitcomment", "id", String.valueOf(newsId), "value", String.valueOf(value), "content", text);
	}

	public NewsContentList getNewsList(String code, int start, int size, boolean cycle, boolean picture)
			throws CodedException {
		// adapt is always false here, whereas searchNews lets the caller choose it.
		return new NewsContentList(post("newsList", "code", code, "start", String.valueOf(start),
				"size", String.valueOf(size), "cycle", String.valueOf(cycle), "picture", String.valueOf(picture),
				"adapt", "false"));
	}

	public NewsContentList searchNews(String paperId, String keyword, int start, int size, boolean cycle,
			boolean picture, boolean adapt) throws CodedException {
		return new NewsContentList(post("searchNews", "code", paperId, "keyword", keyword,
				"start", String.valueOf(start), "size", String.valueOf(size), "cycle", String.valueOf(cycle),
				"picture", String.valueOf(picture), "adapt", String.valueOf(adapt)));
	}

	/** 广告配置 */
	public AdScreen fetchAdConfig(String name, boolean force) throws CodedException {
		return new AdScreen(post("adConfig", "name", name, "force", String.valueOf(force)));
	}

	/** 上报广告统计，lines 为统计记录 */
	public void uploadAdStats(Context context, String userId, long time, int retry, String lines)
			throws CodedException {
		post("adStats", "userid", userId, "time", String.valueOf(time), "retry", String.valueOf(retry),
				"data", lines);
	}

	/** 下载文件到 destPath；相对地址接在网关地址后 */
	public void download(Context context, String url, String destPath) throws CodedException {
		// An address starting with http is used as is. Any other address is appended to the
		// gateway prefix, e.g. ?action=x becomes the prefix followed by ?action=x.
		RequestParams params = new RequestParams(url.startsWith("http") ? url : prefix + url);
		params.setSaveFilePath(destPath);
		// With auto-rename off, the file lands exactly at destPath.
		params.setAutoRename(false);
		// Downloads also go through send, so they use POST and carry the same headers.
		send(params, File.class);
	}
}
