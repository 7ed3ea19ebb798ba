package cn.sharesdk.framework;

/**
 * Stand-in for ShareSDK's per-platform account store: the id and name of the account signed in
 * on a Platform (both null while none is).
 */
public class PlatformDb {
	private String userId;
	private String userName;

	public String getUserId() {
		return userId;
	}

	public String getUserName() {
		return userName;
	}

	void set(String userId, String userName) {
		this.userId = userId;
		this.userName = userName;
	}

	void clear() {
		set(null, null);
	}
}
