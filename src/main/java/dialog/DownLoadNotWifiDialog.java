/*
 * Asks the user to confirm an action with a title, a message and cancel and confirm buttons. The
 * constructors store the texts and an optional ConfigCallbackListener. onCreate inflates the given
 * or default layout, fills in the texts and routes both buttons to onClick. Confirm runs the
 * listener before closing, while cancel and the back key only close the dialog.
 */
package dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.bridario.ps.R;

public class DownLoadNotWifiDialog extends Dialog implements View.OnClickListener {

    private TextView dialog_title_tv;
    private TextView dialog_context_tv;
    private Button dialog_cancel_bt;
    private Button dialog_config_bt;

    private Context context;
    /**
     * Only the six-argument constructor sets this; zero makes onCreate use the default layout.
     */
    private int layoutRes=0;

    private String dialog_title = "";
    private String dialog_context = "";
    private ConfigCallbackListener configCallbackListener;

    /*
        构造方法传参
     */
    public DownLoadNotWifiDialog(Context context, int layoutRes, int themeResId, String dialog_title, String dialog_context, ConfigCallbackListener configCallbackListener){
        super(context,themeResId);
        this.layoutRes              = layoutRes;
        this.context                = context;
        this.dialog_title           = dialog_title;
        this.dialog_context         = dialog_context;
        this.configCallbackListener = configCallbackListener;
    }

    /*
       构造方法传参
    */
    public DownLoadNotWifiDialog(Context context, int themeResId, String dialog_title, String dialog_context,ConfigCallbackListener configCallbackListener) {
        super(context, themeResId);
        this.context                = context;
        this.dialog_title           = dialog_title;
        this.dialog_context         = dialog_context;
        this.configCallbackListener = configCallbackListener;
    }

    /**
     * Title and message stay empty and there is no listener, so confirm closes the dialog just
     * like cancel.
     */
    public DownLoadNotWifiDialog(Context context){
        super(context);
        this.context=context;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A custom layout needs all four ids looked up below; the texts are set before the buttons
        // are wired.
        if(layoutRes!=0){
            //如果有传入ID则使用传入的ID页面
            setContentView(layoutRes);
        }else{
            //加载默认页面
            setContentView(R.layout.download_data_not_wifi_dialog);
        }

        dialog_title_tv         = findViewById(R.id.dialog_title_tv);
        dialog_context_tv       = findViewById(R.id.dialog_context_tv);

        dialog_title_tv.setText(dialog_title);
        dialog_context_tv.setText(dialog_context);

        dialog_cancel_bt   = findViewById(R.id.dialog_cancel_bt);
        dialog_config_bt    = findViewById(R.id.dialog_config_bt);

        dialog_cancel_bt.setOnClickListener(this);
        dialog_config_bt.setOnClickListener(this);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if(keyCode == KeyEvent.KEYCODE_BACK){
            dismiss();
        }
        // Returns false even after dismissing on back, so the key is reported as unhandled here.
        return false;
    }

    @Override
    public void onClick(View v) {
        // Clicks are matched by reference against the button fields from onCreate, so a click from
        // any other view does nothing.
        if(v==dialog_cancel_bt){
            dismiss();
        }else if(v==dialog_config_bt){
            if(configCallbackListener!=null){
                configCallbackListener.configCallback();
            }

            dismiss();
        }
    }

    /**
     * 确认事件回调
     */
    public interface ConfigCallbackListener{
        void configCallback();
    }
}
