/*
 * A read-only holder of the profile answer, with getters only and no logic.
 */
package com.lorvaria.cleaner.bean;

/**
 * The user's info from tool-cleaner-service/api/my/info: coins, today's coins, cash (remian, in yuan),
 * nickname, avatar URL and whether the token belongs to a logged-in user.
 */
public class UserInfoBean {

    private boolean login;
    /**
     * The counts are boxed Integers and the cash is a String, so each can be null where an int
     * could not, and the cash needs parsing before any arithmetic.
     */
    private Integer coin;
    private Integer todayCoin;
    private String remian;
    private String nickName;
    private String avatarUrl;

    public boolean isLogin() {
        return login;
    }

    public Integer getCoin() {
        return coin;
    }

    public Integer getTodayCoin() {
        return todayCoin;
    }

    public String getRemian() {
        return remian;
    }

    public String getNickName() {
        return nickName;
    }

    public String getAvatarUrl() {
        return avatarUrl;
    }
}
