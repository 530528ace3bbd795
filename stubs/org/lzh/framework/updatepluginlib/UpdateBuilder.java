// Stand-in for the update library org.lzh.framework.updatepluginlib (not served): one update run.
// Posts the check request with OkHttp off the main thread, parses the answer with the parser, asks
// the checker, follows the strategy through the creators' dialogs, downloads the APK with progress
// and installs it by an install Intent (FileProvider URI); callbacks run on the main thread.
package org.lzh.framework.updatepluginlib;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.content.FileProvider;

import org.lzh.framework.updatepluginlib.base.DownloadCreator;
import org.lzh.framework.updatepluginlib.model.Update;
import org.lzh.framework.updatepluginlib.strategy.UpdateStrategy;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

public class UpdateBuilder {
    private static final OkHttpClient CLIENT = new OkHttpClient();
    private final Handler main = new Handler(Looper.getMainLooper());
    private final UpdateConfig config = UpdateConfig.getConfig();
    private UpdateStrategy strategy;
    private Activity activity;
    private Update update;

    public static UpdateBuilder create() {
        return new UpdateBuilder();
    }

    public UpdateBuilder strategy(UpdateStrategy strategy) {
        this.strategy = strategy;
        return this;
    }

    public void check(Activity activity) {
        this.activity = activity;
        FormBody.Builder form = new FormBody.Builder();
        for (Map.Entry<String, String> param : config.entity.getParams().entrySet()) {
            form.add(param.getKey(), param.getValue());
        }
        Request request = new Request.Builder().url(config.entity.getUrl())
                .method(config.entity.getMethod().name(), form.build()).build();
        CLIENT.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                main.post(() -> config.checkCB.onCheckError(-1, e.toString()));
            }

            @Override
            public void onResponse(Call call, Response response) {
                try (ResponseBody body = response.body()) {
                    if (!response.isSuccessful()) {
                        throw new IOException("HTTP " + response.code());
                    }
                    update = config.parser.parse(body.string());
                    main.post(config.checker.check(activity, update) ? UpdateBuilder.this::offer : config.checkCB::noUpdate);
                } catch (Exception e) {
                    main.post(() -> config.checkCB.onCheckError(response.code(), e.toString()));
                }
            }
        });
    }

    private void offer() {
        if (strategy.isShowUpdateDialog(update)) {
            config.updateDialog.create(activity, update, this::download, config.checkCB::onUserCancel).show();
        } else {
            download();
        }
    }

    private void download() {
        File apk = new File(new File(activity.getCacheDir(), "update"), update.getVersionName() + ".apk");
        Call call = CLIENT.newCall(new Request.Builder().url(update.getUpdateUrl()).build());
        DownloadCreator.Progress progress = strategy.isShowDownloadDialog()
                ? config.downloadDialog.create(activity, update, () -> {
                    call.cancel();
                    config.checkCB.onUserCancel();
                }) : null;
        call.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                main.post(() -> {
                    if (call.isCanceled()) {
                        return;
                    }
                    if (progress != null) {
                        progress.onEnd();
                    }
                    config.downloadCB.onUpdateError(-1, e.toString());
                });
            }

            @Override
            public void onResponse(Call call, Response response) {
                try (ResponseBody body = response.body()) {
                    if (!response.isSuccessful()) {
                        throw new IOException("HTTP " + response.code());
                    }
                    apk.getParentFile().mkdirs();
                    long total = body.contentLength();
                    long done = 0;
                    byte[] buffer = new byte[8192];
                    try (InputStream in = body.byteStream(); OutputStream out = new FileOutputStream(apk)) {
                        for (int n; (n = in.read(buffer)) != -1; ) {
                            out.write(buffer, 0, n);
                            done += n;
                            long current = done;
                            if (progress != null) {
                                main.post(() -> progress.onProgress(current, total));
                            }
                        }
                    }
                    main.post(() -> downloaded(apk, progress));
                } catch (IOException e) {
                    onFailure(call, e);
                }
            }
        });
    }

    private void downloaded(File apk, DownloadCreator.Progress progress) {
        if (progress != null) {
            progress.onEnd();
        }
        config.downloadCB.onUpdateComplete(apk);
        if (strategy.isAutoInstall()) {
            install(apk);
        } else {
            config.installDialog.create(activity, update, () -> install(apk), config.checkCB::onUserCancel).show();
        }
    }

    private void install(File apk) {
        Intent intent = new Intent(Intent.ACTION_VIEW)
                .setDataAndType(FileProvider.getUriForFile(activity, activity.getPackageName() + ".fileprovider", apk),
                        "application/vnd.android.package-archive")
                .addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        activity.startActivity(intent);
    }
}
