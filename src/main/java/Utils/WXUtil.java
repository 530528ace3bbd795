package Utils;

import android.content.Context;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class WXUtil {
    /** The bytes of the named file in the app's file folder, or null when it can't be read. */
    public static byte[] inputStreamToByte(Context context, String fileName) {
        try (InputStream in = context.openFileInput(fileName)) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            for (int n; (n = in.read(buffer)) != -1; ) {
                out.write(buffer, 0, n);
            }
            return out.toByteArray();
        } catch (IOException | IllegalArgumentException e) {
            return null;
        }
    }
}
