/*
 * An immutable snapshot of the stored user; only code in the storage package can build one, which
 * ConfigPrefs.getUser does from the saved fields.
 */
package com.fenneLin.storage;

/** The reader's user as ConfigPrefs stores it: a device (IMEI) user until a login marks it logged in. */
public class UserInfo {
	/**
	 * 0 when no user is stored or before AppConfig.init.
	 */
	private final long userId;
	private final String nickName;
	private final String avatar;
	private final String token;
	private final String phone;
	private final boolean login;

	UserInfo(long userId, String nickName, String avatar, String token, String phone, boolean login) {
		this.userId = userId;
		this.nickName = nickName;
		this.avatar = avatar;
		this.token = token;
		this.phone = phone;
		this.login = login;
	}

	public long getUserId() {
		return userId;
	}

	public String getNickName() {
		return nickName;
	}

	public String getToken() {
		return token;
	}

	public boolean isLogin() {
		return login;
	}
}
