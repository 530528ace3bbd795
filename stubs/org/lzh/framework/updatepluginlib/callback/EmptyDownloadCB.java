// Stand-in for the update library org.lzh.framework.updatepluginlib (not served): the download
// callbacks, doing nothing unless overridden.
package org.lzh.framework.updatepluginlib.callback;

import java.io.File;

public class EmptyDownloadCB {
    public void onUpdateComplete(File file) {
    }

    public void onUpdateError(int code, String errorMsg) {
    }
}
