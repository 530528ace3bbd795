/*
 * Shows the app's modal dialogs through one lazily created shared instance. Each method builds a
 * dialog around the caller's listener, turns off dismissal by a tap outside it, and shows it at
 * once. The progress and delete variants return the dialog already showing, so the caller can hold
 * it and dismiss it later.
 */
package Utils;

import android.content.Context;

import com.bridario.ps.R;

import dialog.DownLoadDataProgressDialog;
import dialog.DownLoadNotWifiDialog;
import dialog.CalreTraDeleteDialog;

public class DialogUtils {
    /**
     * 将构造方法私有化
     */
    private DialogUtils() {
    }

    /**
     * 声明实例
     */
    private static DialogUtils instance = null;

    /**
     * 对外提供的公共方法
     */
    public static DialogUtils getInstance() {
        // Created on the first call and returned unchanged on every later call.
        if (instance == null) {
            instance = new DialogUtils();
        }

        return instance;
    }

    /**
     * 非WiFi环境下，下载弹窗
     *
     * @param context                  上下文对象
     * @param strTitle                 弹窗头部文本
     * @param strContent               弹窗提示内容
     * @param configCallbackListener   回调事件
     */
    public void downLoadNotWifiDialog(Context context, String strTitle, String strContent,
                                      DownLoadNotWifiDialog.ConfigCallbackListener configCallbackListener) {
        DownLoadNotWifiDialog downLoadNotWifiDialog = new DownLoadNotWifiDialog(context, R.style.customDailogStyle, strTitle,
                strContent,configCallbackListener);
        // A tap outside the dialog does not close it, so the user's choice reaches the caller
        // through the listener.
        downLoadNotWifiDialog.setCanceledOnTouchOutside(false);
        downLoadNotWifiDialog.show();
    }

    /**
     * 弹出下载数据的进度条
     *
     * @param context                 上下文对象
     * @param listener                回调事件
     * @return downLoadDataProgressDialog  返回进度条对象
     */
    public DownLoadDataProgressDialog downLoadProgressDialog(Context context, DownLoadDataProgressDialog.CancelCallbackListener listener) {
        DownLoadDataProgressDialog downLoadDataProgressDialog = new DownLoadDataProgressDialog(context, R.style.customDailogStyle, listener);
        downLoadDataProgressDialog.setCanceledOnTouchOutside(false);
        downLoadDataProgressDialog.show();

        // Returned while showing, so the caller keeps the reference to dismiss it when the
        // download ends.
        return downLoadDataProgressDialog;
    }

    /**
     * 超级文件删除弹出框
     *
     * @param context                 上下文对象
     * @param listener                回调事件
     * @return calreTraDeleteDialog  返回删除弹出框对象
     */
    public CalreTraDeleteDialog calreTraDeleteDialog(Context context, CalreTraDeleteDialog.DeleteConfigCallbackListener listener) {
        // Unlike the other two, this dialog is built without passing R.style.customDailogStyle.
        CalreTraDeleteDialog calreTraDeleteDialog = new CalreTraDeleteDialog(context, listener);
        calreTraDeleteDialog.setCanceledOnTouchOutside(false);
        calreTraDeleteDialog.show();

        return calreTraDeleteDialog;
    }
}
