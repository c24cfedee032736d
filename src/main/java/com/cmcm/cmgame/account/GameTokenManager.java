/*
 * Keeps the account token in the SDK preferences; reads return "" when nothing is stored.
 */
package com.cmcm.cmgame.account;

import com.cmcm.cmgame.utils.PrefsUtil;

/**
 * The game token of the device account, handed to the page (GameJs.getGameToken).
 */
public class GameTokenManager {
    private static final String KEY_TOKEN = "cmgame_account_token";

    public static String getToken() {
        return PrefsUtil.getString(KEY_TOKEN, "");
    }

    /**
     * Package-private, so UserManager sets it; null deletes the key rather than storing null.
     */
    static void setToken(String token) {
        if (token == null) {
            PrefsUtil.remove(KEY_TOKEN);
        } else {
            PrefsUtil.putString(KEY_TOKEN, token);
        }
    }
}
