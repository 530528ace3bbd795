/* Stand-in for the OkGo download client (com.lzy.okgo), which is not served: built on OkHttp. */
package com.lzy.okgo;

import android.app.Application;
import android.content.Context;
import android.util.Log;

import com.lzy.okgo.cache.CacheMode;
import com.lzy.okgo.cookie.store.PersistentCookieStore;
import com.lzy.okgo.request.BaseRequest;

import java.io.IOException;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Response;

public class OkGo {
    private static OkGo instance;
    private static Context context;
    private final OkHttpClient.Builder builder = new OkHttpClient.Builder();
    private OkHttpClient client;
    private String debugTag;

    private OkGo() {
        builder.addInterceptor(new Interceptor() {
            @Override
            public Response intercept(Chain chain) throws IOException {
                Response response = chain.proceed(chain.request());
                // This logs only the method, URL and status code of each call, while OkGo's debug
                // logging also prints headers and bodies.
                if (debugTag != null) {
                    Log.d(debugTag, chain.request().method() + " " + chain.request().url() + " -> " + response.code());
                }
                return response;
            }
        });
    }

    public static void init(Application app) {
        context = app;
    }

    public static Context getContext() {
        return context;
    }

    public static OkGo getInstance() {
        if (instance == null) {
            instance = new OkGo();
        }
        return instance;
    }

    public static BaseRequest get(String url) {
        return new BaseRequest(url);
    }

    public OkHttpClient getOkHttpClient() {
        if (client == null) {
            client = builder.build();
        }
        return client;
    }

    public OkGo debug(String tag) {
        debugTag = tag;
        return this;
    }

    public OkGo setConnectTimeout(long millis) {
        builder.connectTimeout(millis, TimeUnit.MILLISECONDS);
        client = null;
        return this;
    }

    public OkGo setReadTimeOut(long millis) {
        builder.readTimeout(millis, TimeUnit.MILLISECONDS);
        client = null;
        return this;
    }

    public OkGo setWriteTimeOut(long millis) {
        builder.writeTimeout(millis, TimeUnit.MILLISECONDS);
        client = null;
        return this;
    }

    /** Only NO_CACHE is used: OkHttp keeps no cache unless given one, so there is nothing to set. */
    public OkGo setCacheMode(CacheMode mode) {
        return this;
    }

    /** The cache time matters only with a cache, which NO_CACHE doesn't keep. */
    public OkGo setCacheTime(long millis) {
        return this;
    }

    public OkGo setCookieStore(PersistentCookieStore store) {
        builder.cookieJar(store);
        client = null;
        return this;
    }

    public void cancelTag(Object tag) {
        for (Call call : getOkHttpClient().dispatcher().queuedCalls()) {
            if (tag.equals(call.request().tag())) {
                call.cancel();
            }
        }
        for (Call call : getOkHttpClient().dispatcher().runningCalls()) {
            if (tag.equals(call.request().tag())) {
                call.cancel();
            }
        }
    }
}
