/*
 * Wraps Glide image loading behind a small fluent helper. A with(...) call binds a Glide
 * RequestManager to a Context, Activity, FragmentActivity or support Fragment, and the returned
 * Builder turns a URL, file, resource id or byte array into a request and then into an ImageView.
 * Every display path caches the source data on disk, sets loading, error and fallback images, and
 * picks a crop or fit transform from the view's scale type. A static block registers a dedicated
 * view tag id for Glide when the class loads.
 */
package Utils;

import android.app.Activity;
import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.widget.ImageView;

import com.bumptech.glide.DrawableRequestBuilder;
import com.bumptech.glide.DrawableTypeRequest;
import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.GlideDrawableImageViewTarget;
import com.bumptech.glide.request.target.Target;
import com.bumptech.glide.request.target.ViewTarget;
import com.bridario.ps.R;

import constants.ImageConstants;

import java.io.File;

public class ImageLoaderUtils {
    /**
     * Callback for loads that belong to a set of images: onStart fires before the request is
     * issued and onResourceReady once the image is set, each carrying the caller's index so it can
     * tell which item changed.
     */
    public static interface IImageLoad {
        public void onStart(int index);

        public void onResourceReady(int index);
    }

    /**
     * Holds only the RequestManager; the private constructor means instances come only from the
     * static with methods.
     */
    public static class Builder {
        private RequestManager mRequestManager;

        private Builder(RequestManager rm) {
            mRequestManager = rm;
        }

        /**
         *  if there is a url to load
         * @param url
         * @return
         */
        public DrawableTypeRequest load(String url) {
            // Returns the bare request with no caching or placeholder settings; the display
            // overloads below add those before calling into.
            return mRequestManager.load(url);
        }

        /**
         *  if there is a resId to load
         * @param resId
         * @return
         */
        public DrawableTypeRequest<Integer> load(int resId) {
            return mRequestManager.load(resId);
        }

        /***
         * if there is a file to  load
         * @param file
         * @return
         */
        public DrawableTypeRequest load(File file) {
            return mRequestManager.load(file);
        }

        public DrawableTypeRequest load(byte[] b) {
            return mRequestManager.load(b);
        }

        /**
         * 加载头像
         * @param url
         * @param iv
         * @return
         */
        public Target loadHead(String url, ImageView iv) {
            // Same settings as load(String, ImageView): the shared loading, fail and empty images
            // from ImageConstants.
            return load(load(url), iv, ImageConstants.LOADING_PIC, ImageConstants.FAIL_PIC, ImageConstants.EMPTY_PIC);
        }

        /**
         * 加载一张图片并显示 default
         * @param url
         * @param iv
         * @return
         */
        public Target load(String url, ImageView iv) {
            return load(load(url), iv, ImageConstants.LOADING_PIC, ImageConstants.FAIL_PIC, ImageConstants.EMPTY_PIC);
        }

        /**
         * 加载一张图片并显示 default
         * @param url
         * @param iv
         * @return
         */
        public Target load(String url, ImageView iv, int defaultIvRes) {
            // One resource stands for all three states; for example, passing a default avatar id
            // shows it while loading, after a failure and when the url is null.
            return load(load(url), iv, defaultIvRes, defaultIvRes, defaultIvRes);
        }

        public Target load(byte[] b, ImageView iv) {
            return load(load(b), iv, ImageConstants.LOADING_PIC, ImageConstants.FAIL_PIC, ImageConstants.EMPTY_PIC);
        }

        public Target load(File file, ImageView iv) {
            return load(load(file), iv, ImageConstants.LOADING_PIC, ImageConstants.FAIL_PIC, ImageConstants.EMPTY_PIC);
        }

        public Target load(int resId, ImageView iv) {
            return load(load(resId), iv, ImageConstants.LOADING_PIC, ImageConstants.FAIL_PIC, ImageConstants.EMPTY_PIC);
        }

        /**
         * SOURCE keeps the original fetched data on disk, so a later load can transform it again
         * without fetching it anew. The placeholder shows while loading, the error image after a
         * failed load, and the fallback when the model itself is null.
         */
        public Target load(DrawableTypeRequest requestBuilder, ImageView iv, int placeholderResId, int errorResId, int emptyResId) {
            DrawableRequestBuilder builder = requestBuilder.diskCacheStrategy(DiskCacheStrategy.SOURCE)
                    .placeholder(placeholderResId)
                    .error(errorResId)
                    .fallback(emptyResId);
            // Only CENTER_CROP and FIT_CENTER map to a transform here; any other scale type adds
            // none in this switch.
            switch (iv.getScaleType()) {
                case CENTER_CROP:
                    builder.centerCrop();
                    break;
                case FIT_CENTER:
                    builder.fitCenter();
                    break;
            }
            // The returned Target is bound to the view; a later load into the same view takes its
            // place.
            return builder.into(iv);
        }

        /**
         *  加载图片集合内的一张
         * @param index
         * @param uri
         * @param iv
         * @param listener
         * @return
         */
        public Target load(final int index, String uri, ImageView iv, final IImageLoad listener) {
            DrawableRequestBuilder builder = load(uri).diskCacheStrategy(DiskCacheStrategy.SOURCE)
                    .placeholder(ImageConstants.LOADING_PIC)
                    .error(ImageConstants.FAIL_PIC)
                    .fallback(ImageConstants.EMPTY_PIC);
            switch (iv.getScaleType()) {
                case CENTER_CROP:
                    builder.centerCrop();
                    break;
                case FIT_CENTER:
                    builder.fitCenter();
                    break;
            }
            builder.dontAnimate();
            // Fires on the calling thread before the request is even started, so it comes before
            // onResourceReady, even when the image is already cached.
            listener.onStart(index);
            // Subclassing the ImageView target lets super set the drawable first and then report
            // the index; a failed load never reaches onResourceReady, so the listener gets no
            // second call on error.
            return builder.into(new GlideDrawableImageViewTarget(iv) {
                @Override
                public void onResourceReady(GlideDrawable resource, GlideAnimation<? super GlideDrawable> animation) {
                    super.onResourceReady(resource, animation);
                    listener.onResourceReady(index);
                }
            });
        }

    }

    public static Builder with(Context context) {
        // Requests follow the lifecycle Glide derives from the given owner, so Activity and
        // Fragment loads pause and clear with that screen.
        return new Builder(Glide.with(context));
    }

    public static Builder with(FragmentActivity a) {
        return new Builder(Glide.with(a));
    }

    public static Builder with(Activity a) {
        return new Builder(Glide.with(a));
    }

    public static Builder with(Fragment f) {
        return new Builder(Glide.with(f));
    }

    public static void initImage(Context context, String uri, ImageView view,
                                 int ImageOnLoading, // 加载中显示的图片
                                 int ImageForEmpty, // 图片为空时显示的图片
                                 int ImageOnFail // 加载失败显示的图片
    ) {
        // Goes through load(String, ImageView), so the images shown while loading, when empty or
        // on failure are the ImageConstants ones.
        ImageLoaderUtils.with(context).load(uri, view);
    }

    static {
        // 为 Glide 指定 View tag 使用的 id
        try {
            // Gives Glide its own tag key so it does not occupy the view's plain setTag slot; any
            // exception is swallowed so loading this class never fails here.
            ViewTarget.setTagId(R.id.glide_tag_key);
        } catch (Exception e) {
        }
    }
}
