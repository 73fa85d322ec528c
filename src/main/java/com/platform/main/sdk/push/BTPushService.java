/*
 * Subclasses PushService without adding anything, so the library service runs unchanged.
 */
package com.platform.main.sdk.push;

import com.platform.push.PushService;

public class BTPushService extends PushService {

}
