/*
 * Builds the dialog that offers a found update, showing its version name, formatted size and
 * change notes. The user's choice goes back to the update library through its confirm or cancel
 * action.
 */
package com.bridario.exe.update;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.text.format.Formatter;

import com.bridario.exe.R;

import org.lzh.framework.updatepluginlib.base.DialogCreator;
import org.lzh.framework.updatepluginlib.model.Update;

/**
 * 新版本提示框：版本、大小、更新内容，更新或取消
 */
public class ExeNeedUpdateCreator extends DialogCreator {
    @Override
    public Dialog create(Activity activity, Update update, Runnable confirm, Runnable cancel) {
        // The size is turned from bytes into a locale-formatted string, and the dialog can be
        // dismissed only through a button.
        return new AlertDialog.Builder(activity)
                .setTitle(R.string.update_title)
                .setMessage(activity.getString(R.string.update_message, update.getVersionName(),
                        Formatter.formatFileSize(activity, update.getFileSize()), update.getUpdateContent()))
                .setPositiveButton(R.string.update_now, (dialog, which) -> confirm.run())
                .setNegativeButton(R.string.update_later, (dialog, which) -> cancel.run())
                .setCancelable(false)
                .create();
    }
}
