package com.quararex;

import android.content.Context;
import android.os.Handler;

import com.quararex.bean.RichFileDataBean;

/**
 * Saves a draft: the answer's body goes to the handler as message 200, a failure as 201.
 */
public class AddArticleAsyncTask extends UpLoadRichTextHttpAsyncTask {
    public AddArticleAsyncTask(Context context, String url, RichFileDataBean bean, Handler handler) {
        super(url, bean, handler, 200, 201);
    }
}
