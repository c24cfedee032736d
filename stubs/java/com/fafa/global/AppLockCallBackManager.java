// Stand-in for the app-lock module com.fafa.* (an outside module that no registry serves): a small
// working replacement. Handlers registered under a key get MSG_APP_LIST_CHANGED when the lock list changes.
package com.fafa.global;

import android.os.Handler;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class AppLockCallBackManager {
    public static final int MSG_APP_LIST_CHANGED = 10001;

    private static final AppLockCallBackManager INSTANCE = new AppLockCallBackManager();

    private final Map<Integer, List<Handler>> handlers = new LinkedHashMap<>();

    public static AppLockCallBackManager getInstance() {
        return INSTANCE;
    }

    public synchronized void registerHandler(int key, Handler handler) {
        List<Handler> list = handlers.get(key);
        if (list == null) {
            list = new ArrayList<>();
            handlers.put(key, list);
        }
        if (!list.contains(handler)) {
            list.add(handler);
        }
    }

    public synchronized void unregisterHandler(int key, Handler handler) {
        List<Handler> list = handlers.get(key);
        if (list != null) {
            list.remove(handler);
        }
    }

    public synchronized void post(int what) {
        for (List<Handler> list : handlers.values()) {
            for (Handler handler : list) {
                handler.sendEmptyMessage(what);
            }
        }
    }
}
