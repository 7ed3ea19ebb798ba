/*
 * Runs the account requests against the replacement server through ServerSession's run, which
 * waits until each executor's listener answers. Passwords are sent already hashed with
 * StringUtil.encrypt, and every registration uses a fresh name. Besides the replies, the tests
 * check the client state a request leaves behind: HttpHeaders.userId, and SessionManager's current
 * and stored user. The last test clears that state and restarts the app to show it is rebuilt from
 * what the session stored.
 */
package com.bridefen.android.net.request;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import com.bridefen.android.SessionManager;
import com.bridefen.android.http.HttpHeaders;
import com.bridefen.android.models.UserInfo;
import com.bridefen.android.util.StringUtil;

import org.junit.Test;

public class AccountRequestsTest extends ServerSession {
	private static int names;

	/**
	 * A nanoTime part and a counter, e.g. "reader4213x0": the counter keeps names distinct within
	 * a run and the nanoTime part varies them between runs.
	 */
	private static String newName() {
		return "reader" + System.nanoTime() % 100000 + "x" + names++;
	}

	private UserInfo preregister() throws Exception {
		return (UserInfo) run(l -> new PreRegisterExe(app, l)).result;
	}

	private Outcome register(String name, String password) throws Exception {
		return run(l -> new RegisterExe(app, name, StringUtil.encrypt(password), "a@b.cn", "13800000000", l));
	}

	private Outcome login(String name, String password) throws Exception {
		return run(l -> new LoginExecutor(app, name, StringUtil.encrypt(password), l));
	}

	@Test
	public void preregisterGivesTheDeviceAnAnonymousSessionUser() throws Exception {
		// The anonymous user has an id, a token and an empty login name, and becomes both the
		// header's user id and the session's current user.
		UserInfo user = preregister();

		assertNotNull(user.getUserId());
		assertNotNull(user.getToken());
		assertEquals("", user.getLoginName());
		assertEquals(user.getUserId(), HttpHeaders.userId);
		assertEquals(user, SessionManager.getInstance().currentUser);
	}

	@Test
	public void aRegisteredUserLogsInWithTheSamePassword() throws Exception {
		preregister();
		String name = newName();
		assertNull(register(name, "secret1").error);

		UserInfo user = (UserInfo) login(name, "secret1").result;

		assertEquals(name, user.getLoginName());
		// The stored user keeps the hashed password, not the plain one.
		assertEquals(StringUtil.encrypt("secret1"), SessionManager.getInstance().loadUser(app).getPassword());
	}

	@Test
	public void aWrongPasswordOrATakenNameIsRefused() throws Exception {
		String name = newName();
		register(name, "secret1");

		// A wrong password gives 411. Registering a taken name gives 413, with its message carried
		// in the error's url field.
		assertEquals(411, login(name, "secret2").error.getId());
		Outcome again = register(name, "other1");
		assertEquals(413, again.error.getId());
		assertEquals("user name taken", again.error.getUrl());
	}

	@Test
	public void switchIdMovesTheSessionToAnotherAccount() throws Exception {
		String first = newName(), second = newName();
		register(first, "secret1");
		// Captured right after the first registration, because the second registration moves the
		// session to the second user.
		String firstId = HttpHeaders.userId;
		register(second, "secret2");

		Outcome bad = run(l -> new SwitchUserExe(app, first, StringUtil.encrypt("secret2"), l));
		// A wrong password for the target account gives 411. The right one returns that account
		// and sets the header's user id back to it.
		UserInfo user = (UserInfo) run(l -> new SwitchUserExe(app, first, StringUtil.encrypt("secret1"), l)).result;

		assertEquals(411, bad.error.getId());
		assertEquals(first, user.getLoginName());
		assertEquals(firstId, HttpHeaders.userId);
	}

	@Test
	public void aThirdPartyLoginCanThenBindAnotherPlatform() throws Exception {
		UserInfo qq = (UserInfo) run(l -> new ThirdLoginExe(app, "qq-" + newName(), "QQ", "小明", l)).result;
		String id = HttpHeaders.userId;
		assertEquals("QQ", qq.getThirdPlatform());
		assertEquals("小明", SessionManager.getInstance().loadUser(app).getThirdUserName());

		String wx = "wx-" + newName();
		// The WEIXIN account is bound to the session that the QQ login made, so logging in with it
		// returns the same user id and the same token.
		assertNull(run(l -> new ThirdBindExe(app, wx, "小明", "WEIXIN", l)).error);
		UserInfo again = (UserInfo) run(l -> new ThirdLoginExe(app, wx, "WEIXIN", "小明", l)).result;

		assertEquals(id, HttpHeaders.userId);
		assertEquals(qq.getToken(), again.getToken());
	}

	@Test
	public void setPasswordReplacesThePasswordForTheNextLogin() throws Exception {
		String name = newName();
		register(name, "secret1");

		// The old hash comes first and the new one second: a wrong old password gives 405. After
		// the change, the old password logs in with 411 and the new one succeeds.
		assertEquals(405, run(l -> new ModifyPasswordExecutor(app, StringUtil.encrypt("wrong1"),
				StringUtil.encrypt("secret2"), l)).error.getId());
		assertNull(run(l -> new ModifyPasswordExecutor(app, StringUtil.encrypt("secret1"),
				StringUtil.encrypt("secret2"), l)).error);

		assertEquals(411, login(name, "secret1").error.getId());
		assertEquals(name, ((UserInfo) login(name, "secret2").result).getLoginName());
	}

	@Test
	public void theNextStartLogsInAgainFromWhatTheSessionStored() throws Exception {
		UserInfo anonymous = preregister();
		// Clearing the current user and the header's id before startApp makes the start behave
		// like a new process. The stored user still holds the token, and PreLoginExe returns the
		// same user id.
		SessionManager.getInstance().currentUser = null;
		HttpHeaders.userId = null;
		startApp();

		UserInfo stored = SessionManager.getInstance().loadUser(app);
		assertEquals(anonymous.getToken(), stored.getToken());
		UserInfo again = (UserInfo) run(l -> new PreLoginExe(app, l)).result;
		assertEquals(anonymous.getUserId(), again.getUserId());
	}
}
