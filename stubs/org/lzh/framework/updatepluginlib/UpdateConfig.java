// Stand-in for the update library org.lzh.framework.updatepluginlib (not served): the settings
// UpdateBuilder.check works with, set in chained calls.
package org.lzh.framework.updatepluginlib;

import org.lzh.framework.updatepluginlib.base.DialogCreator;
import org.lzh.framework.updatepluginlib.base.DownloadCreator;
import org.lzh.framework.updatepluginlib.base.UpdateChecker;
import org.lzh.framework.updatepluginlib.callback.EmptyCheckCB;
import org.lzh.framework.updatepluginlib.callback.EmptyDownloadCB;
import org.lzh.framework.updatepluginlib.model.CheckEntity;
import org.lzh.framework.updatepluginlib.model.UpdateParser;

public class UpdateConfig {
    private static final UpdateConfig CONFIG = new UpdateConfig();

    /**
     * These fields start null and nothing here fills them. The library's config falls back to its
     * own default checker and dialog creators for any it isn't given.
     */
    UpdateChecker checker;
    DialogCreator updateDialog;
    DownloadCreator downloadDialog;
    DialogCreator installDialog;
    CheckEntity entity;
    UpdateParser parser;
    EmptyCheckCB checkCB;
    EmptyDownloadCB downloadCB;

    public static UpdateConfig getConfig() {
        return CONFIG;
    }

    public UpdateConfig updateChecker(UpdateChecker checker) {
        this.checker = checker;
        return this;
    }

    public UpdateConfig updateDialogCreator(DialogCreator creator) {
        updateDialog = creator;
        return this;
    }

    public UpdateConfig downloadDialogCreator(DownloadCreator creator) {
        downloadDialog = creator;
        return this;
    }

    public UpdateConfig installDialogCreator(DialogCreator creator) {
        installDialog = creator;
        return this;
    }

    public UpdateConfig checkEntity(CheckEntity entity) {
        this.entity = entity;
        return this;
    }

    public UpdateConfig jsonParser(UpdateParser parser) {
        this.parser = parser;
        return this;
    }

    public UpdateConfig checkCB(EmptyCheckCB checkCB) {
        this.checkCB = checkCB;
        return this;
    }

    public UpdateConfig downloadCB(EmptyDownloadCB downloadCB) {
        this.downloadCB = downloadCB;
        return this;
    }
}
