// Stand-in for the WordPress Android utils' AppLog (not served): tagged debug logging to logcat.
package org.wordpress.android.util;

import android.util.Log;

public class AppLog {
    public enum T {
        EDITOR
    }

    public static void d(T tag, String message) {
        Log.d("WordPress-" + tag.name(), message);
    }
}
