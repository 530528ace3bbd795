// Stand-in for the update library org.lzh.framework.updatepluginlib (not served): base of the
// download dialog, shown when the download starts; cancel stops the download.
package org.lzh.framework.updatepluginlib.base;

import android.app.Activity;

import org.lzh.framework.updatepluginlib.model.Update;

public abstract class DownloadCreator {
    public abstract Progress create(Activity activity, Update update, Runnable cancel);

    public interface Progress {
        void onProgress(long current, long total);

        /** The download ended (done or failed). */
        void onEnd();
    }
}
