package org.wordpress.android.editor;

import android.support.v4.content.FileProvider;

/**
 * Shares the editor's camera files with the camera app (its own class, so that its manifest entry
 * stays apart from any other FileProvider's).
 */
public class EditorFileProvider extends FileProvider {
}
