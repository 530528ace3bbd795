/*
 * Reports the device's preferred ABI, the first entry of Build.SUPPORTED_ABIS.
 */
package com.bridario.exe;

import android.os.Build;

public class Device {
    /**
     * 设备的CPU类型（首选ABI），如 arm64-v8a
     */
    public static String getCpuType() {
        return Build.SUPPORTED_ABIS[0];
    }
}
