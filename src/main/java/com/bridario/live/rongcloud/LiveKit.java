package com.bridario.live.rongcloud;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import org.json.JSONException;
import org.json.JSONObject;

import io.rong.imlib.model.UserInfo;

/**
 * 打开直播间。The chat (RongCloud IM) it would connect is a host that isn't here: the target JSON,
 * which names the chat room, is not used.
 */
public class LiveKit {
    private static UserInfo currentUser;

    public static void init(Context context) {
    }

    public static void setCurrentUser(UserInfo userInfo) {
        currentUser = userInfo;
    }

    static UserInfo getCurrentUser() {
        return currentUser;
    }

    /**
     * @param playType     0 观看, 1 推流
     * @param portraitType 0 竖屏, 1 横屏
     */
    public static void StartActive(Activity activity, String dataJson, String targetJson, int playType, int portraitType) {
        Intent intent = new Intent(activity, LiveRoomActivity.class);
        intent.putExtra(LiveRoomActivity.KEY_DATA, dataJson);
        intent.putExtra(LiveRoomActivity.KEY_PLAY_TYPE, playType);
        intent.putExtra(LiveRoomActivity.KEY_PORTRAIT_TYPE, portraitType);
        activity.startActivity(intent);
    }

    /** The room's data JSON (zoom_id, title, portrait_url); empty when the page sent none. */
    public static JSONObject room(String dataJson) {
        try {
            return new JSONObject(dataJson);
        } catch (JSONException e) {
            return new JSONObject();
        }
    }
}
