/*
 * Follows a file the list cannot open onto CalreTraOpenFailActivity and back. The list starts that
 * screen with an intent, and the test builds the screen from that same intent. A delete there is
 * returned as a result, which the test hands back to the list. A second test starts the screen
 * directly with a data bean and shares an undecodable image to WeChat.
 */
package com.calretra;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.ListView;


import com.bridario.ps.R;
import com.calretra.bean.CalreTraDataBean;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class CalreTraOpenFailActivityTest {
    @Test
    public void textFileOpensInOtherAppOrIsDeletedThroughTheList() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        File text = CalreTraDataListActivityTest.file(context, "notes.txt", 100, CalreTraDataListActivityTest.T);
        Activity list = Robolectric.buildActivity(CalreTraDataListActivity.class).setup().get();
        // A text file has no viewer, so tapping its row starts the open-fail screen instead.
        shadowOf((ListView) list.findViewById(R.id.super_file_list_lv)).performItemClick(0);
        Intent start = shadowOf(list).getNextStartedActivity();
        assertEquals(CalreTraOpenFailActivity.class.getName(), start.getComponent().getClassName());

        // Built from the list's own intent, so the screen gets the same file data the list sent.
        Activity fail = Robolectric.buildActivity(CalreTraOpenFailActivity.class, start).setup().get();
        // The screen's own bar fills the action bar from end to end.
        View bar = fail.findViewById(R.id.super_file_open_fail_actionbar);
        int[] at = new int[2];
        bar.getLocationInWindow(at);
        // The bar must start at the window's left edge and be as wide as the decor view.
        assertEquals(0, at[0]);
        assertEquals(fail.getWindow().getDecorView().getWidth(), bar.getWidth());
        fail.findViewById(R.id.super_file_open_fail_open_in_other).performClick();
        Intent view = shadowOf(fail).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        // Opening in another app passes the file as a plain file URI with ACTION_VIEW.
        assertEquals(Uri.fromFile(text), view.getData());

        fail.findViewById(R.id.super_file_open_fail_more_line).performClick();
        CalreTraDataListActivityTest.popup(R.id.super_file_delete_item).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.super_file_dialog_delete_bt).performClick();
        assertEquals(CalreTraDataListActivity.DELETE_DATA, shadowOf(fail).getResultCode());
        // The screen reports the delete to its caller: DELETE_DATA as the result code, with the
        // file path as an extra.
        assertEquals(text.getPath(), shadowOf(fail).getResultIntent().getStringExtra("deleteFilePath"));

        // The result is delivered to the list as Android would on return. After that the file is
        // gone from disk and the list has no rows.
        shadowOf(list).receiveResult(start, shadowOf(fail).getResultCode(), shadowOf(fail).getResultIntent());
        assertFalse(text.exists());
        assertEquals(0, ((ListView) list.findViewById(R.id.super_file_list_lv)).getAdapter().getCount());
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)  // a decoder that refuses what isn't an image
    public void imageThatDoesNotDecodeGoesToWeChatWithoutThumbnail() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        File broken = CalreTraDataListActivityTest.notAnImage(context, "broken.png", 2048);
        CalreTraDataListActivityTest.installWeChat(context);
        // The screen is started directly with a bean built from the file, without going through
        // the list.
        Intent start = new Intent(context, CalreTraOpenFailActivity.class)
                .putExtra(CalreTraOpenFailActivity.SUPER_FILE_DATA, new CalreTraDataBean(broken));
        Activity fail = Robolectric.buildActivity(CalreTraOpenFailActivity.class, start).setup().get();
        fail.findViewById(R.id.super_file_open_fail_more_line).performClick();
        CalreTraDataListActivityTest.popup(R.id.super_file_send_wechat).performClick();
        Intent sent = shadowOf(fail).getNextStartedActivity();
        assertEquals(broken.getPath(), sent.getStringExtra("imagePath"));
        // The image is still sent by path, with no thumbnail since decoding failed.
        assertNull(sent.getByteArrayExtra("thumbData"));
    }
}
