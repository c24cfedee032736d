/*
 * Result codes for PushTagManager.onClientIdReceived; only CLIENT_ID_RECEIVED triggers tag upload.
 */
package com.lorvaria.cleaner.push;

public interface PushConstants {

    interface PushCode {
        int CLIENT_ID_RECEIVED = 1;
    }
}
