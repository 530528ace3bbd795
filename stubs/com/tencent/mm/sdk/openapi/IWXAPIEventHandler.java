/*
 * Stand-in for the WeChat open SDK (com.tencent.mm.sdk), which is not served: the WeChat app is the
 * host that receives the messages. Only the members this app calls are here.
 */
package com.tencent.mm.sdk.openapi;

import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;

public interface IWXAPIEventHandler {
    void onReq(BaseReq req);

    void onResp(BaseResp resp);
}
