/*
 * Persists the account uid and token in preferences with no copy in memory, so every read reflects
 * the last setAccount or clear.
 */
package com.cmcm.cmgame.account;

import com.cmcm.cmgame.utils.PrefsUtil;

/**
 * The SDK account of this device: the uid the game back end handed out (0 while anonymous).
 */
public class UserManager {
    public static final UserManager INSTANCE = new UserManager();
    private static final String KEY_UID = "cmgame_account_uid";

    /**
     * Only a stored positive uid counts; the default 0 means anonymous.
     */
    public boolean isLoggedIn() {
        return getUid() > 0;
    }

    public long getUid() {
        return PrefsUtil.getLong(KEY_UID, 0L);
    }

    /**
     * A null token erases any stored token while the uid is still kept.
     */
    public void setAccount(long uid, String token) {
        PrefsUtil.putLong(KEY_UID, uid);
        GameTokenManager.setToken(token);
    }

    public void clear() {
        PrefsUtil.remove(KEY_UID);
        GameTokenManager.setToken(null);
    }
}
