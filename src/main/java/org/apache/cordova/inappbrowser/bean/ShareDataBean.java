/*
 * A Serializable file entry that the page offers to share, read field by field by
 * ShareStatHttpAsyncTask. Only fileUrl has a setter; the other fields have getters only.
 */
package org.apache.cordova.inappbrowser.bean;

import java.io.Serializable;

/** A file the page offers to share; the share report sends these fields. */
public class ShareDataBean implements Serializable {
    private boolean can_download;
    private long fileSize;             // bytes
    /**
     * The two sizes use different units, so a value of 2048 here stands for the same amount as
     * 2,097,152 in fileSize.
     */
    private long cellularLimitedSize;  // KB
    private String url;
    private String downloadUrl;
    private String fileName;
    private String fileUrl;

    public boolean isCan_download() {
        return can_download;
    }

    public long getFileSize() {
        return fileSize;
    }

    public long getCellularLimitedSize() {
        return cellularLimitedSize;
    }

    public String getUrl() {
        return url;
    }

    public String getDownloadUrl() {
        return downloadUrl;
    }

    public String getFileName() {
        return fileName;
    }

    public String getFileUrl() {
        return fileUrl;
    }

    public void setFileUrl(String fileUrl) {
        this.fileUrl = fileUrl;
    }
}
