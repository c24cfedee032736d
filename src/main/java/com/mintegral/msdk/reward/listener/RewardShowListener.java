/*
 * Callbacks reporting that showing started, closed, or failed with a message.
 */
package com.mintegral.msdk.reward.listener;

public interface RewardShowListener {
    void onShowError(String errorMessage);

    void onShowStart();

    void onShowClose();
}
