/*
 * Shows a progress dialog with a title, a text line, a progress bar and a cancel button. The
 * constructors only store the layout, the texts and the listener. onCreate inflates either the
 * given layout or a default one and looks up the views, so setTittle, setButtonText and
 * setProgress work only after the dialog has been created. Cancel notifies the optional listener
 * and then dismisses, while the back key is ignored.
 */
package dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.bridario.ps.R;

/**
 * 显示下载进度框
 */

public class DownLoadDataProgressDialog extends Dialog {

    private TextView dialog_progress_title_tv;
    private TextView dialog_progress_tv;
    private ProgressBar dialog_progress_progressBar;
    private Button dialog_progress_button_cancel_bt;

    private Context     context;
    /**
     * Zero means no layout was given; onCreate then inflates the default progress layout.
     */
    private int         layoutRes=0;
    /**
     * Empty by default, so the shorter constructors leave the title and text blank until the
     * setters or setProgress change them.
     */
    private String      dialog_title = "";
    private String      dialog_context = "";
    private CancelCallbackListener cancelCallbackListener;

    /*
        构造方法传参
     */
    public DownLoadDataProgressDialog(Context context, int layoutRes, int themeResId, String dialog_title, String dialog_context, CancelCallbackListener cancelCallbackListener){
        super(context,themeResId);
        this.layoutRes              = layoutRes;
        this.context                = context;
        this.dialog_title           = dialog_title;
        this.dialog_context         = dialog_context;
        this.cancelCallbackListener = cancelCallbackListener;
    }

    /*
       构造方法传参
    */
    public DownLoadDataProgressDialog(Context context, int themeResId, CancelCallbackListener cancelCallbackListener) {
        super(context, themeResId);
        this.context                = context;
        this.cancelCallbackListener = cancelCallbackListener;
    }

    /**
     * Without a theme or a listener, cancel only dismisses the dialog.
     */
    public DownLoadDataProgressDialog(Context context){
        super(context);
        this.context=context;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A custom layout must hold views with the four ids looked up below, or the setText calls
        // throw NullPointerException.
        if(layoutRes!=0){
            //如果有传入ID则使用传入的ID页面
            setContentView(layoutRes);
        }else{
            //加载默认页面
            setContentView(R.layout.download_data_progress_dialog);
        }

        dialog_progress_title_tv            = findViewById(R.id.dialog_progress_title_tv);
        dialog_progress_tv                  = findViewById(R.id.dialog_progress_tv);
        dialog_progress_progressBar         = findViewById(R.id.dialog_progress_progressBar);
        dialog_progress_button_cancel_bt    = findViewById(R.id.dialog_progress_button_cancel_bt);
        dialog_progress_title_tv.setText(dialog_title);
        dialog_progress_tv.setText(dialog_context);

        /*
            点击取消停止下载
         */
        dialog_progress_button_cancel_bt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //调取取消方法
                if (cancelCallbackListener != null) {
                    cancelCallbackListener.cancelCallback();
                }
                // Cancel notifies the listener, if there is one, first and then closes the dialog.
                dismiss();
            }
        });
    }

    /**
     * 使Dialog消失
     */
    public void dialogDismiss(){
        dismiss();
    }

    /**
     * 设置标题
     * @param tittle 标题内容
     */
    public void setTittle(String tittle) {
        // Works only after onCreate; before that the view fields are still null.
        dialog_progress_title_tv.setText(tittle);
    }

    /**
     * 设置按钮内容
     * @param buttonText 按钮文字
     */
    public void setButtonText(String buttonText){
        dialog_progress_button_cancel_bt.setText(buttonText);
    }

    /**
     * 设置进度条进度
     * @param progress 进度值
     */
    public void setProgress(int progress) {
        // The text shows the same number followed by a percent sign, e.g. 42 sets the bar to 42
        // and the text to 42%.
        dialog_progress_progressBar.setProgress(progress);
        dialog_progress_tv.setText(progress+"%");
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Returns false without calling super or dismissing, so this method never closes the
        // dialog for the back key; only cancel or dialogDismiss close it.
        return false;
    }

    /**
     * 取消事件回调
     */
    public interface CancelCallbackListener{
        void cancelCallback();
    }
}
