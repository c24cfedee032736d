/*
 * Subclass of the push SDK's PushService, passed to its initialize call.
 */
package com.lorvaria.cleaner.push;

import com.igexin.sdk.PushService;

public class GeTuiPushService extends PushService {

}
