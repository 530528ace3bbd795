/*
 * Sends a RichFileDataBean through UploadFileUtils.postArticle on a background thread, then
 * reports the outcome to a handler on the main thread. The success and failure message codes are
 * chosen by the constructor, which lets subclasses reuse the same flow.
 */
package com.quararex;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Handler;

import com.quararex.bean.RichFileDataBean;

/**
 * Publishes an article: the answer's body goes to the handler as message 100, a failure as 101.
 */
public class UpLoadRichTextHttpAsyncTask extends AsyncTask<Void, Void, String> {
    private final String url;
    private final RichFileDataBean bean;
    private final Handler handler;
    private final int success;
    private final int failure;

    public UpLoadRichTextHttpAsyncTask(Context context, String url, RichFileDataBean bean, Handler handler) {
        this(url, bean, handler, 100, 101);
    }

    /**
     * Package-private so that subclasses here can pick their own codes; AddArticleAsyncTask passes
     * 200 and 201.
     */
    UpLoadRichTextHttpAsyncTask(String url, RichFileDataBean bean, Handler handler, int success, int failure) {
        this.url = url;
        this.bean = bean;
        this.handler = handler;
        this.success = success;
        this.failure = failure;
    }

    @Override
    protected String doInBackground(Void... voids) {
        return UploadFileUtils.postArticle(url, bean);
    }

    @Override
    protected void onPostExecute(String body) {
        // Any failure inside postArticle gives a null body, which selects the failure code; the
        // message's obj is then null.
        handler.obtainMessage(body != null ? success : failure, body).sendToTarget();
    }
}
