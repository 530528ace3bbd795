/* Stand-in for the OkGo download client (com.lzy.okgo), which is not served: a GET run by OkHttp. */
package com.lzy.okgo.request;

import android.os.Handler;
import android.os.Looper;

import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.FileCallback;

import java.io.File;
import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Only the URL and a tag reach the OkHttp request. This stub sets no headers, query parameters or
 * cache mode, unlike OkGo's request builders.
 */
public class BaseRequest {
    private final String url;
    private Object tag;

    public BaseRequest(String url) {
        this.url = url;
    }

    public BaseRequest tag(Object tag) {
        this.tag = tag;
        return this;
    }

    /** Downloads in the background; every callback runs on the main thread. */
    public void execute(final FileCallback callback) {
        final Handler main = new Handler(Looper.getMainLooper());
        callback.onBefore(this);
        Request request = new Request.Builder().url(url).tag(tag).build();
        OkGo.getInstance().getOkHttpClient().newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                fail(call, null, e);
            }

            @Override
            public void onResponse(final Call call, final Response response) {
                try {
                    if (!response.isSuccessful()) {
                        throw new IOException("HTTP " + response.code() + " for " + url);
                    }
                    final File file = callback.saveFile(response, main);
                    main.post(new Runnable() {
                        @Override
                        public void run() {
                            callback.onSuccess(file, call, response);
                            callback.onAfter(file, null);
                        }
                    });
                } catch (IOException e) {
                    fail(call, response, e);
                } finally {
                    response.close();
                }
            }

            private void fail(final Call call, final Response response, final Exception e) {
                main.post(new Runnable() {
                    @Override
                    public void run() {
                        callback.onError(call, response, e);
                        callback.onAfter(null, e);
                    }
                });
            }
        });
    }
}
