/*
 * Stand-in for the Acp permission helper (com.mylhyl.acp), which is not served. It checks the asked
 * permissions: all granted answers onGranted; else a dialog shows the denied message, and its close
 * button (or its setting button, which opens the app's system settings) answers the denied ones.
 */
package com.mylhyl.acp;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;
import android.support.v4.content.ContextCompat;

import java.util.ArrayList;
import java.util.List;

public class Acp {
    private final Context context;

    private Acp(Context context) {
        this.context = context;
    }

    public static Acp getInstance(Context context) {
        return new Acp(context);
    }

    public void request(final AcpOptions options, final AcpListener listener) {
        final List<String> denied = new ArrayList<>();
        for (String permission : options.permissions) {
            if (ContextCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED) {
                denied.add(permission);
            }
        }
        if (denied.isEmpty()) {
            listener.onGranted();
            return;
        }
        new Handler(Looper.getMainLooper()).post(() -> new AlertDialog.Builder(context)
                .setMessage(options.deniedMessage)
                .setCancelable(false)
                .setNegativeButton(options.deniedCloseBtn, (dialog, which) -> listener.onDenied(denied))
                .setPositiveButton(options.deniedSettingBtn, (dialog, which) -> {
                    context.startActivity(new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                            Uri.fromParts("package", context.getPackageName(), null)));
                    listener.onDenied(denied);
                })
                .show());
    }
}
