/*
 * Drives CalreTraDataListActivity over real files in the app's files folder: listing, sizes,
 * icons, sorting, sharing to WeChat, opening and deleting. Static helpers create files with a set
 * length and modified time, build one row through the list's adapter, and reach views inside the
 * latest popup. CalreTraOpenFailActivityTest reuses these helpers. Rows are checked by position,
 * so each test sets modified times to fix the newest-first order.
 */
package com.calretra;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;


import com.bridario.ps.R;
import com.calretra.bean.CalreTraDataBean;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.RandomAccessFile;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.Random;

@RunWith(RobolectricTestRunner.class)
public class CalreTraDataListActivityTest {
    static final long T = 1714550400000L;  // whole seconds, so file systems keep it exactly
    private Context context;

    @Before
    public void setUp() {
        context = RuntimeEnvironment.getApplication();
    }

    /**
     * setLength gives a file of exactly size bytes, all zero. Setting the time afterwards fixes
     * the file's place in the time-ordered list.
     */
    static File file(Context context, String name, long size, long modified) throws Exception {
        File f = new File(context.getFilesDir(), name);
        try (RandomAccessFile out = new RandomAccessFile(f, "rw")) {
            out.setLength(size);
        }
        f.setLastModified(modified);
        return f;
    }

    static File notAnImage(Context context, String name, int size) throws Exception {
        File f = new File(context.getFilesDir(), name);
        // new char[size / 8] holds size / 8 NUL characters, and each becomes the 8-character "no
        // image". For example, 2048 gives 256 copies, or 2048 bytes; 200 * 1024 gives 25,600
        // copies, or 204,800 bytes.
        Files.write(f.toPath(), new String(new char[size / 8]).replace("\0", "no image").getBytes());
        return f;
    }

    static void installWeChat(Context context) {
        // The activity treats WeChat as installed only when this package is known to the package
        // manager.
        shadowOf(context.getPackageManager()).addPackage("com.tencent.mm");
    }

    static View row(Activity activity, int position) {
        ListView lv = activity.findViewById(R.id.super_file_list_lv);
        // The row is built straight from the adapter with no recycled view, so it can be read
        // without laying the list out.
        return lv.getAdapter().getView(position, null, lv);
    }

    static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    static View popup(int id) {
        // Popups are tracked on the application, so the latest one is the menu the last click
        // opened.
        return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(id);
    }

    private void share(Activity activity, int position) {
        // The row's more button opens the popup, then its send-to-WeChat entry is pressed.
        row(activity, position).findViewById(R.id.super_file_item_more).performClick();
        popup(R.id.super_file_send_wechat).performClick();
    }

    @Test
    public void listsFilesSharesToWeChatAndDeletes() throws Exception {
        File pdf = file(context, "report.pdf", 3000, T);
        File image = new File(context.getFilesDir(), "photo.png");
        // 900 × 800 pixels of opaque random colour barely compress, so the PNG exceeds 1 MB. The
        // fixed seed 1 makes the file the same on every run.
        int[] noise = new int[900 * 800];
        Random random = new Random(1);
        for (int i = 0; i < noise.length; i++) {
            noise[i] = 0xFF000000 | random.nextInt(0x1000000);
        }
        try (FileOutputStream out = new FileOutputStream(image)) {
            Bitmap.createBitmap(noise, 900, 800, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // The image is a minute newer than the PDF and the Word file a minute older, so newest
        // first gives photo.png, report.pdf, plan.docx.
        image.setLastModified(T + 60000);
        File doc = file(context, "plan.docx", 5000, T - 60000);
        installWeChat(context);
        Activity activity = Robolectric.buildActivity(CalreTraDataListActivity.class).setup().get();

        // Time order, newest first; name, size, time and icon or thumbnail per row.
        View imageRow = row(activity, 0);
        View pdfRow = row(activity, 1);
        assertEquals("photo.png", text(imageRow, R.id.super_file_item_name));
        assertTrue(image.length() > 1024 * 1024 && text(imageRow, R.id.super_file_item_size).endsWith("MB"));
        assertTrue(((ImageView) imageRow.findViewById(R.id.super_file_item_image)).getDrawable() instanceof BitmapDrawable);
        assertEquals("report.pdf", text(pdfRow, R.id.super_file_item_name));
        // 3000 / 1024 ≈ 2.93, shown with one decimal as 2.9KB.
        assertEquals("2.9KB", text(pdfRow, R.id.super_file_item_size));
        // The expected time is formatted in the default locale and time zone, as the row does, so
        // the check passes in any zone.
        assertEquals(new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.getDefault()).format(new Date(T)),
                text(pdfRow, R.id.super_file_item_time));
        assertEquals(R.drawable.ico_pdf, shadowOf(((ImageView) pdfRow.findViewById(R.id.super_file_item_image)).getDrawable()).getCreatedFromResId());
        assertEquals(R.drawable.ico_word, shadowOf(((ImageView) row(activity, 2).findViewById(R.id.super_file_item_image)).getDrawable()).getCreatedFromResId());

        // The image goes to WeChat as an image with a thumbnail, the PDF as a file.
        share(activity, 0);
        Intent sent = shadowOf(activity).getNextStartedActivity();
        assertEquals("com.tencent.mm", sent.getPackage());
        assertEquals("image", sent.getStringExtra("type"));
        assertEquals(image.getPath(), sent.getStringExtra("imagePath"));
        // For an image, the intent carries the path and a thumbnail; the PDF below goes as a file
        // with filePath instead.
        assertNotNull(sent.getByteArrayExtra("thumbData"));
        share(activity, 1);
        sent = shadowOf(activity).getNextStartedActivity();
        assertEquals("file", sent.getStringExtra("type"));
        assertEquals(pdf.getPath(), sent.getStringExtra("filePath"));

        // A tap opens the PDF viewer.
        ListView lv = activity.findViewById(R.id.super_file_list_lv);
        // Position 1 is the PDF, so the tap must open the PDF viewer with its path.
        shadowOf(lv).performItemClick(1);
        Intent open = shadowOf(activity).getNextStartedActivity();
        assertEquals("office.PDFViewActivity", open.getComponent().getClassName());
        assertEquals(pdf.getPath(), open.getStringExtra("FILE_PATH"));

        // Delete asks first, then removes the file from disk and the list.
        row(activity, 1).findViewById(R.id.super_file_item_more).performClick();
        popup(R.id.super_file_delete_item).performClick();
        // Choosing delete from the popup only asks; the file stays until the dialog's delete
        // button is pressed.
        assertTrue(pdf.exists());
        ShadowDialog.getLatestDialog().findViewById(R.id.super_file_dialog_delete_bt).performClick();
        assertFalse(pdf.exists());
        // Only the image and the Word file remain.
        assertEquals(2, lv.getAdapter().getCount());

        // Edit mode: check the Word file, delete the checked files.
        activity.findViewById(R.id.super_file_list_edit).performClick();
        // In edit mode a tap checks the row instead of opening it. Position 1 is now plan.docx,
        // since the PDF is gone.
        shadowOf(lv).performItemClick(1);
        activity.findViewById(R.id.super_file_list_delete_bt).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.super_file_dialog_delete_bt).performClick();
        assertFalse(doc.exists());
        assertTrue(image.exists());
        // The unchecked image stays as the only row.
        assertEquals("photo.png", ((CalreTraDataBean) lv.getAdapter().getItem(0)).getName());
        assertEquals(1, lv.getAdapter().getCount());
    }

    @Test
    public void sizeShowsKbUpTo950KbThenMb() throws Exception {
        // 950 * 1024 bytes is exactly 950 KB, the largest size still shown in KB.
        file(context, "a.bin", 950 * 1024, T);
        file(context, "b.bin", 951 * 1024, T - 1000);
        Activity activity = Robolectric.buildActivity(CalreTraDataListActivity.class).setup().get();
        assertEquals("950.0KB", text(row(activity, 0), R.id.super_file_item_size));
        // 951 * 1024 bytes is past the limit, so it shows in MB: 951 / 1024 ≈ 0.93, shown as
        // 0.9MB.
        assertEquals("0.9MB", text(row(activity, 1), R.id.super_file_item_size));
    }

    @Test
    public void weChatTakesUpTo10MbAndRefusesMore() throws Exception {
        file(context, "ten.zip", 10L * 1024 * 1024, T);
        // One byte over 10 MB, and a second older, so it sits in row 1 below the exact 10 MB file.
        file(context, "over.zip", 10L * 1024 * 1024 + 1, T - 1000);
        installWeChat(context);
        Activity activity = Robolectric.buildActivity(CalreTraDataListActivity.class).setup().get();
        share(activity, 1);
        assertEquals(context.getString(R.string.super_file_unshare_weichat), ShadowToast.getTextOfLatestToast());
        // A refused share shows the toast and starts nothing.
        assertNull(shadowOf(activity).getNextStartedActivity());
        share(activity, 0);
        assertEquals("file", shadowOf(activity).getNextStartedActivity().getStringExtra("type"));
    }

    @Test
    public void nameOrderShowsOneHeaderPerFirstLetter() throws Exception {
        String[] names = {"beta.txt", "Apple.txt", "cherry.txt", "avocado.txt", "Banana.txt"};
        for (int i = 0; i < names.length; i++) {
            // Each later name is a second newer, so the default time order is reversed from the
            // array: Banana.txt comes first and no header shows.
            file(context, names[i], 10, T + i * 1000);
        }
        Activity activity = Robolectric.buildActivity(CalreTraDataListActivity.class).setup().get();
        assertEquals(View.GONE, row(activity, 0).findViewById(R.id.super_file_firstletter_line).getVisibility());
        // The sort button switches to name order, which ignores case: Apple before avocado, Banana
        // before beta.
        activity.findViewById(R.id.super_file_list_sort).performClick();
        String[] order = {"Apple.txt", "avocado.txt", "Banana.txt", "beta.txt", "cherry.txt"};
        // Only the first row of each letter shows a header, written in upper case; null means the
        // header line is hidden.
        String[] headers = {"A", null, "B", null, "C"};
        for (int i = 0; i < order.length; i++) {
            View row = row(activity, i);
            assertEquals(order[i], text(row, R.id.super_file_item_name));
            assertEquals(headers[i] == null ? View.GONE : View.VISIBLE, row.findViewById(R.id.super_file_firstletter_line).getVisibility());
            if (headers[i] != null) {
                assertEquals(headers[i], text(row, R.id.super_file_firstletter_tv));
            }
        }
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)  // a decoder that refuses what isn't an image
    public void imageThatDoesNotDecodeListsWithPlainIconAndSharesWithoutThumbnail() throws Exception {
        // 204,800 bytes of text with an image extension, which the native decoder rejects.
        File broken = notAnImage(context, "broken.jpg", 200 * 1024);
        installWeChat(context);
        Activity activity = Robolectric.buildActivity(CalreTraDataListActivity.class).setup().get();
        // A file that fails to decode falls back to the generic icon instead of a thumbnail.
        assertEquals(R.drawable.ico_other, shadowOf(((ImageView) row(activity, 0).findViewById(R.id.super_file_item_image)).getDrawable()).getCreatedFromResId());
        share(activity, 0);
        Intent sent = shadowOf(activity).getNextStartedActivity();
        assertEquals(broken.getPath(), sent.getStringExtra("imagePath"));
        // The path is still sent as an image, but with no thumbnail bytes.
        assertNull(sent.getByteArrayExtra("thumbData"));
    }
}
