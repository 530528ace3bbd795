package com.bridario.exe;

import android.os.Bundle;

import org.apache.cordova.CordovaActivity;

/**
 * The app's start: the Cordova activity that loads the launch page from res/xml/config.xml.
 */
public class MainActivity extends CordovaActivity {
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        loadUrl(launchUrl);
    }
}
