/*
 * Asks the user to confirm a forced delete with two buttons. Delete calls the
 * DeleteConfigCallbackListener given to the constructor, if it is not null, and then closes the
 * dialog; cancel and the back key only close it. The buttons are looked up and wired in onCreate,
 * so the callback can fire only once the dialog has been shown.
 */
package dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;

import com.bridario.ps.R;

/**
 * 强制删除文件的提示框
 */

public class CalreTraDeleteDialog extends Dialog implements View.OnClickListener{
    private Context               context;
    private DeleteConfigCallbackListener deleteConfigCallbackListener;

    private Button                super_file_dialog_delete_bt;
    private Button                super_file_dialog_cancel_bt;


    public CalreTraDeleteDialog(Context context,DeleteConfigCallbackListener deleteConfigCallbackListener){
        super(context);
        this.context                 = context;
        this.deleteConfigCallbackListener = deleteConfigCallbackListener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.super_file_delete_data_dialog);

        super_file_dialog_delete_bt = findViewById(R.id.super_file_dialog_delete_bt);
        super_file_dialog_cancel_bt = findViewById(R.id.super_file_dialog_cancel_bt);

        super_file_dialog_delete_bt.setOnClickListener(this);
        super_file_dialog_cancel_bt.setOnClickListener(this);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK){
            dismiss();
        }
        // Returns false even after dismissing on back, so the key is reported as not handled by
        // this method.
        return false;
    }

    /**
     * 控件的点击事件
     * */
    @Override
    public void onClick(View v) {
        if (v.getId()==R.id.super_file_dialog_delete_bt){
            // With a null listener, delete behaves like cancel and only closes the dialog.
            if (deleteConfigCallbackListener!=null){
                deleteConfigCallbackListener.deleteCallback();
            }
            dismiss();
        }else if (v.getId() == R.id.super_file_dialog_cancel_bt){
            dismiss();
        }
    }

    /**
     * 删除文件的接口
     * */
    public interface DeleteConfigCallbackListener{
        /**
         * Called before the dialog is dismissed, on the thread that handles the click.
         */
        void deleteCallback();
    }
}
