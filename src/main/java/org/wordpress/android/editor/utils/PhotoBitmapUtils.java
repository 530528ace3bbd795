/*
 * Turns a photo upright: it reads the EXIF orientation, rotates the decoded bitmap by that amount
 * and writes the result as a JPEG into the cache directory, returning the path the caller should
 * use from then on. getFileSize only reports a file's length.
 */
package org.wordpress.android.editor.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Photo file helpers for the editor.
 */
public class PhotoBitmapUtils {

    /** A copy of the photo turned upright by its EXIF orientation, or the path itself when it is upright. */
    public static String amendRotatePhoto(String path, Context context) throws IOException {
        int orientation = new ExifInterface(path).getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
        // Only the three plain rotations are mapped; mirrored or unknown orientations give 0, and
        // the original path comes back untouched.
        int degrees = orientation == ExifInterface.ORIENTATION_ROTATE_90 ? 90
                : orientation == ExifInterface.ORIENTATION_ROTATE_180 ? 180
                : orientation == ExifInterface.ORIENTATION_ROTATE_270 ? 270 : 0;
        if (degrees == 0) {
            return path;
        }
        Bitmap bitmap = BitmapFactory.decodeFile(path);
        Matrix matrix = new Matrix();
        matrix.postRotate(degrees);
        Bitmap upright = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
        // The copy is named after the source file, so "a.jpg" becomes "upright_a.jpg" in the
        // cache, and a later photo with the same name overwrites it; the output is always JPEG,
        // whatever the input format.
        File file = new File(context.getCacheDir(), "upright_" + new File(path).getName());
        try (FileOutputStream out = new FileOutputStream(file)) {
            upright.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        return file.getPath();
    }

    public static long getFileSize(File file) {
        return file.length();
    }
}
