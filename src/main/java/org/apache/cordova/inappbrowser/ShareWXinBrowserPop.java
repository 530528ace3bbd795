/*
 * Shows a bottom popup sheet with a share action, and on tap logs the share to a statistics
 * endpoint and sends either a webpage link or a file to the IWXAPI chat scene. The constructor
 * inflates and configures the popup right away. Callers then set the URL, share data, width and
 * reminder visibility, and show it with showPopInBottom or showPopIn. The reminder text's
 * visibility picks the message type: visible sends ShareUrl as a webpage, hidden sends the file
 * named in shareDataBean. showPopInBottom makes the InAppBrowser's share background visible, and
 * each dismissal path hides it again.
 */
package org.apache.cordova.inappbrowser;

import Utils.WXUtil;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;
import android.os.Build;
import android.support.annotation.RequiresApi;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelmsg.WXFileObject;
import com.tencent.mm.sdk.modelmsg.WXMediaMessage;
import com.tencent.mm.sdk.modelmsg.WXWebpageObject;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.bridario.ps.R;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;

import org.apache.cordova.inappbrowser.bean.ShareDataBean;
import org.json.JSONException;
import org.json.JSONObject;

public class ShareWXinBrowserPop implements View.OnClickListener, IWXAPIEventHandler {

    private Context context = null;
    private View contentView;
    private PopupWindow popupWindow;
    private String appId;
    private Activity mActivity;
    /**
     * Null until the first share; each share replaces it with a fresh instance.
     */
    public IWXAPI iwxapi;
    private ShareDataBean shareDataBean;
    private View share_view;
    private InAppBrowser inAppBrowser;
    /**
     * Its visibility at tap time decides between a webpage share and a file share in onClick.
     */
    private TextView fileRemind;
    /**
     * Used only by the webpage share, so it must be set before a tap while the reminder is
     * visible.
     */
    private String ShareUrl;

    /**
     * inAppBrowser is assigned after showPopWindow, but the dismiss listener reads the field only
     * when a dismissal happens, so it sees the stored browser.
     */
    public ShareWXinBrowserPop(Context context, ShareDataBean shareDataBean, Activity mActivity, InAppBrowser inAppBrowser) {
        this.context = context;
        this.mActivity = mActivity;
        this.shareDataBean = shareDataBean;
        showPopWindow();
        this.inAppBrowser = inAppBrowser;
    }

    private void showPopWindow() {
        // Inflated with no parent; the PopupWindow below supplies the size instead: full width and
        // content height.
        contentView = LayoutInflater.from(context).inflate(R.layout.inappbrowser_bottom, null);
        LinearLayout shareWx = contentView.findViewById(R.id.inappbrowser_share_wechat);
        TextView cancelPop = contentView.findViewById(R.id.inappbrowser_cancel_tv);
        fileRemind = contentView.findViewById(R.id.inappbrowser_file_remind);
        share_view = contentView.findViewById(R.id.share_view);
        share_view.setOnClickListener(this);
        shareWx.setOnClickListener(this);
        cancelPop.setOnClickListener(this);
        popupWindow = new PopupWindow(contentView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // A focusable popup takes key events, which the back-key listener below relies on, and
        // with outside-touchable set, a tap outside dismisses it.
        popupWindow.setFocusable(true);
        popupWindow.setOutsideTouchable(true);
        popupWindow.setTouchable(true);
        popupWindow.setAnimationStyle(R.style.mypopwindow_anim_style);
        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                // A dismissal here covers outside taps as well as explicit dismiss() calls.
                if (inAppBrowser != null)
                    inAppBrowser.setShareBackgroundViewsetVisibility(View.GONE);
            }
        });
        contentView.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                boolean handled = false;
                // onKey fires for both key down and key up; the first dismisses and returns true,
                // and the second finds the popup no longer showing and returns false.
                if ((event.getKeyCode() == KeyEvent.KEYCODE_BACK)) {
                    if (popupWindow != null && popupWindow.isShowing()) {
                        hiddenPop();
                        handled = true;
                    }
                }
                return handled;
            }
        });
    }

    public void setPopupWindowWidth(int width){
        // A hidden popup takes the width at its next show; a showing one is updated at once.
        popupWindow.setWidth(width);
        if (popupWindow.isShowing()){
            // A height of -1 leaves the current height unchanged, so only the width is applied.
            popupWindow.update(width, -1);
        }
    }

    public void setfileRemindVisibility(int visible){
        fileRemind.setVisibility(visible);
    }

    public void setUrl(String url) {
        this.ShareUrl = url;
    }

    /**
     * 然后显示引导层布局，当然也可以这个popupwindow里面显示给用户的界面
     * anchor 锚定view
     * xoff    x方向偏移量，正值是向右，负值是向左
     *  yoff  y方向偏移量，正值是向下，负值是向上
     *  这里要说明的是yoff 和 xoff需要anchor的大小，如果yoff == anchor的高，那么popupwindow完全显示在anchor的下面
     *  如果yoff > anchor的高，那么popupwindow完全显示在anchor的下面，中间会出现空隙。
     *  如果yoff < anchor的高，那么popupwindow就会覆盖在anchor上。
     */
    @RequiresApi(api = Build.VERSION_CODES.KITKAT)
    public void showPopInBottom(View showView) {
        // Zero offsets place the popup directly against the anchor.
        popupWindow.showAsDropDown(showView, 0, 0, Gravity.BOTTOM);
        if (inAppBrowser != null){
            // Only this show method turns on the background; showPopIn leaves it as is.
            inAppBrowser.setShareBackgroundViewsetVisibility(View.VISIBLE);
        }
    }

    /**
     * 然后显示引导层布局，当然也可以这个popupwindow里面显示给用户的界面
     * anchor 锚定view
     * xoff    x方向偏移量，正值是向右，负值是向左
     *  yoff  y方向偏移量，正值是向下，负值是向上
     *  这里要说明的是yoff 和 xoff需要anchor的大小，如果yoff == anchor的高，那么popupwindow完全显示在anchor的下面
     *  如果yoff > anchor的高，那么popupwindow完全显示在anchor的下面，中间会出现空隙。
     *  如果yoff < anchor的高，那么popupwindow就会覆盖在anchor上。
     */
    @RequiresApi(api = Build.VERSION_CODES.KITKAT)
    public void showPopIn(View showView) {
        popupWindow.showAsDropDown(showView, 0, 0, Gravity.TOP);
    }
    // 隐藏Popwindow
    public void hiddenPop() {
        // dismiss() also runs the OnDismissListener, so the background is set to GONE on both
        // paths.
        popupWindow.dismiss();
        if (inAppBrowser != null)
            inAppBrowser.setShareBackgroundViewsetVisibility(View.GONE);
    }
    // 判断是否显示
    public boolean isShown() {
        return popupWindow.isShowing();
    }

    public void setShareData(ShareDataBean shareDataBean){
        this.shareDataBean = shareDataBean;
    }

    /**
     * Returns null until a share has created the API object.
     */
    public IWXAPI getIwxapi(){
        if (iwxapi != null)
            return iwxapi ;
        else
            return null;
    }

    private void ShareFileToWeiXin() throws PackageManager.NameNotFoundException {
        String appid = this.getAppId();
        // A new API instance is created and registered with the manifest app id on every share.
        iwxapi = WXAPIFactory.createWXAPI(this.context, appid, false);
        iwxapi.registerApp(appid);

        // Passes this as the handler, so results from the activity's intent reach onResp.
        iwxapi.handleIntent(mActivity.getIntent(), this);

        WXFileObject fileObj = new WXFileObject();
        // The bytes are read by file name, while filePath is set from the bean's file URL.
        fileObj.fileData = WXUtil.inputStreamToByte(context,shareDataBean.getFileName());//获取到文件流
        fileObj.filePath = shareDataBean.getFileUrl();
        Log.i("ShareInAppBrowser","filePath: "+shareDataBean.getFileUrl() );
        Log.i("ShareInAppBrowser","filename: "+shareDataBean.getFileName());
        WXMediaMessage msg = new WXMediaMessage(fileObj);
        msg.title = shareDataBean.getFileName();//使用文件名
        SendMessageToWX.Req req = new SendMessageToWX.Req();
        // The current time in milliseconds serves as the request's transaction id.
        req.transaction = String.valueOf(System.currentTimeMillis());
        req.message = msg;
        // The session scene sends the message into a chat rather than a timeline.
        req.scene = SendMessageToWX.Req.WXSceneSession;
        iwxapi.sendReq(req);
    }
    
    private void shareHtmlToWeiXin(String url) throws PackageManager.NameNotFoundException {
        String appid = this.getAppId();
        iwxapi = WXAPIFactory.createWXAPI(this.context, appid, false);
        iwxapi.registerApp(appid);

        WXWebpageObject webPage = new WXWebpageObject();
        webPage.webpageUrl = url;
        WXMediaMessage msg = new WXMediaMessage(webPage);
        // The webpage title also comes from the bean's file name.
        msg.title = shareDataBean.getFileName();//使用文件名
        SendMessageToWX.Req req = new SendMessageToWX.Req();
        req.transaction = String.valueOf(System.currentTimeMillis());
        req.message = msg;
        req.scene = SendMessageToWX.Req.WXSceneSession;
        iwxapi.sendReq(req);
    }

    /**
     * The manifest meta-data lookup runs once; later calls return the cached id. A missing package
     * throws NameNotFoundException, which onClick catches.
     */
    protected String getAppId() throws PackageManager.NameNotFoundException {
        if (appId == null) {
            ApplicationInfo appInfo = this.context.getPackageManager().getApplicationInfo(this.context.getPackageName(), PackageManager.GET_META_DATA);

            appId = appInfo.metaData.getString("WEICHAT_APPKEY");
        }
        Log.i("appid","getAppId: " + appId);
        return appId;
    }

    /**
     * Get the shared preferences.
     *
     * @return the base preferences object
     */
    private SharedPreferences getPreferences() {
        SharedPreferences prefs = this.context.getSharedPreferences("com.bridario.exe.preferences", Context.MODE_PRIVATE);
        return prefs;
    }

    /**
     * Get UUID.
     *
     * @return the uuid value
     */
    private String getUUID() {
        // When no uuid is stored, the default string becomes the directory name passed to getDir
        // in onClick.
        return this.getPreferences().getString("uuid", "NO_DEPLOY_AVAILABLE");
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.inappbrowser_share_wechat) {
            try {
                // If config.json has no knowledgeUrl, the statistics task is still started with
                // this empty URL.
                String backUrl = "";
                String uuid = getUUID();
                File f = context.getDir(uuid, Context.MODE_PRIVATE);
                String urlFile = f.getAbsolutePath() + "/js/config.json";
                String jsonStr = this.getFileFromSD(urlFile);
                JSONObject jsonUrlApi;
                // getFileFromSD returns an empty string when the file is missing or unreadable,
                // which sends the read to the bundled asset instead.
                if(!jsonStr.equals("")){
                    jsonUrlApi = new JSONObject(jsonStr);
                }else {
                    jsonStr = getJson("www/js/config.json", context);
                    jsonUrlApi = new JSONObject(jsonStr);
                }
                if (jsonUrlApi.has("knowledgeUrl")) {
                    // For a knowledgeUrl of X, the statistics URL becomes X/api/attachment/share.
                    backUrl = jsonUrlApi.getString("knowledgeUrl") + "/api/attachment/share";
                    Log.i("UpLoadRichTextHttpAsyncTask","onClick: "+backUrl);
                }
                ShareStatHttpAsyncTask shareStatHttpAsyncTask = new ShareStatHttpAsyncTask(context,backUrl,shareDataBean);
                // The statistics request is started before the message is sent and does not wait
                // for it.
                shareStatHttpAsyncTask.execute();
                // isShown also requires every ancestor to be visible, so it reports whether the
                // reminder is on screen rather than just its own flag.
                if (fileRemind.isShown()){
                    shareHtmlToWeiXin(ShareUrl);
                }else {
                    ShareFileToWeiXin();
                }
                // Reached only after a send; a NameNotFoundException or JSONException (such as
                // malformed config) skips the dismissal and leaves the popup open.
                hiddenPop();
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        // The separate ifs let a view id match at most one branch, since ids differ.
        if (v.getId() == R.id.share_view){
            hiddenPop();
        }
        if (v.getId() == R.id.inappbrowser_cancel_tv){
            if (popupWindow != null && popupWindow.isShowing()) {
                hiddenPop();
            }
        }
    }
    //获取config.json
    public String getJson(String fileName, Context context) {
        StringBuilder stringBuilder = new StringBuilder();
        AssetManager assetManager = context.getAssets();
        // Lines are joined without newlines, which keeps the JSON parseable; an IOException
        // returns whatever was read so far, possibly an empty string.
        try (BufferedReader bf = new BufferedReader(new InputStreamReader(
                    assetManager.open(fileName, AssetManager.ACCESS_BUFFER)))) {
            String line;
            while ((line = bf.readLine()) != null) {
                stringBuilder.append(line);
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return stringBuilder.toString();
    }

    private String getFileFromSD(String path) {
        String result = "";
        try (FileInputStream f = new FileInputStream(path);
             BufferedReader bis = new BufferedReader(new InputStreamReader(f))) {
            String line = "";
            while ((line = bis.readLine()) != null) {
                // Lines are concatenated without separators, matching getJson's output.
                result += line;
            }
            return result;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    @Override
    public void onReq(BaseReq baseReq) {

    }

    @Override
    public void onResp(BaseResp resp) {
        // Only success, user cancel and auth denied dismiss the popup; other result codes leave it
        // showing.
        switch (resp.errCode) {
            case BaseResp.ErrCode.ERR_OK:
                Log.i("ShareInAppBrowser","onResp: 分享成功");
                hiddenPop();
                break;
            case BaseResp.ErrCode.ERR_USER_CANCEL:
                Log.i("ShareInAppBrowser","onResp: 分享取消");
                hiddenPop();
                break;
            case BaseResp.ErrCode.ERR_AUTH_DENIED:
                Log.i("ShareInAppBrowser","onResp: 分享拒绝");
                hiddenPop();
                break;
            default:
                break;
        }
    }
}
