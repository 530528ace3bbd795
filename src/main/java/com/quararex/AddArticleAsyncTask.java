package com.quararex;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Handler;

import com.quararex.bean.RichFileDataBean;

/**
 * Saves a draft: the answer's body goes to the handler as message 200, a failure as 201.
 */
public class AddArticleAsyncTask extends AsyncTask<Void, Void, String> {
    private final String url;
    private final RichFileDataBean bean;
    private final Handler handler;

    public AddArticleAsyncTask(Context context, String url, RichFileDataBean bean, Handler handler) {
        this.url = url;
        this.bean = bean;
        this.handler = handler;
    }

    @Override
    protected String doInBackground(Void... voids) {
        return UploadFileUtils.postArticle(url, bean);
    }

    @Override
    protected void onPostExecute(String body) {
        handler.obtainMessage(body != null ? 200 : 201, body).sendToTarget();
    }
}
