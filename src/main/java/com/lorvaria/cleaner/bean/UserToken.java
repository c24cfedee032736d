/*
 * A read-only pair of the token and a distinct id, exposed through getters only.
 */
package com.lorvaria.cleaner.bean;

/** The device's user token (tool-cleaner-service/api/index). */
public class UserToken {
    private String token;
    private String distinctId;

    public String getToken() {
        return token;
    }

    public String getDistinctId() {
        return distinctId;
    }
}
