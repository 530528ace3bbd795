/*
 * Shows a live room from the JSON passed in the intent extras: its title, the current user's name,
 * a share button and, when publishing, a stop button. Both buttons send local broadcasts built by
 * cast, and each of these carries the room's zoom_id. The activity stores itself in
 * LiveInfo.activity on create and clears that field on destroy, which exposes the open room
 * through a static field.
 */
package com.bridario.live.rongcloud;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.widget.TextView;

import com.bridario.live.rongcloud.model.LiveInfo;
import com.bridario.ps.R;
import com.dalbenix.ZXLLivePlugin;
import com.exe.BaseActivity;

import org.json.JSONObject;

import io.rong.imlib.model.UserInfo;

/**
 * 直播间：观看或推流。Capture, streaming, playback and chat are hosts that aren't here: no video is drawn.
 * Share and stop tell the live plugin by a local broadcast.
 */
public class LiveRoomActivity extends BaseActivity {
    static final String KEY_DATA = "dataJson";
    static final String KEY_PLAY_TYPE = "playType";
    static final String KEY_PORTRAIT_TYPE = "portraitType";
    private JSONObject room;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // portraitType 1 locks landscape; any other value, including a missing extra, locks
        // portrait.
        setRequestedOrientation(getIntent().getIntExtra(KEY_PORTRAIT_TYPE, 0) == 1
                ? ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE : ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_live_room);
        room = LiveKit.room(getIntent().getStringExtra(KEY_DATA));
        ((TextView) findViewById(R.id.live_room_title)).setText(room.optString("title"));
        UserInfo user = LiveKit.getCurrentUser();
        ((TextView) findViewById(R.id.live_room_user)).setText(getString(R.string.live_room_user, user == null ? "" : user.getName()));
        findViewById(R.id.live_room_share).setOnClickListener(v -> send(cast(ZXLLivePlugin.SHARE)
                .putExtra("portrait_url", room.optString("portrait_url"))
                .putExtra("title", room.optString("title"))));
        View stop = findViewById(R.id.live_room_stop);
        // The stop button shows only for playType 1, publishing; viewers get no stop.
        stop.setVisibility(getIntent().getIntExtra(KEY_PLAY_TYPE, 0) == 1 ? View.VISIBLE : View.GONE);
        stop.setOnClickListener(v -> {
            send(cast(ZXLLivePlugin.STOP));
            finish();
        });
        LiveInfo.activity = this;
    }

    private Intent cast(String action) {
        // Missing keys become empty strings through optString, so a room JSON without zoom_id
        // still sends the extra.
        return new Intent(ZXLLivePlugin.flag).putExtra("action", action).putExtra("zoom_id", room.optString("zoom_id"));
    }

    private void send(Intent intent) {
        LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
    }

    public void finishActionOpt() {
        finish();
    }

    @Override
    protected void onDestroy() {
        // The field is cleared only if it still points at this instance, so a room opened later
        // isn't unregistered when an older one is destroyed.
        if (LiveInfo.activity == this) {
            LiveInfo.activity = null;
        }
        super.onDestroy();
    }
}
