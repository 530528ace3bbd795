/*
 * Blocking OkHttp helpers for the editor. getPath turns a picked Uri into a readable file path,
 * uploadFile streams a file as multipart while reporting percent progress to a handler, and
 * postArticle sends a RichFileDataBean as JSON. All network calls share CLIENT and block, so they
 * must run off the main thread, as the AsyncTasks here do.
 */
package com.quararex;

import android.content.Context;
import android.net.Uri;
import android.os.Handler;

import com.quararex.bean.RichFileDataBean;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.SocketTimeoutException;
import java.net.URLConnection;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okio.Buffer;
import okio.BufferedSink;
import okio.Source;
import okio.Okio;

/**
 * The editor's HTTP calls: picked files to local paths, photo uploads with progress, and article
 * and draft posts.
 */
public class UploadFileUtils {
    /**
     * One client shared by this class and the draft fetch task, so they reuse its connection pool.
     */
    static final OkHttpClient CLIENT = new OkHttpClient();

    /** A file Uri's path, or the picked content copied into the cache folder; null when unreadable. */
    public static String getPath(Context context, Uri uri) {
        // A file Uri already names a path; any other scheme is copied through the ContentResolver.
        if ("file".equals(uri.getScheme())) {
            return uri.getPath();
        }
        // The copy is always given a .jpg name, whatever the picked content is, and its name is
        // unique by millisecond.
        File file = new File(context.getCacheDir(), "pick_" + System.currentTimeMillis() + ".jpg");
        try (InputStream in = context.getContentResolver().openInputStream(uri);
             OutputStream out = new FileOutputStream(file)) {
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) != -1) {
                out.write(buffer, 0, n);
            }
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
        return file.getPath();
    }

    /**
     * Uploads the file as the multipart part "file" and answers the body, or null. The handler hears
     * 2000 with the percent sent in arg1, then on failure 2002 (error) or 20020 (timeout) with the
     * type in arg1.
     */
    public static String uploadFile(final File file, String url, String token, final Handler handler, int type) {
        // The MIME type is guessed from the file name, e.g. "a.png" gives image/png; an unknown
        // extension falls back to application/octet-stream.
        String mime = URLConnection.guessContentTypeFromName(file.getName());
        final MediaType mediaType = MediaType.parse(mime != null ? mime : "application/octet-stream");
        RequestBody fileBody = new RequestBody() {
            @Override
            public MediaType contentType() {
                return mediaType;
            }

            @Override
            public long contentLength() {
                // Matches the bytes writeTo sends, so it is also the denominator of the percent
                // below.
                return file.length();
            }

            @Override
            public void writeTo(BufferedSink sink) throws IOException {
                try (Source source = Okio.source(file)) {
                    Buffer buffer = new Buffer();
                    long sent = 0;
                    int percent = -1;
                    long n;
                    // Copies in chunks of up to 8192 bytes; an empty file returns -1 at once, so
                    // the division below never sees zero.
                    while ((n = source.read(buffer, 8192)) != -1) {
                        sink.write(buffer, n);
                        sent += n;
                        // Reports only when the whole percent changes. For a 1,000,000-byte file,
                        // the first 8192 bytes give 0 (percent moves from -1, so 0 is sent) and
                        // 16384 bytes give 1.
                        if (sent * 100 / file.length() != percent) {
                            percent = (int) (sent * 100 / file.length());
                            handler.obtainMessage(2000, percent, 0).sendToTarget();
                        }
                    }
                }
            }
        };
        RequestBody body = new MultipartBody.Builder().setType(MultipartBody.FORM)
                .addFormDataPart("file", file.getName(), fileBody).build();
        Request request = new Request.Builder().url(url).header("Authorization", token).post(body).build();
        try (Response response = CLIENT.newCall(request).execute()) {
            if (response.isSuccessful()) {
                return response.body().string();
            }
        } catch (SocketTimeoutException e) {
            handler.obtainMessage(20020, type, 0).sendToTarget();
            return null;
        } catch (IOException e) {
            e.printStackTrace();
        }
        // Reached after a non-2xx status or any other IOException.
        handler.obtainMessage(2002, type, 0).sendToTarget();
        return null;
    }

    /** Posts an article or a draft as JSON; answers the body, or null on any failure. */
    static String postArticle(String url, RichFileDataBean bean) {
        try {
            JSONObject json = new JSONObject();
            // article_id is sent as an int, 0 when it was never set.
            json.put("article_id", bean.getArticle_id());
            json.put("title", bean.getTitle());
            json.put("content", bean.getContent());
            // org.json's put with a null value removes the key, so an unset title, content or
            // cover is left out of the JSON rather than sent as null.
            json.put("cover_image", bean.getCover_image());
            // communities is nested as a JSON array, not as a string.
            json.put("communities", bean.getCommunities());
            // The token goes in the Authorization header, not in the JSON body.
            Request request = new Request.Builder().url(url).header("Authorization", bean.getToken())
                    .post(RequestBody.create(MediaType.parse("application/json; charset=utf-8"), json.toString())).build();
            try (Response response = CLIENT.newCall(request).execute()) {
                return response.isSuccessful() ? response.body().string() : null;
            }
        } catch (IOException | JSONException e) {
            e.printStackTrace();
            return null;
        }
    }
}
