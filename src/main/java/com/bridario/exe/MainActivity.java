package com.bridario.exe;

import android.os.Bundle;

import com.bridario.exe.update.UpdateApp;

import org.apache.cordova.CordovaActivity;

import Utils.LogUtil;

/**
 * The app's start: the Cordova activity that loads the launch page from res/xml/config.xml,
 * then checks for an app update.
 */
public class MainActivity extends CordovaActivity implements UpdateApp.UpdateListener {
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        loadUrl(launchUrl);
        new UpdateApp(this, this).runUpdateApp();
    }

    @Override
    public void onCheckError(int code, String errorMsg) {
        LogUtil.i("MainActivity", "update check failed: " + code + " " + errorMsg);
    }

    @Override
    public void noUpdate() {
        LogUtil.i("MainActivity", "no update");
    }

    @Override
    public void onUserCancel() {
        LogUtil.i("MainActivity", "update cancelled");
    }
}
