/*
 * Stand-in for the GDT (Tencent ads) SDK, com.qq.e: no registry serves it. A plain filler: loads report success,
 * a shown reward video is a full-screen page with a solid box and the word AD, and it reports shown, reward and
 * closed. Only the members the code calls, in the SDK's older API forms.
 */
package com.qq.e.comm.util;

public class AdError {
    private final int errorCode;
    private final String errorMsg;

    public AdError(int errorCode, String errorMsg) {
        this.errorCode = errorCode;
        this.errorMsg = errorMsg;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public String getErrorMsg() {
        return errorMsg;
    }
}
