/*
 * Stand-in for the WeChat open SDK (com.tencent.mm.sdk), which is not served: the WeChat app is the
 * host that receives the messages. Only the members this app calls are here.
 */
package com.tencent.mm.sdk.openapi;

import android.content.Intent;

import com.tencent.mm.sdk.modelbase.BaseReq;

public interface IWXAPI {
    boolean registerApp(String appId);

    /** Hands WeChat's answer carried by the intent to the handler; false when it carries none. */
    boolean handleIntent(Intent intent, IWXAPIEventHandler handler);

    /** Hands the request to WeChat; false when WeChat isn't installed. */
    boolean sendReq(BaseReq req);
}
