/*
 * Bridges a Cordova web page to native live streaming. JavaScript calls init to store user and
 * server settings in LiveInfo's static fields, then calls play or publish to open a session. On
 * Android M and later, publish requests camera, storage and audio permissions; on older versions
 * it probes the camera. Either way it then opens LivePreviewActivity with the data JSON. The JSON
 * strings from the latest publish or play call and the latest CallbackContext are kept in fields,
 * because the local broadcast receiver registered at initialization reuses them. A start-live
 * broadcast opens the session; share and every other event push results back to the page as
 * JavaScript.
 */
package com.dalbenix;

import android.Manifest;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;
import android.widget.Toast;

import com.international.CDVGetLanuageType;
import com.mylhyl.acp.Acp;
import com.mylhyl.acp.AcpListener;
import com.mylhyl.acp.AcpOptions;
import com.qiniu.pili.droid.streaming.StreamingEnv;
import com.bridario.live.rongcloud.LiveKit;
import com.bridario.live.rongcloud.model.LiveInfo;
import com.bridario.live.vhall.activity.LivePreviewActivity;
import com.bridario.ps.R;

import io.rong.imlib.model.UserInfo;

import java.util.List;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaPlugin;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ZXLLivePlugin extends CordovaPlugin {
    /**
     * Intent action the local receiver listens for; the kind of event travels separately in the
     * "action" extra.
     */
    public final static String flag = "ZXLLivePluginCast";
    public final static String STOP = "ZXLLivePlugin:Stop";
    public final static String SHARE = "ZXLLivePlugin:Share";
    /**
     * Values of the "action" extra; STOP has no branch of its own and lands in the receiver's
     * fallback branch along with any other value.
     */
    public final static String LIVE = "ZXLLivePlugin:START_LIVE";
    public static final String KEY_TARGETID = "targetId";
    /**
     * Data and target JSON from the latest publish or play call, reused when a start-live
     * broadcast arrives.
     */
    private String mDataJson;
    private String mTargetJson;
    ReceiveBroadCast receiveBroadCast;
    LocalBroadcastManager localBroadcastManager;
    /**
     * Overwritten on every execute, so success and error from later events go to the most recent
     * JavaScript call.
     */
    private CallbackContext callbackContext;

    @Override
    protected void pluginInitialize() {
        // The streaming environment and LiveKit are initialized once here, before any execute call
        // can start a session.
        StreamingEnv.init(webView.getContext());
        LiveKit.init(webView.getContext());
        rigisterCast();
    }

    @Override
    public boolean execute(String action, JSONArray args, CallbackContext callbackContext) throws JSONException {

        this.callbackContext = callbackContext;
        // Action names match case-insensitively; publish and play take two string arguments, data
        // JSON then target JSON, and getString throws JSONException if either is missing.
        if ("publish".equalsIgnoreCase(action)) {
            this.mDataJson = args.getString(0);
            this.mTargetJson = args.getString(1);
            publish();
            return true;
        }else if("play".equalsIgnoreCase(action)) {
            this.mDataJson = args.getString(0);
            this.mTargetJson = args.getString(1);
            play();
            return true;
        }else if ("init".equalsIgnoreCase(action)) {
            JSONObject jsonObject = args.getJSONObject(0);
            init(jsonObject);

            JSONObject response = new JSONObject();
            callbackContext.success(response);
            return true;
        } else if ("quit".equalsIgnoreCase(action)) {
            if (LiveInfo.activity != null) {
                LiveInfo.activity.finishActionOpt();
            }
            return true;
        }
        // Unknown actions fall through to CordovaPlugin, which reports them as not found.
        return super.execute(action, args, callbackContext); // Returning false results in a "MethodNotFound" error.
    }

    /**
     * 设置信息
     * @param jsonObject
     */
    public void init(JSONObject jsonObject) {
        // optString does not throw on missing keys, so init accepts partial settings objects.
        LiveInfo.tenantId = jsonObject.optString("tenantId");
        LiveInfo.token = jsonObject.optString("token");
        LiveInfo.apiUrl = jsonObject.optString("apiUrl");
        LiveInfo.liveUrl = jsonObject.optString("liveUrl");
        LiveInfo.language = CDVGetLanuageType.INTERNATIONAL;
        LiveInfo.userId = jsonObject.optString("userId");
        LiveInfo.userName = jsonObject.optString("userName");
        // The login name is userId@tenantId, so user 42 in tenant t1 gives 42@t1, and the same
        // string is used as the password.
        LiveInfo.vhallUserName = jsonObject.optString("userId") + "@" + LiveInfo.tenantId;
        LiveInfo.vhallPassword = LiveInfo.vhallUserName;
        UserInfo currentUserInfo =  new UserInfo(jsonObject.optString("userId"),jsonObject.optString("userName"),
                null);
        LiveKit.setCurrentUser(currentUserInfo);
    }

    /**
     * 开始播放
     */
    public void play(){
        // play reports success twice, an empty object here and a string in startActive, then opens
        // the session with play type 0 and portrait type 0.
        JSONObject response = new JSONObject();
        callbackContext.success(response);
        startActive(mDataJson,mTargetJson,0,0);
    }

    /**
     * 开始推流
     */
    public void publish(){
        // Runtime permissions exist only from Android M; on older versions the code just checks
        // whether the camera can actually be opened.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            Acp.getInstance(cordova.getActivity()).request(new AcpOptions.Builder()
            .setPermissions(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.RECORD_AUDIO)
                    .setDeniedMessage(cordova.getActivity().getResources().getString(R.string.read_permission_for_camera))
                    .setDeniedCloseBtn(cordova.getActivity().getResources().getString(R.string.close))
                    .setDeniedSettingBtn(cordova.getActivity().getResources().getString(R.string.goto_setting))
                    .build(), new AcpListener() {
                @Override
                public void onGranted() {
                    // The preview opens only when all three permissions are granted; a denial
                    // shows a toast and fails the pending call.
                    startPreview();
                }

                @Override
                public void onDenied(List<String> permissions) {
                    Toast.makeText(cordova.getActivity(), cordova.getActivity().getResources().getString(R.string.please_open_camera_permissions), Toast.LENGTH_LONG).show();
                    callbackContext.error(cordova.getActivity().getResources().getString(R.string.not_permissions));
                }
            });
        } else {
            if (PermissionTool.isCameraCanUse()) {
                startPreview();
            } else {
                callbackContext.error(cordova.getActivity().getResources().getString(R.string.not_permissions));
                Toast.makeText(cordova.getActivity(), cordova.getActivity().getResources().getString(R.string.please_open_camera_permissions), Toast.LENGTH_LONG).show();
            }
        }
    }

    /**
     * 打开直播
     * @param dataJson
     * @param targetJson
     * @param playType
     * @param portraitType
     */
    private void startActive(String dataJson, String targetJson, int playType, int portraitType) {
        // Success is sent before LiveKit opens the session, so the page learns nothing about what
        // StartActive does afterwards.
        callbackContext.success(cordova.getActivity().getResources().getString(R.string.success));
        LiveKit.StartActive(cordova.getActivity(), dataJson, targetJson, playType, portraitType);

    }

    /**
     * 注册广播
     */
    private void rigisterCast() {
        receiveBroadCast = new ReceiveBroadCast();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(flag);
        // The receiver is registered with the local broadcast manager, so it hears only broadcasts
        // sent within this app; onDestroy unregisters it.
        localBroadcastManager = LocalBroadcastManager.getInstance(cordova.getActivity());
        localBroadcastManager.registerReceiver(receiveBroadCast, intentFilter);
    }

    /**
     * 分享视频成功后返回分享信息
     * @param intent
     */
    private void share(Intent intent){
        Log.e("ZXLLivePlugin","share success ");
        Toast.makeText(cordova.getActivity(), cordova.getActivity().getResources().getString(R.string.share_success),Toast.LENGTH_SHORT).show();
        // The room id is read from the "zoom_id" extra and sent back under that same key, along
        // with the portrait URL and title.
        String room_id = intent.getStringExtra("zoom_id");
        String portrait_url = intent.getStringExtra("portrait_url");
        String title = intent.getStringExtra("title");

        JSONObject json = new JSONObject();
        try {
            json.put("share_to", "post");
            json.put("zoom_id", room_id);
            json.put("portrait_url", portrait_url);
            json.put("title", title);
        }catch (JSONException e){

        }
        // The JSON object is inserted as a literal argument, and the guard skips the call when the
        // page has not defined onLiveShare.
        String js = String.format("window.onLiveShare && window.onLiveShare(%s);", json.toString());
        try{
            // Exceptions from sending the script are swallowed, so a failed page callback does not
            // escape the receiver.
            webView.sendJavascript(js);
        }catch (NullPointerException e){

        }catch (Exception e){

        }
    }

    /**
     * 关闭直播
     * @param intent
     */
    private void streamStop(Intent intent){
        String room_id = intent.getStringExtra("zoom_id");
        // room id is passed as an escaped JS string literal
        String js = String.format("window.onLiveStopPublish && window.onLiveStopPublish(%s);", JSONObject.quote(String.valueOf(room_id)));
        try{
            webView.sendJavascript(js);
        }catch (NullPointerException e){

        }catch (Exception e){

        }
    }

    /**
     * 打开推流显示页面
     */
    private void startPreview(){
        Intent intent = new Intent(cordova.getActivity(),LivePreviewActivity.class);
        // Only the data JSON goes to the preview, under the targetId key; the target JSON stays in
        // its field for a later start-live broadcast.
        intent.putExtra(KEY_TARGETID,mDataJson);
        cordova.getActivity().startActivity(intent);
    }

    /**
     * 退出界面取消广播
     */
    @Override
    public void onDestroy() {
        localBroadcastManager.unregisterReceiver(receiveBroadCast);
    }

    /**
     * 监听直播开启，关闭，分享广播
     */
    public class ReceiveBroadCast extends  BroadcastReceiver{
        @Override
        public void  onReceive(Context context, Intent intent) {
            Bundle bundle = intent.getExtras();
            // The event kind comes from the "action" extra, not from the intent's own action,
            // which is always the shared flag.
            String action = bundle.getString("action");
            if (SHARE.equals(action)){
                share(intent);
            }else if(LIVE.equals(action)){
                // A start-live broadcast opens the session with play type 1 and the orientation
                // extra as the portrait type; getInt yields 0 when that extra is absent.
                int orientation  = bundle.getInt("orientation");
                startActive(mDataJson,mTargetJson,1,orientation);
            }
            else{
                // Any value other than share or start-live, including STOP, is treated as the
                // stream stopping.
                streamStop(intent);
            }
        }
    }
}
