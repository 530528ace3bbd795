package com.dalbenix;

import android.hardware.Camera;

/**
 * 权限检查（API 23 以前）。
 */
public class PermissionTool {
    /**
     * Whether the camera opens; it is released again.
     */
    public static boolean isCameraCanUse() {
        try {
            Camera camera = Camera.open();
            if (camera == null) {
                return false;
            }
            camera.release();
            return true;
        } catch (RuntimeException e) {
            return false;
        }
    }
}
