// Stand-in for the update library org.lzh.framework.updatepluginlib (not served): base of the
// app's checker, asked whether a parsed update is to be offered.
package org.lzh.framework.updatepluginlib.base;

import android.app.Activity;

import org.lzh.framework.updatepluginlib.model.Update;

public abstract class UpdateChecker {
    public abstract boolean check(Activity activity, Update update) throws Exception;
}
