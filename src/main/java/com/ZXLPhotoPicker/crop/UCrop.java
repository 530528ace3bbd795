package com.ZXLPhotoPicker.crop;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

/**
 * The app's crop module, on uCrop: its crop screen answers under REQUEST_CROP.
 */
public class UCrop {
    public static final int REQUEST_CROP = com.yalantis.ucrop.UCrop.REQUEST_CROP;

    private final com.yalantis.ucrop.UCrop mCrop;

    private UCrop(com.yalantis.ucrop.UCrop crop) {
        mCrop = crop;
    }

    /**
     * Crops source into the file behind destination.
     */
    public static UCrop of(Uri source, Uri destination) {
        return new UCrop(com.yalantis.ucrop.UCrop.of(source, destination));
    }

    public UCrop withAspectRatio(float x, float y) {
        mCrop.withAspectRatio(x, y);
        return this;
    }

    public UCrop withOptions(Options options) {
        mCrop.withOptions(options);
        return this;
    }

    public void start(Activity activity) {
        mCrop.start(activity);
    }

    /**
     * The cropped image's Uri in the crop screen's answer.
     */
    public static Uri getOutput(Intent intent) {
        return com.yalantis.ucrop.UCrop.getOutput(intent);
    }

    /**
     * Compression format and quality, bottom controls, free-style crop.
     */
    public static class Options extends com.yalantis.ucrop.UCrop.Options {
    }
}
