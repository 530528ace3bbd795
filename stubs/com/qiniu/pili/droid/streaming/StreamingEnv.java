/*
 * Stand-in for the Qiniu streaming SDK's set-up (com.qiniu.pili.droid.streaming), which is not served:
 * its native encoder and pusher are a device host that isn't here, so there is nothing to load.
 */
package com.qiniu.pili.droid.streaming;

import android.content.Context;

public class StreamingEnv {
    public static void init(Context context) {
    }
}
