/*
 * Supplies the update library's download progress UI: a progress dialog that is fed percentages
 * until the download ends, and whose cancel button runs the library's cancel action.
 */
package com.bridario.exe.update;

import android.app.Activity;

import com.bridario.exe.R;

import Utils.DialogUtils;
import dialog.DownLoadDataProgressDialog;

import org.lzh.framework.updatepluginlib.base.DownloadCreator;
import org.lzh.framework.updatepluginlib.model.Update;

/**
 * 下载新版本的进度框，取消即停止下载
 */
public class ExeNeedDownloadCreator extends DownloadCreator {
    @Override
    public Progress create(Activity activity, Update update, Runnable cancel) {
        DownLoadDataProgressDialog dialog = DialogUtils.getInstance().downLoadProgressDialog(activity, cancel::run);
        dialog.setTittle(activity.getString(R.string.update_downloading, update.getVersionName()));
        return new Progress() {
            @Override
            public void onProgress(long current, long total) {
                // Multiplying in long before dividing keeps large sizes exact; for example,
                // 3,000,000 bytes of 12,000,000 gives 25.
                dialog.setProgress((int) (current * 100 / total));
            }

            @Override
            public void onEnd() {
                dialog.dialogDismiss();
            }
        };
    }
}
