/*
 * Carries the accounts a WeChat user has across devices, plus nickname and openId, to
 * LoginActivity. LoginActivity lists the accounts and passes the openId with the chosen account's
 * change token to switchUser. The list is kept as given.
 */
package com.lorvaria.cleaner.login;

import com.lorvaria.cleaner.bean.CheckManyUserDto;

import java.util.List;

/** What the login page needs to let a multi-device user pick an account: the accounts, nickname and openId. */
public class SelectDeviceBean {

    private final List<CheckManyUserDto.UserMessageDto> userMessageDtos;
    private final String nickname;
    private final String openId;

    public SelectDeviceBean(List<CheckManyUserDto.UserMessageDto> userMessageDtos, String nickname, String openId) {
        this.userMessageDtos = userMessageDtos;
        this.nickname = nickname;
        this.openId = openId;
    }

    public List<CheckManyUserDto.UserMessageDto> getUserMessageDtos() {
        return userMessageDtos;
    }

    public String getNickname() {
        return nickname;
    }

    public String getOpenId() {
        return openId;
    }
}
