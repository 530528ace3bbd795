/*
 * Holds the live session settings and the currently open live room in static fields;
 * LiveRoomActivity sets and clears the activity field itself.
 */
package com.bridario.live.rongcloud.model;

import com.bridario.live.rongcloud.LiveRoomActivity;

/**
 * 直播的用户与会话信息（由直播插件的 init 设置），以及当前打开的直播间。
 */
public class LiveInfo {
    public static String tenantId;
    public static String token;
    public static String apiUrl;
    public static String liveUrl;
    public static String language;
    public static String userId;
    public static String userName;
    public static String vhallUserName;
    public static String vhallPassword;
    public static LiveRoomActivity activity;
}
