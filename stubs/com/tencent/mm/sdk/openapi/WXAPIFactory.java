/*
 * Stand-in for the WeChat open SDK (com.tencent.mm.sdk), which is not served: the WeChat app is the
 * host that receives the messages. Only the members this app calls are here.
 */
package com.tencent.mm.sdk.openapi;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;

import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelmsg.WXFileObject;
import com.tencent.mm.sdk.modelmsg.WXImageObject;
import com.tencent.mm.sdk.modelmsg.WXWebpageObject;

public class WXAPIFactory {
    public static final String WECHAT_PACKAGE = "com.tencent.mm";
    public static final String ACTION_SEND = "com.tencent.mm.sdk.SEND_MESSAGE";
    /** Extras of the intent WeChat answers with. */
    public static final String EXTRA_ERR_CODE = "_wxapi_baseresp_errcode";
    public static final String EXTRA_TRANSACTION = "_wxapi_baseresp_transaction";

    /**
     * checkSignature is ignored. WeChat's own SDK can verify the installed WeChat app's signature
     * before talking to it, and this stub never does.
     */
    public static IWXAPI createWXAPI(final Context context, String appId, boolean checkSignature) {
        return new IWXAPI() {
            private String registeredAppId = appId;

            @Override
            public boolean registerApp(String id) {
                registeredAppId = id;
                return isWeChatInstalled(context);
            }

            @Override
            public boolean handleIntent(Intent intent, IWXAPIEventHandler handler) {
                if (intent == null || !intent.hasExtra(EXTRA_ERR_CODE)) {
                    return false;
                }
                // This is always a plain BaseResp and never a call to onReq, where the SDK builds
                // the answer's own response subclass.
                BaseResp resp = new BaseResp();
                resp.errCode = intent.getIntExtra(EXTRA_ERR_CODE, 0);
                resp.transaction = intent.getStringExtra(EXTRA_TRANSACTION);
                handler.onResp(resp);
                return true;
            }

            @Override
            public boolean sendReq(BaseReq req) {
                // Any request other than a message send gives false here. The message's fields are
                // not checked first, as the SDK's checkArgs does.
                if (!isWeChatInstalled(context) || !(req instanceof SendMessageToWX.Req)) {
                    return false;
                }
                SendMessageToWX.Req send = (SendMessageToWX.Req) req;
                Intent intent = new Intent(ACTION_SEND).setPackage(WECHAT_PACKAGE)
                        .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                        .putExtra("appId", registeredAppId)
                        .putExtra("transaction", send.transaction)
                        .putExtra("scene", send.scene)
                        .putExtra("title", send.message.title)
                        .putExtra("thumbData", send.message.thumbData);
                if (send.message.mediaObject instanceof WXFileObject) {
                    WXFileObject file = (WXFileObject) send.message.mediaObject;
                    intent.putExtra("type", "file").putExtra("filePath", file.filePath).putExtra("fileData", file.fileData);
                } else if (send.message.mediaObject instanceof WXImageObject) {
                    intent.putExtra("type", "image").putExtra("imagePath", ((WXImageObject) send.message.mediaObject).imagePath);
                } else if (send.message.mediaObject instanceof WXWebpageObject) {
                    intent.putExtra("type", "webpage").putExtra("webpageUrl", ((WXWebpageObject) send.message.mediaObject).webpageUrl);
                }
                context.startActivity(intent);
                return true;
            }
        };
    }

    static boolean isWeChatInstalled(Context context) {
        try {
            context.getPackageManager().getPackageInfo(WECHAT_PACKAGE, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }
}
