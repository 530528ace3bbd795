package com.bridario.live.rongcloud.model;

/**
 * The live room's shared settings.
 */
public class LiveInfo {
    /** The app's language setting ("default", "en-us", "zh-cn", "zh-tw", "vi-vn"). */
    public static String language;
}
