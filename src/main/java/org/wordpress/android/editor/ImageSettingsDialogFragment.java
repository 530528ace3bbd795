/*
 * Builds an image's action menu from the id and src stored by newInstance and sends the chosen
 * action to the EditorFragment set as target fragment. The list has three items when src starts
 * with "http" and two otherwise. Clicks are mapped by position, so the item order and the click
 * branches must change together.
 */
package org.wordpress.android.editor;

import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;

import com.bridario.ps.R;

/**
 * An image's menu: replace it, crop it (once it is uploaded) or delete it. Its target is the
 * EditorFragment.
 */
public class ImageSettingsDialogFragment extends DialogFragment {

    /**
     * The arguments Bundle keeps id and src when the dialog is recreated; the caller also has to
     * set the target fragment, since every click calls a method on it.
     */
    static ImageSettingsDialogFragment newInstance(String imageId, String imageSrc) {
        ImageSettingsDialogFragment fragment = new ImageSettingsDialogFragment();
        Bundle args = new Bundle();
        args.putString("id", imageId);
        args.putString("src", imageSrc);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        final String id = getArguments().getString("id");
        final String src = getArguments().getString("src");
        final EditorFragment editor = (EditorFragment) getTargetFragment();
        // Cropping downloads the image, so it is offered for uploaded images only.
        final String[] items = src.startsWith("http")
                ? new String[]{getString(R.string.editor_image_change), getString(R.string.editor_image_cut), getString(R.string.editor_image_delete)}
                : new String[]{getString(R.string.editor_image_change), getString(R.string.editor_image_delete)};
        return new AlertDialog.Builder(getActivity()).setItems(items, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // The first item always changes the image and the last always deletes it, so the
                // cut branch is reached only through the middle item of the three-item list; in
                // the two-item list, which == 1 equals items.length - 1 and deletes.
                if (which == 0) {
                    editor.changeImage(id);
                } else if (which == items.length - 1) {
                    editor.clearImage(id);
                } else {
                    editor.cutImage(id, src);
                }
            }
        }).create();
    }

    public void dismissFragment() {
        dismiss();
    }
}
