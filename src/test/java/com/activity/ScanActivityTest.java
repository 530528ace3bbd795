/*
 * Drives ScanActivity the way a caller of the SCAN action would. Each run starts a fresh activity
 * and hands its preview its surface, then feeds in either a synthetic camera frame encoded with
 * ZXing or an album image returned through a chooser. The test then reads the result the activity
 * finishes with. Album images without a code go to the crop screen, and a crop that still has no
 * code leaves the activity scanning.
 */
package com.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.hardware.Camera;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bridario.ps.R;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.MultiFormatWriter;
import com.google.zxing.common.BitMatrix;
import com.yalantis.ucrop.UCrop;
import com.yalantis.ucrop.UCropActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboCursor;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Arrays;
import java.util.function.BooleanSupplier;

@RunWith(RobolectricTestRunner.class)
public class ScanActivityTest {
    private final Context context = RuntimeEnvironment.getApplication();

    /** Started as a caller does, by the SCAN action; the display then hands the preview its surface. */
    private ScanActivity start() {
        // Resolving the intent first proves that the manifest routes this action, within this
        // package, to ScanActivity.
        Intent scan = new Intent("com.google.zxing.client.android.SCAN").setPackage(context.getPackageName());
        assertEquals(ScanActivity.class.getName(),
                context.getPackageManager().resolveActivity(scan, 0).activityInfo.name);
        ScanActivity activity = Robolectric.buildActivity(ScanActivity.class, scan).setup().get();
        assertNull("only the screen's own bar shows", activity.getSupportActionBar());
        // Robolectric never creates surfaces, so surfaceCreated is called by hand on every
        // callback registered on the first child of zxingView, as the display would.
        SurfaceView surface = (SurfaceView) ((ViewGroup) activity.findViewById(R.id.zxingView)).getChildAt(0);
        for (SurfaceHolder.Callback callback : shadowOf(surface).getFakeSurfaceHolder().getCallbacks()) {
            callback.surfaceCreated(surface.getHolder());
        }
        return activity;
    }

    /**
     * Reads the private mCamera field of zxingView's class by reflection, so renaming that field
     * breaks every test that checks the flash or shows a frame.
     */
    private static Camera camera(ScanActivity activity) throws Exception {
        Object view = activity.findViewById(R.id.zxingView);
        java.lang.reflect.Field field = view.getClass().getDeclaredField("mCamera");
        field.setAccessible(true);
        return (Camera) field.get(view);
    }

    private static BitMatrix code(String text, BarcodeFormat format) throws Exception {
        return new MultiFormatWriter().encode(text, format, 480, 640);
    }

    /** A 640x480 NV21 preview frame of the sensor, which sees the upright (portrait) code turned. */
    private static void showFrame(ScanActivity activity, BitMatrix upright) throws Exception {
        // NV21 is a full Y plane followed by a half-size interleaved chroma plane, so 640*480*3/2
        // = 460800 bytes; filling with 128 makes the chroma neutral, and only the Y bytes are
        // written.
        byte[] frame = new byte[640 * 480 * 3 / 2];
        Arrays.fill(frame, (byte) 128);
        for (int y = 0; y < 480; y++) {
            for (int x = 0; x < 640; x++) {
                // Frame pixel (x, y) takes the code's module at (479 - y, x); for example, frame
                // (0, 0) reads code (479, 0). The portrait code thus lies turned a quarter in the
                // landscape frame, with dark modules as Y 0 and light ones as 255.
                frame[y * 640 + x] = (byte) (upright.get(479 - y, x) ? 0 : 255);
            }
        }
        shadowOf(camera(activity)).invokePreviewCallback(frame);
    }

    private static void await(BooleanSupplier done) throws InterruptedException {
        // Up to 400 rounds of 25 ms, about 10 seconds, each running the tasks pending on the main
        // looper; it returns silently on timeout, so callers' assertions report the failure.
        for (int i = 0; i < 400 && !done.getAsBoolean(); i++) {
            Thread.sleep(25);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    private static void assertAnswer(ScanActivity activity, String text, String format) throws Exception {
        // If the activity never finishes, the wait just runs out and the result-code assertion is
        // what fails.
        await(activity::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertEquals(text, shadowOf(activity).getResultIntent().getStringExtra("SCAN_RESULT"));
        assertEquals(format, shadowOf(activity).getResultIntent().getStringExtra("SCAN_RESULT_FORMAT"));
    }

    private File png(File file, BitMatrix code) throws Exception {
        Bitmap bitmap = Bitmap.createBitmap(480, 640, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(0xFFFFFFFF);
        // A null code leaves the bitmap plain white, an image with nothing to decode; the matrix
        // is copied unturned here, unlike in showFrame.
        for (int y = 0; code != null && y < 640; y++) {
            for (int x = 0; x < 480; x++) {
                bitmap.setPixel(x, y, code.get(x, y) ? 0xFF000000 : 0xFFFFFFFF);
            }
        }
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }

    /** Picks the file in the album: a gallery app hands it over as a content Uri. */
    private static void pick(ScanActivity activity, File file) {
        // The cursor registered for this Uri answers a DATA column holding the file's path, which
        // is how the picked Uri leads back to the written file.
        Uri uri = Uri.parse("content://com.example.gallery/images/7");
        RoboCursor cursor = new RoboCursor();
        cursor.setColumnNames(Arrays.asList(MediaStore.Images.Media.DATA));
        cursor.setResults(new Object[][]{{file.getPath()}});
        shadowOf(activity.getContentResolver()).setCursor(uri, cursor);
        choose(activity, uri);
    }

    private static void choose(ScanActivity activity, Uri uri) {
        activity.findViewById(R.id.photo_album_tv).performClick();
        // Tapping the album label has to start a chooser for a result; the test answers it with
        // RESULT_OK and the Uri as data, as a picker would.
        Intent chooser = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        shadowOf(activity).receiveResult(chooser, Activity.RESULT_OK, new Intent().setData(uri));
    }

    @Test
    public void cameraFrameWithQrCodeAnswersItsTextAsQrCode() throws Exception {
        ScanActivity activity = start();
        ImageView light = activity.findViewById(R.id.light_iv);
        // The first tap turns the torch on and the second turns it off, and the icon changes each
        // time; one pixel at (24, 24) is enough to tell the two drawables apart.
        light.performClick();
        assertEquals(Camera.Parameters.FLASH_MODE_TORCH, camera(activity).getParameters().getFlashMode());
        assertEquals(0xFFFFD600, ((BitmapDrawable) light.getDrawable()).getBitmap().getPixel(24, 24));
        light.performClick();
        assertEquals(Camera.Parameters.FLASH_MODE_OFF, camera(activity).getParameters().getFlashMode());
        assertEquals(0xFF616161, ((BitmapDrawable) light.getDrawable()).getBitmap().getPixel(24, 24));

        showFrame(activity, code("https://example.com/p?id=3", BarcodeFormat.QR_CODE));
        assertAnswer(activity, "https://example.com/p?id=3", "QR_CODE");
    }

    @Test
    public void eanForEightTwelveOrThirteenDigitsElseQrCode() throws Exception {
        // Each row holds the text, the symbol it is drawn as and the expected format. Texts of 8
        // or 12 digits drawn as QR still answer "EAN", so the format follows the text, not the
        // symbol; 10 digits, or 11 digits plus a letter, give "QR_CODE".
        Object[][] cases = {
                {"6901234567892", BarcodeFormat.EAN_13, "EAN"},
                {"12345678", BarcodeFormat.QR_CODE, "EAN"},
                {"123456789012", BarcodeFormat.QR_CODE, "EAN"},
                {"1234567890", BarcodeFormat.QR_CODE, "QR_CODE"},
                {"12345678901a", BarcodeFormat.QR_CODE, "QR_CODE"},
        };
        for (Object[] c : cases) {
            ScanActivity activity = start();
            showFrame(activity, code((String) c[0], (BarcodeFormat) c[1]));
            assertAnswer(activity, (String) c[0], (String) c[2]);
        }
    }

    @Test
    public void albumImageWithCodeAnswersItsText() throws Exception {
        ScanActivity activity = start();
        pick(activity, png(new File(context.getCacheDir(), "code.png"), code("album:42", BarcodeFormat.QR_CODE)));
        assertAnswer(activity, "album:42", "QR_CODE");
    }

    @Test
    public void albumImageWithoutCodeIsCroppedThenNotFoundKeepsScanning() throws Exception {
        ScanActivity activity = start();
        pick(activity, png(new File(context.getCacheDir(), "blank.png"), null));
        // The crop screen is started only after the picked image has been handled, so the test
        // waits for that launch before reading it.
        await(() -> shadowOf(activity).peekNextStartedActivityForResult() != null);
        ShadowActivity.IntentForResult crop = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(UCropActivity.class.getName(), crop.intent.getComponent().getClassName());
        assertEquals(69, crop.requestCode);
        assertEquals(context.getString(R.string.crop_qrcode_barcode), ShadowToast.getTextOfLatestToast());

        // The crop screen writes the still code-less crop to the output it was given.
        Uri output = crop.intent.getParcelableExtra(UCrop.EXTRA_OUTPUT_URI);
        // A blank PNG is written at the output path given to the crop, and RESULT_OK comes back
        // with that Uri, so the cropped file has no code either.
        png(new File(output.getPath()), null);
        shadowOf(activity).receiveResult(crop.intent, Activity.RESULT_OK,
                new Intent().putExtra(UCrop.EXTRA_OUTPUT_URI, output));
        await(() -> context.getString(R.string.no_found_qrcode).equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(context.getString(R.string.no_found_qrcode), ShadowToast.getTextOfLatestToast());
        // After the not-found toast the activity stays open, and the camera frame shown next is
        // still decoded and answered.
        assertFalse(activity.isFinishing());

        showFrame(activity, code("still scanning", BarcodeFormat.QR_CODE));
        assertAnswer(activity, "still scanning", "QR_CODE");
    }

    @Test
    public void albumUriWithoutCursorOrPathColumnGoesToTheCrop() throws Exception {
        // With no cursor, or with a cursor that has no DATA column, no file path is found, and the
        // content Uri itself becomes the crop screen's input.
        for (boolean withCursor : new boolean[]{false, true}) {
            ScanActivity activity = start();
            Uri uri = Uri.parse("content://com.example.docs/document/9");
            if (withCursor) {
                RoboCursor cursor = new RoboCursor();
                cursor.setColumnNames(Arrays.asList("_display_name"));
                cursor.setResults(new Object[][]{{"code.png"}});
                shadowOf(activity.getContentResolver()).setCursor(uri, cursor);
            }
            choose(activity, uri);
            await(() -> shadowOf(activity).peekNextStartedActivityForResult() != null);
            Intent crop = shadowOf(activity).getNextStartedActivityForResult().intent;
            assertEquals(uri, crop.getParcelableExtra(UCrop.EXTRA_INPUT_URI));
        }
    }
}
