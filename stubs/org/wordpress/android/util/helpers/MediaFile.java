// Stand-in for the WordPress Android utils' MediaFile (not served): one media item of a post.
package org.wordpress.android.util.helpers;

public class MediaFile {
    private String mediaId;
    private boolean video;
    private String fileURL;

    public String getMediaId() {
        return mediaId;
    }

    public void setMediaId(String mediaId) {
        this.mediaId = mediaId;
    }

    public void setVideo(boolean video) {
        this.video = video;
    }

    public String getFileURL() {
        return fileURL;
    }

    public void setFileURL(String fileURL) {
        this.fileURL = fileURL;
    }
}
