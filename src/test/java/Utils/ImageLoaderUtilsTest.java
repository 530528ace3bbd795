/*
 * Checks ImageLoaderUtils end to end under Robolectric. A small PNG of one solid colour is written
 * to the cache, then loaded by index into an ImageView. The test pumps the main looper until both
 * callbacks have fired, then checks their order, the index each one reports and a pixel of the
 * drawable that ends up in the view.
 */
package Utils;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Looper;
import android.widget.ImageView;

import com.bumptech.glide.load.resource.bitmap.GlideBitmapDrawable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ImageLoaderUtilsTest {
    @Test
    public void loadsFileIntoImageViewAndReportsTheIndex() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        File file = new File(activity.getCacheDir(), "cover.png");
        Bitmap bitmap = Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(0xFFC62828);
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        ImageView iv = new ImageView(activity);
        // No transformation for this scale type: the view shows the file's pixels as decoded.
        iv.setScaleType(ImageView.ScaleType.CENTER);
        activity.setContentView(iv);
        final List<String> events = new ArrayList<>();
        // Passing 4 rather than 0 shows that onStart and onResourceReady both report the index
        // given to load and not a default value.
        ImageLoaderUtils.with(activity).load(4, file.getPath(), iv, new ImageLoaderUtils.IImageLoad() {
            @Override
            public void onStart(int index) {
                events.add("start " + index);
            }

            @Override
            public void onResourceReady(int index) {
                events.add("ready " + index);
            }
        });
        // The load completes through tasks on the main looper, so each round sleeps and then
        // advances that looper 25 ms. It stops once both events are in or after 200 rounds, about
        // 5 seconds; a timeout shows up as a failed list comparison.
        for (int i = 0; i < 200 && events.size() < 2; i++) {
            Thread.sleep(25);
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(25));
        }
        assertEquals(Arrays.asList("start 4", "ready 4"), events);
        // (5, 5) lies well inside the 40x40 image, so the check reads a decoded pixel rather than
        // an edge.
        assertEquals(0xFFC62828, ((GlideBitmapDrawable) iv.getDrawable()).getBitmap().getPixel(5, 5));
    }
}
