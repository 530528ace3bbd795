package org.wordpress.android.editor;

import android.app.Activity;
import android.app.Fragment;
import android.net.Uri;
import android.view.DragEvent;

import com.asyncimageloader.CompetitionAsyncImageLoader;

import java.util.ArrayList;

import org.wordpress.android.util.helpers.MediaFile;

/**
 * The editor as its host sees it: title, HTML content, images and settings. The host activity is
 * its EditorFragmentListener.
 */
public abstract class EditorFragmentAbstract extends Fragment {
    public abstract void setTitle(CharSequence text);

    public abstract void setContent(CharSequence text);

    public abstract CharSequence getTitle() throws EditorFragment.IllegalEditorStateException;

    public abstract CharSequence getContent() throws EditorFragment.IllegalEditorStateException;

    /** Inserts the image at the cursor; a remote image loads through imageLoader, or the editor's own when null. */
    public abstract void appendMediaFile(MediaFile mediaFile, String imageUrl, CompetitionAsyncImageLoader imageLoader);

    public abstract void setTitlePlaceholder(CharSequence text);

    public abstract void setContentPlaceholder(CharSequence text);

    public abstract void setFeaturedImageSupported(boolean featuredImageSupported);

    protected EditorFragmentListener mEditorFragmentListener;
    protected boolean mIsLocalDraft;
    protected int mBlogSettingMaxImageWidth = 600;
    protected boolean mDebugModeEnabled;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        mEditorFragmentListener = (EditorFragmentListener) activity;
    }

    public void setLocalDraft(boolean isLocalDraft) {
        mIsLocalDraft = isLocalDraft;
    }

    /** The widest an image is shown in the editor, in pixels. */
    public void setBlogSettingMaxImageWidth(String maxImageWidth) {
        mBlogSettingMaxImageWidth = Integer.parseInt(maxImageWidth);
    }

    /** Debug mode logs the HTML the editor hands out. */
    public void setDebugModeEnabled(boolean debugModeEnabled) {
        mDebugModeEnabled = debugModeEnabled;
    }

    public enum TrackableEvent {
        IMAGE_ADDED,
        IMAGE_EDITED
    }

    public interface EditorFragmentListener {
        void onEditorFragmentInitialized();

        void onSettingsClicked();

        void onAddMediaClicked();

        void onMediaRetryClicked(String mediaId);

        void onMediaUploadCancelClicked(String mediaId, boolean delete);

        void onFeaturedImageChanged(long mediaId);

        void onVideoPressInfoRequested(String videoId);

        String onAuthHeaderRequested(String url);

        void saveMediaFile(MediaFile mediaFile);

        void onTrackableEvent(TrackableEvent event);

        /** The user asked to crop the image: the host crops src and answers under IMAGE_CUT. */
        void onCutImage(String imageId, String imageSrc);
    }

    public interface EditorDragAndDropListener {
        void onMediaDropped(ArrayList<Uri> mediaUri);

        void onRequestDragAndDropPermissions(DragEvent dragEvent);
    }
}
