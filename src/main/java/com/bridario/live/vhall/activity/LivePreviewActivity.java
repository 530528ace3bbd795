package com.bridario.live.vhall.activity;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.widget.TextView;

import com.bridario.live.rongcloud.LiveKit;
import com.bridario.ps.R;
import com.dalbenix.ZXLLivePlugin;
import com.exe.BaseActivity;

/**
 * 推流前的预览。The camera preview is a device host that isn't here. Start tells the live plugin, with
 * the orientation the device is held in (0 竖屏, 1 横屏), to open the room to publish.
 */
public class LivePreviewActivity extends BaseActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_live_preview);
        ((TextView) findViewById(R.id.live_preview_title))
                .setText(LiveKit.room(getIntent().getStringExtra(ZXLLivePlugin.KEY_TARGETID)).optString("title"));
        findViewById(R.id.live_preview_start).setOnClickListener(v -> {
            boolean landscape = getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
            LocalBroadcastManager.getInstance(this).sendBroadcast(new Intent(ZXLLivePlugin.flag)
                    .putExtra("action", ZXLLivePlugin.LIVE).putExtra("orientation", landscape ? 1 : 0));
            finish();
        });
    }
}
