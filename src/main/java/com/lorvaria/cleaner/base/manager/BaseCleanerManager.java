/*
 * Fans one message out to every registered handler. addHandler keeps each handler only once, and
 * notifyHandlers gives each handler a fresh copy aimed at it, so no two handlers share one
 * Message.
 */
package com.lorvaria.cleaner.base.manager;

import android.os.Handler;
import android.os.Message;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Keeps the handlers that listen to a cleaner. Messages are sent from the cleaner's own thread,
 * each registered handler gets its own copy.
 */
public class BaseCleanerManager {

    /**
     * A copy-on-write list, so a handler can be added or removed while notifyHandlers is
     * iterating; the loop runs over a snapshot.
     */
    private final List<Handler> handlers = new CopyOnWriteArrayList<>();

    public void addHandler(Handler handler) {
        if (handler != null && !handlers.contains(handler)) {
            handlers.add(handler);
        }
    }

    public void removeHandler(Handler handler) {
        handlers.remove(handler);
    }

    protected void notifyHandlers(Message message) {
        for (Handler handler : handlers) {
            Message copy = Message.obtain(message);
            copy.setTarget(handler);
            handler.sendMessage(copy);
        }
    }
}
