/*
 * Offers an update only when its version code is strictly greater than the installed app's, so an
 * equal or lower code means no update.
 */
package com.bridario.exe.update;

import android.app.Activity;

import org.lzh.framework.updatepluginlib.base.UpdateChecker;
import org.lzh.framework.updatepluginlib.model.Update;

/**
 * 检查解析出的版本是否比已安装的版本新
 */
public class ExeUpdateChecker extends UpdateChecker {
    @Override
    public boolean check(Activity activity, Update update) throws Exception {
        return update.getVersionCode() > activity.getPackageManager().getPackageInfo(activity.getPackageName(), 0).versionCode;
    }
}
