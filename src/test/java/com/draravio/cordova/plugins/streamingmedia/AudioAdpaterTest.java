/*
 * Renders AudioAdpater rows in a Robolectric ListView and checks what each row shows. show builds
 * an activity, makes one StreamingAudioBean per progress value, attaches the adapter and lays the
 * rows out. progress and animation read views from those laid-out rows, so they work only after
 * show has run. The tests check that the selected row shows the animation while the other rows
 * show their played share, and how that share is formatted.
 */
package com.draravio.cordova.plugins.streamingmedia;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import com.bridario.ps.R;
import com.draravio.cordova.plugins.streamingmedia.bean.StreamingAudioBean;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class AudioAdpaterTest {
    /**
     * Set by show and read by progress and animation, so each test works on the list of its latest
     * show call.
     */
    private ListView list;

    private AudioAdpater show(float... progress) {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        list = new ListView(activity);
        activity.setContentView(list);
        StreamingAudioBean[] beans = new StreamingAudioBean[progress.length];
        for (int i = 0; i < progress.length; i++) {
            // Names are built from the 1-based index, so the second bean is named 第2讲, which the
            // first test reads back from row 1.
            beans[i] = new StreamingAudioBean("第" + (i + 1) + "讲", progress[i]);
        }
        // The first test expects row 0 to start with the animation, so the final 0 is the row that
        // starts selected.
        AudioAdpater adapter = new AudioAdpater(activity, Arrays.asList(beans), list, 0);
        list.setAdapter(adapter);
        // Without this step getChildAt finds no rows, so every lookup below depends on it.
        shadowOf(list).populateItems();
        return adapter;
    }

    private TextView progress(int row) {
        return list.getChildAt(row).findViewById(R.id.audio_list_item_progress);
    }

    private WebView animation(int row) {
        return list.getChildAt(row).findViewById(R.id.audio_item_gif_webview);
    }

    @Test
    public void rowsShowNameAndTheAnimationFollowsTheSelection() {
        AudioAdpater adapter = show(20f, 45.5f);
        assertEquals("第2讲", ((TextView) list.getChildAt(1).findViewById(R.id.audio_list_item_name)).getText().toString());
        assertEquals(View.VISIBLE, animation(0).getVisibility());
        assertEquals(View.INVISIBLE, progress(0).getVisibility());
        assertEquals("file:///android_asset/ico_frequency.gif", shadowOf(animation(0)).getLastLoadedUrl());
        assertEquals(View.INVISIBLE, animation(1).getVisibility());

        adapter.setSelectChoiseWhat(1);
        // The rows are laid out again so the adapter rebinds them with the new selection.
        shadowOf(list).populateItems();
        assertEquals(View.VISIBLE, animation(1).getVisibility());
        assertEquals(View.VISIBLE, progress(0).getVisibility());
        // Row 0 is no longer selected, so it shows its 20f share with one decimal.
        assertEquals("已播放20.0%", progress(0).getText().toString());
    }

    @Test
    public void playedShareBelowHundredElseComplete() {
        show(0f, 45.5f, 99.94f, 100f);
        // Below 100 the share keeps one decimal: 99.94 becomes 99.9, while 100 switches to the
        // completed text.
        assertEquals("已播放45.5%", progress(1).getText().toString());
        assertEquals("已播放99.9%", progress(2).getText().toString());
        assertEquals("已播完", progress(3).getText().toString());
    }
}
