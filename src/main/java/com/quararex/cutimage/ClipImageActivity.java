/*
 * A bridge activity that starts uCrop on the image path from the intent and relays the cropped
 * file's path as its own result. It shows nothing itself and finishes as soon as uCrop answers.
 */
package com.quararex.cutimage;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import com.quararex.EditorExampleActivity;
import com.yalantis.ucrop.UCrop;

import java.io.File;

/**
 * Crops the image at the image_cut_path extra with uCrop and answers the cropped file's path at
 * image_cut_over_path; a cancelled crop answers nothing.
 */
public class ClipImageActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Crop is launched only on first creation; a recreated activity waits for the pending
        // uCrop result instead of opening a second crop.
        if (savedInstanceState == null) {
            File source = new File(getIntent().getStringExtra(EditorExampleActivity.IMAGE_PATH));
            // The output goes to a new file in the cache folder, named by millisecond.
            File output = new File(getCacheDir(), "cut_" + System.currentTimeMillis() + ".jpg");
            UCrop.of(Uri.fromFile(source), Uri.fromFile(output)).start(this);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Other request codes or a cancelled crop skip setResult, so the caller gets the default
        // RESULT_CANCELED.
        if (requestCode == UCrop.REQUEST_CROP && resultCode == RESULT_OK) {
            setResult(RESULT_OK, new Intent().putExtra(EditorExampleActivity.IMAGE_CUT_OVER_PATH, UCrop.getOutput(data).getPath()));
        }
        // Finishes in every case, so a leftover screen never stays behind uCrop.
        finish();
    }
}
