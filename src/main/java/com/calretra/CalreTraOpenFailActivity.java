/*
 * Shows a file that failed to open and lets the user open it in another app, share it to WeChat,
 * or ask the caller to delete it. onCreate reads a CalreTraDataBean from the launching intent,
 * builds a custom action bar, then binds the content buttons. The "more" button opens a bottom
 * popup anchored to the action bar view and shows a background view until the popup closes. One
 * onClick handles the action bar, content and popup buttons. Sharing goes through the WeChat SDK,
 * and deletion is handed back to the caller through the activity result.
 */
package com.calretra;

import Utils.DialogUtils;
import Utils.LogUtil;

import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.RequiresApi;
import android.support.v7.app.ActionBar;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.exe.BaseActivity;
import com.calretra.bean.CalreTraDataBean;
import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelmsg.WXFileObject;
import com.tencent.mm.sdk.modelmsg.WXImageObject;
import com.tencent.mm.sdk.modelmsg.WXMediaMessage;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.bridario.exe.Config;
import com.bridario.ps.R;

import dialog.CalreTraDeleteDialog;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

public class CalreTraOpenFailActivity extends BaseActivity implements View.OnClickListener, IWXAPIEventHandler {
    /**
     * Intent extra key under which the caller must put the CalreTraDataBean.
     */
    public static final String SUPER_FILE_DATA = "super_file_data";
    /**
     * Rebuilt and registered again on every share, so it only holds the client from the latest
     * share.
     */
    public IWXAPI iwxapi ;  //执行分享操作的接口
    private String path;
    private String fileName;
    private TextView super_file_open_fail_title;
    private LinearLayout super_file_open_fail_back;
    private LinearLayout super_file_open_fail_actionbar;
    private Button super_file_open_fail_open_in_other;   //在其它app中打开
    private LinearLayout super_file_open_fail_more_line;   //更多
    private PopupWindow popupWindow;   //分享和删除的popWindow
    private View contentView;  // popWindow填充的view
    /**
     * Set once in onCreate from the intent extra; its path and name fill path and fileName.
     */
    private CalreTraDataBean calreTraBean;
    /**
     * Background view shown while the popup is open and set to GONE whenever the popup closes.
     */
    private View super_file_share_backgroud;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.super_file_open_fail_activity);

        // The launching intent must carry a CalreTraDataBean under SUPER_FILE_DATA. Its path and
        // name are read once here and reused by the share and delete actions.
        calreTraBean = (CalreTraDataBean) getIntent().getSerializableExtra(SUPER_FILE_DATA);
        path = calreTraBean.getPath();
        fileName = calreTraBean.getName();

        // This must run after calreTraBean is read, because the title comes from it. It also sets
        // mActionBarView, which the popup later uses as its anchor.
        setCustomActionBar();
        initView();
    }

    /**
     * Binds only the content views; the back button and title live in the action bar view bound by
     * setCustomActionBar.
     */
    private void initView() {
        super_file_share_backgroud = findViewById(R.id.super_file_share_backgroud);
        super_file_open_fail_open_in_other = findViewById(R.id.super_file_open_fail_open_in_other);
        super_file_open_fail_more_line = findViewById(R.id.super_file_open_fail_more_line);

        super_file_open_fail_open_in_other.setOnClickListener(this);
        super_file_open_fail_more_line.setOnClickListener(this);
    }

    /**
     * Custom action bar view, kept as the anchor that showPopInBottom drops the popup from.
     */
    private View mActionBarView;
    private void setCustomActionBar() {
        ActionBar.LayoutParams lp = new ActionBar.LayoutParams(ActionBar.LayoutParams.MATCH_PARENT, ActionBar.LayoutParams.MATCH_PARENT, Gravity.CENTER);
        mActionBarView = LayoutInflater.from(this).inflate(R.layout.super_file_open_fail_menu, null);
        super_file_open_fail_title = mActionBarView.findViewById(R.id.super_file_open_fail_title);
        super_file_open_fail_title.setText(calreTraBean.getName());
        super_file_open_fail_back = mActionBarView.findViewById(R.id.super_file_open_fail_back);
        super_file_open_fail_back.setOnClickListener(this);
        super_file_open_fail_actionbar = mActionBarView.findViewById(R.id.super_file_open_fail_actionbar);
        // Falls back to a fixed teal when no navigation colour is configured; Color.parseColor
        // throws IllegalArgumentException for a string it can't parse.
        if(Config.navigationColor == null) {
            super_file_open_fail_actionbar.setBackgroundColor(Color.parseColor("#16b4bd"));
        } else {
            super_file_open_fail_actionbar.setBackgroundColor(Color.parseColor(Config.navigationColor));
        }

        // Relies on the activity theme giving a support action bar; the custom view replaces the
        // home icon and title.
        ActionBar actionBar = getSupportActionBar();
        actionBar.setCustomView(mActionBarView, lp);
        actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
        actionBar.setDisplayShowCustomEnabled(true);
        actionBar.setDisplayShowHomeEnabled(false);
        actionBar.setDisplayShowTitleEnabled(false);
    }

    //显示popWindow
    @RequiresApi(api = Build.VERSION_CODES.KITKAT)
    private void showPopWindow() {
        // Each call inflates a new layout and builds a new PopupWindow, replacing the fields from
        // any earlier call.
        contentView = LayoutInflater.from(this).inflate(R.layout.calretra_bottom_delete_share, null);
        LinearLayout shareWx = contentView.findViewById(R.id.super_file_send_wechat);
        TextView cancelPop = contentView.findViewById(R.id.super_file_cancel_tv);
        LinearLayout deleteFile = contentView.findViewById(R.id.super_file_delete_item);
        TextView super_file_name = contentView.findViewById(R.id.super_file_name);
        shareWx.setOnClickListener(this);
        cancelPop.setOnClickListener(this);
        deleteFile.setOnClickListener(this);

        popupWindow = new PopupWindow(contentView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // Focusable so the popup gets key events; with outside touches enabled, tapping outside
        // dismisses it and fires the dismiss listener.
        popupWindow.setFocusable(true);
        popupWindow.setOutsideTouchable(true);
        popupWindow.setTouchable(true);

        //设置动画
        popupWindow.setAnimationStyle(R.style.mypopwindow_anim_style);
        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                //关闭pop后背景置为不可见
                super_file_share_backgroud.setVisibility(View.GONE);
            }
        });

        // Back closes the popup and is consumed by returning true; any other key falls through.
        contentView.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                if (event.getKeyCode() == KeyEvent.KEYCODE_BACK
                        && popupWindow != null && popupWindow.isShowing()) {
                    //隐藏当前的PopupWindow
                    hiddenPop();
                    return true;
                }
                return false;
            }
        });

        // Shows the last path segment, e.g. "/sdcard/docs/a.pdf" gives "a.pdf"; with no "/"
        // lastIndexOf is -1, so the start is 0 and the whole path is shown.
        super_file_name.setText(path.substring(path.lastIndexOf("/") + 1, path.length()));
        showPopInBottom(mActionBarView);
    }

    @RequiresApi(api = Build.VERSION_CODES.KITKAT)
    public void showPopInBottom(View showView) {
        // The showAsDropDown overload that takes a gravity needs API 19, which is why these
        // methods carry RequiresApi KITKAT.
        popupWindow.showAsDropDown(showView, 0, 0, Gravity.BOTTOM);
        //设置背景可见
        super_file_share_backgroud.setVisibility(View.VISIBLE);
    }

    /**
     * Safe to call before any popup exists; hiding the background here repeats what the dismiss
     * listener also does.
     */
    public void hiddenPop() {
        if(popupWindow != null) {
            popupWindow.dismiss();
            //关闭后将背景置为不可见
            super_file_share_backgroud.setVisibility(View.GONE);
        }
    }

    /** 分享文件到微信好友 */
    private void shareFileToWeiXin() throws PackageManager.NameNotFoundException {
        // The WeChat app id comes from manifest metadata, see getAppId.
        String appid = getAppId();
        iwxapi = WXAPIFactory.createWXAPI(this, appid,false);
        //IWXAPI 是第三方app和微信通信的openApi接口，调用WXAPIFactory的createWXAPI(Context context, String appid, boolean checkSignature)来获得IWXAPI 的实例
        iwxapi.registerApp(appid);
        //微信回调
        iwxapi.handleIntent(getIntent(), this);

        final WXFileObject fileObj = new WXFileObject();
        fileObj.filePath = path;
        Log.i("wyjInAppBrowser", "filePath: "+path);
        final WXMediaMessage msg = new WXMediaMessage(fileObj);
        msg.title = fileName;

        SendMessageToWX.Req req = new SendMessageToWX.Req();
        // The current time in milliseconds serves as the request's transaction tag.
        req.transaction = String.valueOf(System.currentTimeMillis());
        req.message = msg;
        // WXSceneSession sends the message to a single chat instead of posting it publicly.
        req.scene = SendMessageToWX.Req.WXSceneSession;
        iwxapi.sendReq(req);
    }

    /**
     *   分享图片
     */
    private void shareImageToWeiXin() throws PackageManager.NameNotFoundException, IOException {
        String appid = getAppId();
        iwxapi = WXAPIFactory.createWXAPI(this, appid,false);
        //IWXAPI 是第三方app和微信通信的openApi接口，调用WXAPIFactory的createWXAPI(Context context, String appid, boolean checkSignature)来获得IWXAPI 的实例
        iwxapi.registerApp(appid);
        //微信回调
        iwxapi.handleIntent(getIntent(), this);

        // The full image is decoded only to build a 60x60 thumbnail. The image itself is sent by
        // path, and an image that doesn't decode goes without a thumbnail.
        FileInputStream fis = new FileInputStream(path);
        Bitmap bitmap  = BitmapFactory.decodeStream(fis);
        fis.close();
        WXImageObject imgObj = new WXImageObject();
        imgObj.imagePath = path;
        final WXMediaMessage msg = new WXMediaMessage();
        msg.mediaObject = imgObj;

        if (bitmap != null) {
            // Scales to 60x60 without keeping the aspect ratio, then recycles the full bitmap at
            // once because only the thumbnail is used.
            Bitmap thumbBmp = Bitmap.createScaledBitmap(bitmap, 60, 60, true);
            bitmap.recycle();
            msg.thumbData = CalreTraAdapter.Bitmap2Bytes(thumbBmp);
        }

        LogUtil.i("wyjjjjjjj", "bitmap："+bitmap);
        SendMessageToWX.Req req = new SendMessageToWX.Req();
        req.transaction = String.valueOf(System.currentTimeMillis());
        req.message = msg;
        req.scene = SendMessageToWX.Req.WXSceneSession;
        iwxapi.sendReq(req);
    }

    /**
     * 获取appid
     */
    private String appId;
    /**
     * Caches the id after the first lookup; if the metadata key is missing getString returns null,
     * so the lookup runs again on each call.
     */
    protected String getAppId() throws PackageManager.NameNotFoundException {
        if (appId == null) {
            ApplicationInfo appInfo = getPackageManager().getApplicationInfo(
                    getPackageName(), PackageManager.GET_META_DATA);
            appId = appInfo.metaData.getString("WEICHAT_APPKEY");
        }
        Log.i("appid", "getAppId: "+appId);
        return appId;
    }

    /**
     * The back and open-in-other branches form one chain; the more button and the three popup
     * buttons are tested separately, the popup ones by view id.
     */
    @RequiresApi(api = Build.VERSION_CODES.KITKAT)
    @Override
    public void onClick(View view) {
        if(view == super_file_open_fail_back) {
            finish();
        } else if(view == super_file_open_fail_open_in_other) {
            if(calreTraBean != null) {
                // This action uses getCalreTra's path, while the other actions use path.
                File file = new File(calreTraBean.getCalreTra().getPath());
                if(file.exists()) {
                    // Gives a file Uri with the wildcard type so the system picks a viewer;
                    // setFlags replaces any flags already set on the intent.
                    Uri data = Uri.fromFile(file);
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    intent.setDataAndType(data, "*/*");
                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(intent);
                } else {
                    Toast.makeText(this, "文件不存在或已被删除", Toast.LENGTH_SHORT).show();
                }

            }
        }

        // The popup opens only when a file still exists at path, so share and delete always start
        // from a file that existed when the popup appeared.
        if(view == super_file_open_fail_more_line) {
            File file = new File(path);
            if(file.exists()) {
                LogUtil.i("wyjjjjjj", "点击："+path);
                showPopWindow();
            } else {
                Toast.makeText(this, "文件不存在或已被删除", Toast.LENGTH_SHORT).show();
            }
        }

        if (view.getId() == R.id.super_file_send_wechat) {
            File file = new File(path);
            // The limit is 10 * 1024 * 1024 = 10485760 bytes; File.length returns 0 for a file
            // that is gone, so a deleted file passes this check.
            if(file.length() > 10*1024*1024) {     //10M
                Toast.makeText(this, getString(R.string.super_file_unshare_weichat), Toast.LENGTH_SHORT).show();
            } else {
                try {
                    // Images go as WXImageObject with a thumbnail, every other type as
                    // WXFileObject.
                    if(MediaFileType.isImageFileType(path)) {
                        shareImageToWeiXin();
                        // hiddenPop follows each share call, so if the share throws the popup
                        // stays open.
                        hiddenPop();
                    } else {
                        shareFileToWeiXin();
                        hiddenPop();
                    }
                } catch (PackageManager.NameNotFoundException e) {
                    e.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }

        } else if (view.getId() == R.id.super_file_cancel_tv) {
            hiddenPop();
        } else if (view.getId() == R.id.super_file_delete_item) {
            // The popup closes first, so only the confirmation dialog is on screen.
            hiddenPop();
            DialogUtils.getInstance().calreTraDeleteDialog(this, new CalreTraDeleteDialog.DeleteConfigCallbackListener() {
                @Override
                public void deleteCallback() {
                    LogUtil.i("wyjjjjj", "删除回调2：");
                    Intent intent = new Intent();
                    intent.putExtra("deleteFilePath", path);
                    setResult(CalreTraDataListActivity.DELETE_DATA, intent);
                    finish();
                }
            });
        }
    }

    /**
     * Empty WeChat callbacks; share results are not checked.
     */
    @Override
    public void onReq(BaseReq baseReq) {

    }

    @Override
    public void onResp(BaseResp baseResp) {

    }

}
