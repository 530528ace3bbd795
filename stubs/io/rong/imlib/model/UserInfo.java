/*
 * Stand-in for the RongCloud IM user (io.rong.imlib.model.UserInfo), which is not served: a chat user.
 * Only the name is read here.
 */
package io.rong.imlib.model;

import android.net.Uri;

public class UserInfo {
    private final String name;

    public UserInfo(String userId, String name, Uri portraitUri) {
        this.name = name;
    }

    public String getName() {
        return name;
    }
}
