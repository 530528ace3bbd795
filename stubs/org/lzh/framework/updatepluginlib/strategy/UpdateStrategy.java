// Stand-in for the update library org.lzh.framework.updatepluginlib (not served): which dialogs the
// run shows and whether it installs at once.
package org.lzh.framework.updatepluginlib.strategy;

import org.lzh.framework.updatepluginlib.model.Update;

public interface UpdateStrategy {
    boolean isShowUpdateDialog(Update update);

    boolean isAutoInstall();

    boolean isShowDownloadDialog();
}
