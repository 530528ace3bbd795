/*
 * Reports one share to a server in the background: doInBackground posts the ShareDataBean's seven
 * fields as JSON, and onPostExecute only logs the outcome. Nothing is sent back to the caller.
 */
package org.apache.cordova.inappbrowser;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.apache.cordova.inappbrowser.bean.ShareDataBean;
import org.json.JSONObject;

/** Reports a share to the knowledge server: POST url with the share's fields as JSON. */
public class ShareStatHttpAsyncTask extends AsyncTask<Void, Void, String> {
    private static final String TAG = "ShareStatHttpAsyncTask";
    /**
     * Static, so every report task shares one client and its connections.
     */
    private static final OkHttpClient client = new OkHttpClient();
    private final String url;
    private final ShareDataBean shareDataBean;

    public ShareStatHttpAsyncTask(Context context, String url, ShareDataBean shareDataBean) {
        this.url = url;
        this.shareDataBean = shareDataBean;
    }

    @Override
    protected String doInBackground(Void... params) {
        try {
            // The JSON keys mirror the bean's field names, including the mixed snake_case and
            // camelCase.
            JSONObject body = new JSONObject()
                    .put("can_download", shareDataBean.isCan_download())
                    .put("fileSize", shareDataBean.getFileSize())
                    .put("cellularLimitedSize", shareDataBean.getCellularLimitedSize())
                    .put("url", shareDataBean.getUrl())
                    .put("downloadUrl", shareDataBean.getDownloadUrl())
                    .put("fileName", shareDataBean.getFileName())
                    .put("fileUrl", shareDataBean.getFileUrl());
            // Sent without an Authorization header, unlike the editor's requests.
            Request request = new Request.Builder().url(url)
                    .post(RequestBody.create(MediaType.parse("application/json; charset=utf-8"), body.toString())).build();
            try (Response response = client.newCall(request).execute()) {
                // The answer joins status and body, e.g. "200 {...}"; a non-2xx status is still
                // returned here rather than treated as a failure.
                return response.code() + " " + response.body().string();
            }
        } catch (Exception e) {
            Log.e(TAG, "share report to " + url, e);
            return null;
        }
    }

    @Override
    protected void onPostExecute(String answer) {
        // A failed report is logged here as "share report: null", after the error logged above.
        Log.i(TAG, "share report: " + answer);
    }
}
