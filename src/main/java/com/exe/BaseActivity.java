package com.exe;

import android.support.v7.app.AppCompatActivity;

/**
 * The base of the app's native screens.
 */
public class BaseActivity extends AppCompatActivity {
}
