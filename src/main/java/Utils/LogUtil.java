/*
 * Writes info logs only when BuildConfig.DEBUG is true, so release builds log nothing.
 */
package Utils;

import android.util.Log;

import com.bridario.exe.BuildConfig;

public class LogUtil {
    public static void i(String tag, String msg) {
        if (BuildConfig.DEBUG) {
            Log.i(tag, msg);
        }
    }
}
