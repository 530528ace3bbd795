/*
 * Robolectric tests for ImagePagerActivity. The helper `open` writes one real PNG into the cache
 * folder and passes three Image entries that share it, plus a start index, through the launch
 * Intent. The tests then read the page counter, the watermark view's visibility and the photo
 * view's drawable. They expect a one-based "n/3" counter, a visible watermark for entries whose
 * second value is set, an invisible one for the entry where it is null, and the decoded bitmap in
 * the photo view.
 */
package sylanex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.TransitionDrawable;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bridario.ps.R;
import com.bumptech.glide.load.resource.bitmap.GlideBitmapDrawable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Arrays;

import pojo.Image;

@RunWith(RobolectricTestRunner.class)
public class ImagePagerActivityTest {
    private final Context context = RuntimeEnvironment.getApplication();

    /**
     * Writes an actual PNG rather than a fake path so Glide has a decodable file to load;
     * `setup()` runs the activity through create, start and resume, so its views exist before any
     * assertion reads them.
     */
    private ImagePagerActivity open(int index) throws Exception {
        File photo = new File(context.getCacheDir(), "photo.png");
        Bitmap bitmap = Bitmap.createBitmap(60, 40, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(0xFF2E7D32);
        try (FileOutputStream out = new FileOutputStream(photo)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // Only the middle entry has a null second value; both tests rely on its page (index 1,
        // shown as "2/3") having an invisible watermark.
        ArrayList<Image> images = new ArrayList<>(Arrays.asList(new Image(photo.getPath(), "张三 0012"),
                new Image(photo.getPath(), null), new Image(photo.getPath(), "李四 0034")));
        Intent intent = new Intent(context, ImagePagerActivity.class)
                .putExtra(ImagePagerActivity.EXTRA_IMAGES, images)
                .putExtra(ImagePagerActivity.EXTRA_IMAGE_INDEX, index);
        return Robolectric.buildActivity(ImagePagerActivity.class, intent).setup().get();
    }

    /**
     * Returns the counter text, for example "1/3" on the first of three pages.
     */
    private static String index(ImagePagerActivity activity) {
        return ((TextView) activity.findViewById(R.id.index_tv)).getText().toString();
    }

    /**
     * Returns a View visibility constant such as View.VISIBLE or View.INVISIBLE.
     */
    private static int watermark(ImagePagerActivity activity) {
        return activity.findViewById(R.id.water_mark_view).getVisibility();
    }

    @Test
    public void pagesShowOneBasedIndexWatermarkAndImage() throws Exception {
        ImagePagerActivity activity = open(0);
        assertEquals("1/3", index(activity));
        assertEquals(View.VISIBLE, watermark(activity));

        // Glide cross-fades from the placeholder to the image.
        ImageView photo = activity.findViewById(R.id.photo_iv);
        // Glide decodes off the main thread, so each pass both sleeps in real time and idles the
        // main looper so that posted results can run; 200 passes of 25 ms cap the wait at about 5
        // seconds, after which the cast below fails.
        for (int i = 0; i < 200 && !(photo.getDrawable() instanceof TransitionDrawable); i++) {
            Thread.sleep(25);
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(25));
        }
        // Layer 1 of the TransitionDrawable is the drawable being faded to, so this checks that
        // the loaded bitmap arrived.
        assertTrue(((TransitionDrawable) photo.getDrawable()).getDrawable(1) instanceof GlideBitmapDrawable);

        ((ViewPager) activity.findViewById(R.id.viewpager)).setCurrentItem(1);
        // Idling the looper lets the page-change handling run before the counter and watermark are
        // read.
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(25));
        assertEquals("2/3", index(activity));
        assertEquals(View.INVISIBLE, watermark(activity));
    }

    @Test
    public void openedAtAnIndexShowsThatPageAndItsWatermarkState() throws Exception {
        // Opening at index 1 checks that the start index from the Intent is applied on first
        // display, not only after paging.
        ImagePagerActivity activity = open(1);
        assertEquals("2/3", index(activity));
        assertEquals(View.INVISIBLE, watermark(activity));
    }
}
