// Stand-in for WeChat sign-in (the WeChat app's authorisation and the WeChat OAuth service that turns its code
// into the user's openid, unionid, avatar and nickname): neither exists on this machine. It hands an identity
// to the login page only when a test or the launch class has provided one; otherwise sign-in fails.
package com.lorvaria.cleaner.login;

import android.os.Handler;
import android.os.Looper;

public class WechatSignIn {

    public interface Callback {
        void onSignedIn(String openId, String unionId, String headImgUrl, String nickname);

        void onFailed();
    }

    private static String[] identity;

    /** Called by a test or the launch class: the identity the next sign-ins hand back. */
    public static synchronized void provideTestIdentity(String openId, String unionId, String headImgUrl, String nickname) {
        identity = new String[]{openId, unionId, headImgUrl, nickname};
    }

    public static synchronized void clearTestIdentity() {
        identity = null;
    }

    /** Asks WeChat for the user's identity; the answer arrives on the main thread. */
    public static void authorize(final Callback callback) {
        final String[] id;
        synchronized (WechatSignIn.class) {
            id = identity;
        }
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (id == null) {
                    callback.onFailed();
                } else {
                    callback.onSignedIn(id[0], id[1], id[2], id[3]);
                }
            }
        });
    }
}
