/* Stand-in for the OkGo download client (com.lzy.okgo), which is not served: saves a download in the app's file folder. */
package com.lzy.okgo.callback;

import android.os.Handler;

import com.lzy.okgo.OkGo;
import com.lzy.okgo.request.BaseRequest;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import okhttp3.Call;
import okhttp3.Response;

public abstract class FileCallback {
    private final String fileName;

    public FileCallback(String fileName) {
        this.fileName = fileName;
    }

    public abstract void onSuccess(File file, Call call, Response response);

    public void onBefore(BaseRequest request) {
    }

    public void onAfter(File file, Exception e) {
    }

    /** currentSize and totalSize in bytes, progress 0..1, networkSpeed in bytes a second. */
    public void downloadProgress(long currentSize, long totalSize, float progress, long networkSpeed) {
    }

    public void onError(Call call, Response response, Exception e) {
    }

    /** Writes the body to getFilesDir()/fileName, telling the progress on the main thread. */
    public File saveFile(Response response, Handler main) throws IOException {
        File file = new File(OkGo.getContext().getFilesDir(), fileName);
        final long total = response.body().contentLength();
        long start = System.nanoTime();
        long done = 0;
        byte[] buffer = new byte[8192];
        try (InputStream in = response.body().byteStream(); OutputStream out = new FileOutputStream(file)) {
            for (int n; (n = in.read(buffer)) != -1; ) {
                out.write(buffer, 0, n);
                done += n;
                final long current = done;
                final long speed = current * 1000000000L / Math.max(1, System.nanoTime() - start);
                main.post(new Runnable() {
                    @Override
                    public void run() {
                        downloadProgress(current, total, total > 0 ? (float) current / total : 0f, speed);
                    }
                });
            }
        }
        return file;
    }
}
