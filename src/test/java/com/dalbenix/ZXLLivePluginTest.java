/*
 * Calls ZXLLivePlugin and CDVGetLanuageType as the page would, through the JS bridge inside a
 * started MainActivity. startApp opens the bridge and keeps its secret. exec() returns the reply
 * the page gets at once; poll() returns messages queued later, after the main looper idles.
 * Screens the plugin starts are read from MainActivity's started intents and built with
 * startNext(). LiveInfo fields, permissions and screen qualifiers act as shared inputs and outputs
 * between the plugin and those screens.
 */
package com.dalbenix;

import static android.Manifest.permission.CAMERA;
import static android.Manifest.permission.RECORD_AUDIO;
import static android.Manifest.permission.WRITE_EXTERNAL_STORAGE;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.bridario.exe.MainActivity;
import com.bridario.exe.MainActivityTest;
import com.bridario.live.rongcloud.LiveRoomActivity;
import com.bridario.live.rongcloud.model.LiveInfo;
import com.bridario.live.vhall.activity.LivePreviewActivity;
import com.bridario.ps.R;

import org.apache.cordova.CordovaBridge;
import org.apache.cordova.engine.SystemWebViewEngine;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;

/** The live plugin as the page calls it: through Cordova's JS bridge of a started MainActivity. */
@RunWith(RobolectricTestRunner.class)
public class ZXLLivePluginTest {
    /**
     * The live data the page sends: room id, title and cover image URL.
     */
    private static final String DATA = "{\"zoom_id\":\"r8\",\"title\":\"新品发布\",\"portrait_url\":\"https://img.example/p.png\"}";
    /**
     * DATA is quoted as a JSON string inside the argument array, so the plugin gets it as text,
     * not as an object.
     */
    private static final String PUBLISH_ARGS = "[" + JSONObject.quote(DATA) + ",\"{}\"]";
    private ActivityController<MainActivity> main;
    private CordovaBridge bridge;
    /**
     * Returned by gap_init and required by every later exec and retrieve call.
     */
    private int secret;

    @Before
    public void startApp() throws Exception {
        main = MainActivityTest.start();
        Field field = SystemWebViewEngine.class.getDeclaredField("bridge");
        field.setAccessible(true);
        // The bridge is a private field of the system web view engine, read by reflection.
        bridge = (CordovaBridge) field.get(MainActivityTest.appView(main.get()).getEngine());
        // cordova.js opens the bridge, with the page polling for messages
        secret = Integer.parseInt(bridge.promptOnJsPrompt("https://localhost/index.html", "", "gap_init:0"));
    }

    @After
    public void closeApp() {
        // Destroying the activity keeps one test's MainActivity from carrying into the next.
        main.destroy();
    }

    /** cordova.exec(...): what the page gets at once. */
    private String exec(String service, String action, String args) throws Exception {
        // The callback id is service plus action, so replies read like "S01 ZXLLivePlugininit {}",
        // with that id after the status prefix.
        return bridge.jsExec(secret, service, action, service + action, args);
    }

    /** What the page gets when it polls later. */
    private String poll() throws Exception {
        // Plugin results posted to the main thread only reach the queue once the looper idles.
        shadowOf(Looper.getMainLooper()).idle();
        return bridge.jsRetrieveJsMessages(secret, false);
    }

    private <T extends android.app.Activity> T startNext(Class<T> screen) {
        Intent intent = shadowOf(main.get()).getNextStartedActivity();
        // The next started intent must target the expected screen before it is built from that
        // intent.
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    private void grant() {
        // Camera, storage and microphone are granted before publishing;
        // deniedPermissionsAnswerTheError leaves them out.
        shadowOf(main.get().getApplication()).grantPermissions(CAMERA, WRITE_EXTERNAL_STORAGE, RECORD_AUDIO);
    }

    @Test
    public void initPublishPlayQuit() throws Exception {
        assertTrue(exec("ZXLLivePlugin", "init", "[{\"tenantId\":\"t1\",\"token\":\"tk\",\"userId\":\"u7\",\"userName\":\"小明\"}]")
                .contains("S01 ZXLLivePlugininit {}"));
        assertEquals("tk", LiveInfo.token);
        // init keeps the token and joins userId and tenantId with "@", so "u7" and "t1" give
        // "u7@t1".
        assertEquals("u7@t1", LiveInfo.vhallUserName);

        grant();
        // publish gives no immediate reply; its result comes later through poll().
        assertNull(exec("ZXLLivePlugin", "publish", PUBLISH_ARGS));
        LivePreviewActivity preview = startNext(LivePreviewActivity.class);
        assertEquals(DATA, preview.getIntent().getStringExtra(ZXLLivePlugin.KEY_TARGETID));
        assertEquals("新品发布", ((TextView) preview.findViewById(R.id.live_preview_title)).getText().toString());

        assertTrue(exec("ZXLLivePlugin", "play", PUBLISH_ARGS).contains("S01 ZXLLivePluginplay {}"));
        LiveRoomActivity room = startNext(LiveRoomActivity.class);
        assertEquals("当前用户：小明", ((TextView) room.findViewById(R.id.live_room_user)).getText().toString());
        // When started with play, the room hides the stop button and, under default qualifiers,
        // asks for portrait.
        assertEquals(View.GONE, room.findViewById(R.id.live_room_stop).getVisibility());
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, room.getRequestedOrientation());

        assertNull(exec("ZXLLivePlugin", "quit", "[]"));
        // quit finishes the open live room.
        assertTrue(room.isFinishing());
    }

    @Test
    public void deniedPermissionsAnswerTheError() throws Exception {
        // Without granted permissions, publish raises the permission dialog instead of starting a
        // screen.
        assertNull(exec("ZXLLivePlugin", "publish", PUBLISH_ARGS));
        shadowOf(Looper.getMainLooper()).idle();
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        // Declining sends the page a failure with its message, shows a toast and starts no screen.
        assertTrue(poll().contains("F09 ZXLLivePluginpublish s没有权限"));
        assertEquals("请打开相机和麦克风权限", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(main.get()).getNextStartedActivity());
    }

    @Test
    public void previewStartShareAndStopReachThePage() throws Exception {
        grant();
        exec("ZXLLivePlugin", "publish", PUBLISH_ARGS);
        // Landscape qualifiers make the room ask for landscape, compared with the portrait case in
        // initPublishPlayQuit.
        RuntimeEnvironment.setQualifiers("+land");
        startNext(LivePreviewActivity.class).findViewById(R.id.live_preview_start).performClick();
        // Pressing start in the preview reports success for the earlier publish call.
        assertTrue(poll().contains("S01 ZXLLivePluginpublish s成功"));

        LiveRoomActivity room = startNext(LiveRoomActivity.class);
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, room.getRequestedOrientation());
        room.findViewById(R.id.live_room_share).performClick();
        String page = poll();
        // The share payload is the JSON argument of the onLiveShare( call that follows "&&".
        // Adding 12 skips the length of "onLiveShare(", and the last ");" ends the argument.
        JSONObject shared = new JSONObject(page.substring(page.indexOf("onLiveShare(", page.indexOf("&&")) + 12, page.lastIndexOf(");")));
        assertEquals("post", shared.getString("share_to"));
        assertEquals("r8", shared.getString("zoom_id"));
        assertEquals("https://img.example/p.png", shared.getString("portrait_url"));
        assertEquals("新品发布", shared.getString("title"));
        assertEquals("分享成功", ShadowToast.getTextOfLatestToast());

        room.findViewById(R.id.live_room_stop).performClick();
        // Stopping tells the page which room stopped, by its zoom_id, and closes the room.
        assertTrue(poll().endsWith("window.onLiveStopPublish(\"r8\");"));
        assertTrue(room.isFinishing());
    }

    @Test
    public void pageLanguageReachesLiveInfoAndEditorPreferences() throws Exception {
        // The page's language comes back at once as the success value.
        assertTrue(exec("CDVGetLanuageType", "getLanuageType", "[\"zh-tw\"]").contains("S01 CDVGetLanuageTypegetLanuageType szh-tw"));
        exec("ZXLLivePlugin", "init", "[{}]");
        assertEquals("zh-tw", LiveInfo.language);
        // After both calls, the language is in LiveInfo and in the "language_setting" preferences,
        // replacing the "default" fallback.
        assertEquals("zh-tw", main.get().getSharedPreferences("language_setting", Context.MODE_PRIVATE).getString("language", "default"));
    }
}
