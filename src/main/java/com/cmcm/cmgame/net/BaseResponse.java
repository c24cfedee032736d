/*
 * Gson-mapped response envelope with code, msg and data, where success means code 0.
 */
package com.cmcm.cmgame.net;

import com.google.gson.annotations.SerializedName;

public class BaseResponse<T> {
    @SerializedName("code")
    private int code = -1;

    @SerializedName("msg")
    private String message = null;

    @SerializedName("data")
    private T data;

    public boolean isSuccess() {
        return code == 0;
    }

    public T getData() {
        return data;
    }
}
