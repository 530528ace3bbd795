// Stand-in for the update library org.lzh.framework.updatepluginlib (not served): base of the
// update and install dialogs; the dialog runs confirm (download / install) or cancel.
package org.lzh.framework.updatepluginlib.base;

import android.app.Activity;
import android.app.Dialog;

import org.lzh.framework.updatepluginlib.model.Update;

public abstract class DialogCreator {
    public abstract Dialog create(Activity activity, Update update, Runnable confirm, Runnable cancel);
}
