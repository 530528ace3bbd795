/*
 * Builds the dialog the update library shows once the new version has downloaded; its buttons hand
 * control back through the library's confirm and cancel actions.
 */
package com.bridario.exe.update;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;

import com.bridario.exe.R;

import org.lzh.framework.updatepluginlib.base.DialogCreator;
import org.lzh.framework.updatepluginlib.model.Update;

/**
 * 新版本已下载：安装或取消
 */
public class ExeNeedInstallCreator extends DialogCreator {
    @Override
    public Dialog create(Activity activity, Update update, Runnable confirm, Runnable cancel) {
        // The dialog is not cancelable, so back or an outside tap can't close it without one of
        // the two actions running.
        return new AlertDialog.Builder(activity)
                .setMessage(activity.getString(R.string.update_install_message, update.getVersionName()))
                .setPositiveButton(R.string.update_install, (dialog, which) -> confirm.run())
                .setNegativeButton(R.string.update_later, (dialog, which) -> cancel.run())
                .setCancelable(false)
                .create();
    }
}
