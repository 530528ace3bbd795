package org.wordpress.android.editor;

import org.wordpress.android.util.helpers.MediaFile;

/**
 * Hears how an image's upload goes; may be called from any thread.
 */
public interface EditorMediaUploadListener {
    void onMediaUploadProgress(String mediaId, float progress);

    void onMediaUploadSucceeded(String mediaId, MediaFile mediaFile);
}
