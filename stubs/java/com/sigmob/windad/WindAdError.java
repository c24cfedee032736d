/*
 * Stand-in for the Sigmob ad SDK (windad): no registry serves it. A plain filler: loads report success, a shown
 * reward video is a full-screen page with a solid box and the word AD, and it reports play, end and closed with
 * a complete reward. Only the members the code calls, in the SDK's older API forms.
 */
package com.sigmob.windad;

public class WindAdError {
    private final int errorCode;
    private final String message;

    public WindAdError(int errorCode, String message) {
        this.errorCode = errorCode;
        this.message = message;
    }

    public int getErrorCode() {
        return errorCode;
    }

    @Override
    public String toString() {
        return "WindAdError{" + errorCode + ", " + message + "}";
    }
}
