/*
 * Adds nothing to BaseNetModel; request managers get the same context and queue.
 */
package com.lorvaria.cleaner.net;

import android.content.Context;

/** Another name of BaseNetModel, for the request managers. */
public class BaseRequestManager extends BaseNetModel {
    public BaseRequestManager(Context context) {
        super(context);
    }
}
