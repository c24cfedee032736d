/*
 * Listener the host supplies; it receives the new account uid when the back end assigns it.
 */
package com.cmcm.cmgame;

/**
 * Host callback for the SDK account: called when the back end hands out the device's account.
 */
public interface UserListener {
    void onAccountChanged(long uid);
}
