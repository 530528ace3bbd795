package org.wordpress.android.editor;

import java.io.Serializable;

/**
 * A community an article can go to: id, name, whether it is the default and whether it is picked.
 */
public class CommunityDataBean implements Serializable {
    private String communityId;
    private String communityName;
    private boolean defaulCheck;
    private boolean check;

    public String getCommunityId() {
        return communityId;
    }

    public void setCommunityId(String communityId) {
        this.communityId = communityId;
    }

    public String getCommunityName() {
        return communityName;
    }

    public void setCommunityName(String communityName) {
        this.communityName = communityName;
    }

    public void setDefaulCheck(boolean defaulCheck) {
        this.defaulCheck = defaulCheck;
    }

    public boolean isCheck() {
        return check;
    }

    public void setCheck(boolean check) {
        this.check = check;
    }
}
