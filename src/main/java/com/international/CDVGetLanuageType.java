/*
 * A Cordova plugin through which the page hands its language code to native code. execute keeps
 * the code in a static field, writes it to private preferences and echoes it back to the page's
 * success callback.
 */
package com.international;

import android.content.Context;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaPlugin;
import org.json.JSONArray;
import org.json.JSONException;

/**
 * 页面的语言（如 zh-cn、zh-tw、en-us、vi-vn）：action getLanuageType 收下页面的语言代码，保存在
 * INTERNATIONAL 和 language_setting 偏好的 language 中，供原生页面读取。
 */
public class CDVGetLanuageType extends CordovaPlugin {
    public static String INTERNATIONAL = "default";

    @Override
    public boolean execute(String action, JSONArray args, CallbackContext callbackContext) throws JSONException {
        if (!"getLanuageType".equals(action)) {
            // Returning false for any other action lets Cordova report it to the page as an
            // invalid action.
            return false;
        }
        // An empty args array makes getString(0) throw JSONException, which leaves execute before
        // anything is stored.
        INTERNATIONAL = args.getString(0);
        cordova.getActivity().getSharedPreferences("language_setting", Context.MODE_PRIVATE).edit()
                .putString("language", INTERNATIONAL).apply();
        callbackContext.success(INTERNATIONAL);
        return true;
    }
}
