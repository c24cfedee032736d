/*
 * A read-only holder of the login token, with a getter and no setter.
 */
package com.lorvaria.cleaner.bean;

/** Answer of tool-cleaner-service/api/user/login: the logged-in user's token. */
public class LoginResultBean {

    private String token;

    public String getToken() {
        return token;
    }
}
