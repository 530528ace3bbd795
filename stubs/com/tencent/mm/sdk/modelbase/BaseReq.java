/*
 * Stand-in for the WeChat open SDK (com.tencent.mm.sdk), which is not served: the WeChat app is the
 * host that receives the messages. Only the members this app calls are here.
 */
package com.tencent.mm.sdk.modelbase;

/** A request the app sends to WeChat. */
public abstract class BaseReq {
    public String transaction;
}
