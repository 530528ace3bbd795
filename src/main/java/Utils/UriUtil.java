/*
 * Maps a Uri to a file system path: file Uris directly, and any other scheme through a media store
 * query.
 */
package Utils;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

/**
 * Uri helpers.
 */
public class UriUtil {
    /**
     * 获取Uri对应文件的真实路径：file Uri 取其路径，content Uri 查媒体库的 DATA 列
     */
    public static String getRealFilePath(Context context, Uri uri) {
        String scheme = uri.getScheme();
        // A Uri parsed from a bare path such as /sdcard/a.jpg has no scheme, so it is handled like
        // a file Uri.
        if (scheme == null || ContentResolver.SCHEME_FILE.equals(scheme)) {
            return uri.getPath();
        }
        String path = null;
        Cursor cursor = context.getContentResolver().query(uri, new String[]{MediaStore.Images.Media.DATA}, null, null, null);
        if (cursor != null) {
            // An empty cursor, or a null one from the resolver, leaves the result null.
            if (cursor.moveToFirst()) {
                path = cursor.getString(cursor.getColumnIndex(MediaStore.Images.Media.DATA));
            }
            cursor.close();
        }
        return path;
    }
}
