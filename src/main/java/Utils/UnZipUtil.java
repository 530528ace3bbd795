package Utils;

import android.os.Handler;
import android.util.Log;

import java.util.List;

import net.lingala.zip4j.core.ZipFile;
import net.lingala.zip4j.exception.ZipException;
import net.lingala.zip4j.model.FileHeader;

import office.PDFViewActivity;

/** Unzips (with a password) in the background, telling the progress to a Handler. */
public class UnZipUtil {
    private static UnZipUtil instance;

    public static UnZipUtil getInstall() {
        if (instance == null) {
            instance = new UnZipUtil();
        }
        return instance;
    }

    /**
     * Sends PDFViewActivity.PROGRESS messages after each entry; the unzip is the last step of a
     * share, so arg1 runs from 75 up to 100.
     */
    public static void unzip(String zip, final String folder, String password, final Handler handler) throws ZipException {
        final ZipFile zipFile = new ZipFile(zip);
        if (zipFile.isEncrypted()) {
            zipFile.setPassword(password);
        }
        @SuppressWarnings("unchecked")
        final List<FileHeader> headers = zipFile.getFileHeaders();
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    for (int i = 0; i < headers.size(); i++) {
                        zipFile.extractFile(headers.get(i), folder);
                        handler.obtainMessage(PDFViewActivity.PROGRESS, 75 + 25 * (i + 1) / headers.size(), 0).sendToTarget();
                    }
                } catch (ZipException e) {
                    Log.e("UnZipUtil", "unzip " + zipFile.getFile(), e);
                }
            }
        }).start();
    }
}
