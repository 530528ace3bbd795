package org.apache.cordova.inappbrowser;

import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;

import org.apache.cordova.CordovaPlugin;

/** The in-app browser plugin, with the members the share pop and the viewers use. */
public class InAppBrowser extends CordovaPlugin {
    private View shareBackgroundView;

    /** Is WeChat installed? */
    public static boolean isWeixinAvilible(Context context) {
        try {
            context.getPackageManager().getPackageInfo("com.tencent.mm", 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /** Shows or hides the dim layer over the page behind the share pop. */
    public void setShareBackgroundViewsetVisibility(int visibility) {
        if (shareBackgroundView == null) {
            shareBackgroundView = new View(cordova.getActivity());
            shareBackgroundView.setBackgroundColor(Color.parseColor("#80000000"));
            cordova.getActivity().addContentView(shareBackgroundView,
                    new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        }
        shareBackgroundView.setVisibility(visibility);
    }
}
