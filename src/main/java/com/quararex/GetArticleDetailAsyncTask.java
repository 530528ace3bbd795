/*
 * Fetches one draft in the background with a GET carrying the token in the Authorization header.
 * The result is posted on the main thread, and only a non-null body reaches the handler.
 */
package com.quararex;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Handler;

import java.io.IOException;

import okhttp3.Request;
import okhttp3.Response;

/**
 * Fetches the draft with the given id; its body goes to the handler as message 101. A failed fetch
 * sends nothing.
 */
public class GetArticleDetailAsyncTask extends AsyncTask<Void, Void, String> {
    private final String url;
    private final String token;
    private final Handler handler;

    public GetArticleDetailAsyncTask(Context context, String url, String draftId, String token, Handler handler) {
        // The id is appended as is, so the base must end where the id begins: a base ending in
        // "/drafts/" and id "42" give a URL ending "/drafts/42".
        this.url = url + draftId;
        this.token = token;
        this.handler = handler;
    }

    @Override
    protected String doInBackground(Void... voids) {
        Request request = new Request.Builder().url(url).header("Authorization", token).build();
        try (Response response = UploadFileUtils.CLIENT.newCall(request).execute()) {
            // A non-2xx status yields null, just as an IOException does, so both cases end in
            // silence in onPostExecute.
            return response.isSuccessful() ? response.body().string() : null;
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }

    @Override
    protected void onPostExecute(String body) {
        if (body != null) {
            handler.obtainMessage(101, body).sendToTarget();
        }
    }
}
