package cn.sharesdk.framework;

import android.content.Context;
import android.content.pm.PackageManager;

import java.util.HashMap;

/**
 * Stand-in for the ShareSDK platform (a third-party sign-in and share service that is not
 * reachable here). No account is signed in until a test's own call offers one with
 * {@link #setAccount}; then authorize()/showUser() complete with that id and name, otherwise they
 * report an error to the listener. share() keeps the params it was given (getLastShare) and hands
 * the listener the outcome: it completes only through a signed-in account or an installed client.
 */
public class Platform {
	public static final int SHARE_IMAGE = 1;
	public static final int SHARE_WEBPAGE = 2;
	private static final int ACTION_AUTHORIZE = 1;
	private static final int ACTION_USER_INFO = 2;
	private static final int ACTION_SHARE = 3;

	private final String name;
	private final String clientPackage;
	private final PlatformDb db = new PlatformDb();
	private PlatformActionListener listener;
	private String[] offeredAccount;
	private ShareParams lastShare;

	protected Platform(String name, String clientPackage) {
		this.name = name;
		this.clientPackage = clientPackage;
	}

	public String getName() {
		return name;
	}

	public PlatformDb getDb() {
		return db;
	}

	public boolean isAuthValid() {
		return db.getUserId() != null;
	}

	public boolean isValid() {
		return isAuthValid();
	}

	/** Whether the platform's own client app is installed on this device. */
	public boolean isClientValid() {
		Context context = ShareSDK.context;
		if (clientPackage == null || context == null) return false;
		try {
			context.getPackageManager().getPackageInfo(clientPackage, 0);
			return true;
		} catch (PackageManager.NameNotFoundException e) {
			return false;
		}
	}

	public void setPlatformActionListener(PlatformActionListener listener) {
		this.listener = listener;
	}

	/** SSO (through the client app) or web sign-in: either way there is no service here. */
	public void SSOSetting(boolean disableSSO) {
	}

	public void authorize() {
		signIn(ACTION_AUTHORIZE);
	}

	public void showUser(String account) {
		signIn(ACTION_USER_INFO);
	}

	public void removeAccount() {
		db.clear();
	}

	public void removeAccount(boolean removeCookie) {
		removeAccount();
	}

	/**
	 * Only keeps the params and calls the listener; ShareSDK's share sends the content to the
	 * platform.
	 */
	public void share(ShareParams params) {
		lastShare = params;
		if (listener == null) return;
		if (isAuthValid() || isClientValid()) {
			listener.onComplete(this, ACTION_SHARE, params.values);
		} else {
			listener.onError(this, ACTION_SHARE, new IllegalStateException(name + ": no signed-in account or client to share through"));
		}
	}

	/** Test hook: the account that the next sign-in on this platform yields (null: none). */
	public void setAccount(String userId, String userName) {
		offeredAccount = userId == null ? null : new String[] { userId, userName };
	}

	/** What the app last asked this platform to share. */
	public ShareParams getLastShare() {
		return lastShare;
	}

	private void signIn(int action) {
		if (offeredAccount == null) {
			if (listener != null) listener.onError(this, action, new IllegalStateException(name + ": no account signed in"));
			return;
		}
		db.set(offeredAccount[0], offeredAccount[1]);
		HashMap<String, Object> res = new HashMap<String, Object>();
		res.put("id", offeredAccount[0]);
		res.put("nickname", offeredAccount[1]);
		if (listener != null) listener.onComplete(this, action, res);
	}

	/** The share content, kept by key (title, text, url, titleUrl, imageUrl, imagePath, shareType). */
	public static class ShareParams {
		final HashMap<String, Object> values = new HashMap<String, Object>();

		public Object get(String key) {
			return values.get(key);
		}

		public void setTitle(String title) {
			values.put("title", title);
		}

		public void setText(String text) {
			values.put("text", text);
		}

		public void setUrl(String url) {
			values.put("url", url);
		}

		public void setTitleUrl(String titleUrl) {
			values.put("titleUrl", titleUrl);
		}

		public void setImageUrl(String imageUrl) {
			values.put("imageUrl", imageUrl);
		}

		public void setImagePath(String imagePath) {
			values.put("imagePath", imagePath);
		}

		public void setShareType(int shareType) {
			values.put("shareType", shareType);
		}
	}
}
