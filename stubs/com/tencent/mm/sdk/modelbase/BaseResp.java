/*
 * Stand-in for the WeChat open SDK (com.tencent.mm.sdk), which is not served: the WeChat app is the
 * host that receives the messages. Only the members this app calls are here.
 */
package com.tencent.mm.sdk.modelbase;

/** WeChat's answer to a request. */
public class BaseResp {
    public interface ErrCode {
        int ERR_OK = 0;
        int ERR_USER_CANCEL = -2;
        int ERR_AUTH_DENIED = -4;
    }

    public int errCode;
    public String transaction;
}
