// Stand-in for the Getui push SDK's PushService (com.igexin.sdk; not served by Maven Central): the app subclasses
// it and declares it in the manifest; the stand-in's work is done by PushManager.
package com.igexin.sdk;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class PushService extends Service {

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
