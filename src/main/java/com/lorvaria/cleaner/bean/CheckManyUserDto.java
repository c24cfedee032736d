/*
 * Holds the multiple-account answer through getters only. The nested per-account entry is
 * Serializable, but the outer class is not.
 */
package com.lorvaria.cleaner.bean;

import java.io.Serializable;
import java.util.List;

/**
 * Answer of tool-cleaner-service/api/user/checkManyUser: 0 when the WeChat user has at most one account,
 * otherwise the accounts on the user's devices, one of which the user picks.
 */
public class CheckManyUserDto {

    /**
     * An int flag rather than a boolean: 0 is the single-account case, and any other value means
     * there are several accounts.
     */
    private int isManyUser;
    private List<UserMessageDto> userMessageDtos;

    public int getIsManyUser() {
        return isManyUser;
    }

    public List<UserMessageDto> getUserMessageDtos() {
        return userMessageDtos;
    }

    /** One account of the user: the device it belongs to, its coins, and the token that switches to it. */
    public static class UserMessageDto implements Serializable {
        private String changeToken;
        private String deviceName;
        /**
         * A boxed Integer, so an absent coin count stays null; unboxing it without a check throws.
         */
        private Integer coin;

        public String getChangeToken() {
            return changeToken;
        }

        public String getDeviceName() {
            return deviceName;
        }

        public Integer getCoin() {
            return coin;
        }
    }
}
