/*
 * A native rich editor that keeps the article body in one EditText. Each image is a single
 * object-replacement character carrying a MediaSpan with an id, optionally followed by a gray
 * label under a ControlSpan that shows its upload state. setContent parses HTML into this form and
 * getContent writes it back, so the two must agree on the one-div-per-line format. Pickers, the
 * image menu and upload callbacks change spans by id through setControl and setSource, and
 * callbacks from other threads are moved onto the main thread by runOnMain. The host coordinates
 * uploads and the cover through the public lists, flags and getters.
 */
package org.wordpress.android.editor;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.FileProvider;
import android.text.Editable;
import android.text.Html;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.text.style.ImageSpan;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.asyncimageloader.CompetitionAsyncImageLoader;
import com.bridario.ps.R;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.wordpress.android.util.AppLog;
import org.wordpress.android.util.helpers.MediaFile;

/**
 * The editor on EditTexts: a cover area, a title and a body whose images are image spans. Each
 * image being uploaded is followed by its control, a label in a span of class img_container in the
 * HTML (the host strips those before sending).
 */
public class EditorFragment extends EditorFragmentAbstract implements EditorMediaUploadListener, View.OnClickListener {
    /**
     * Thrown by getTitle and getContent when the views have not been created yet.
     */
    public static class IllegalEditorStateException extends Exception {
    }

    /** Body images go in with this request code, the cover with IMAGE_LOCAL. */
    private static final int ADD_MEDIA = 1111;
    private static final int IMAGE_LOCAL = 1115;
    /**
     * This must match the FileProvider authority in the manifest, or getUriForFile throws
     * IllegalArgumentException.
     */
    private static final String FILE_PROVIDER = "com.bridario.ps.fileprovider";
    /** A word: one CJK character, or a run of latin letters and digits. */
    private static final Pattern WORD = Pattern.compile("\\p{IsHan}|[A-Za-z0-9]+");
    /**
     * Alternatives are tried left to right: an img tag (group 1 captures src), a whole control
     * span so its label is dropped, line ends (</div>, </p>, <br>), any other tag, then a run of
     * text. For example, "<div>ab<img src=\"x.png\"></div>" yields "<div>", "ab", the img and
     * "</div>".
     */
    private static final Pattern TOKEN = Pattern.compile(
            "<img[^>]*?src=\"([^\"]*)\"[^>]*>|<span class=\"img_container\">.*?</span>|</div>|</p>|<br\\s*/?>|<[^>]*>|[^<]+");

    /** Ids of the images whose upload runs; the host adds and removes them. */
    public List<String> upLoadImageContextList = new CopyOnWriteArrayList<>();
    /** Ids of uploaded images whose control is left to remove. */
    public List<String> removeImageIdList = new ArrayList<>();
    /** False while the cover's upload runs. */
    public volatile boolean coverImageOver = true;

    private RelativeLayout rich_title;
    private ImageView mTitleImage;
    private ProgressBar upload_title_img_progressbar;
    private View mCoverButton;
    private EditText mTitle;
    private EditText mContent;
    private TextView rich_editor_community;
    private CompetitionAsyncImageLoader mImageLoader;
    /**
     * Bound to the main looper; runOnMain posts work here from other threads.
     */
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private String mImageFile;
    /**
     * True when the next picture replaces the image mImageId instead of being inserted.
     */
    private boolean mChange;
    private String mImageId;

    /**
     * The source holds a local path, a file Uri or the uploaded URL, and id ties the image to its
     * label and to the host's upload.
     */
    private static class MediaSpan extends ImageSpan {
        final String id;

        MediaSpan(Drawable drawable, String source, String id) {
            super(drawable, source);
            this.id = id;
        }
    }

    /**
     * Marks the label characters that belong to image id, so they can be found, replaced and kept
     * out of the word count.
     */
    private static class ControlSpan extends ForegroundColorSpan {
        final String id;

        ControlSpan(String id) {
            super(Color.GRAY);
            this.id = id;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_editor, container, false);
        rich_title = view.findViewById(R.id.rich_title);
        mTitleImage = view.findViewById(R.id.rich_title_img);
        upload_title_img_progressbar = view.findViewById(R.id.upload_title_img_progressbar);
        mCoverButton = view.findViewById(R.id.editor_cover);
        mCoverButton.setOnClickListener(this);
        mTitle = view.findViewById(R.id.editor_title);
        mContent = view.findViewById(R.id.editor_content);
        mContent.setOnClickListener(this);
        view.findViewById(R.id.editor_insert_image).setOnClickListener(this);
        rich_editor_community = view.findViewById(R.id.rich_editor_community);
        // The host activity must implement View.OnClickListener, or this cast throws
        // ClassCastException.
        rich_editor_community.setOnClickListener((View.OnClickListener) getActivity());
        mImageLoader = new CompetitionAsyncImageLoader(getActivity());
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The views are set by now, so the listener may call setContent and the other view-based
        // methods.
        mEditorFragmentListener.onEditorFragmentInitialized();
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.editor_cover) {
            // Cleared so a stale replace from the image menu does not apply to a new cover or
            // insert.
            mChange = false;
            showSourceChooser(IMAGE_LOCAL);
        } else if (id == R.id.editor_insert_image) {
            mChange = false;
            mEditorFragmentListener.onAddMediaClicked();
            showSourceChooser(ADD_MEDIA);
        } else {
            // A tap next to an image opens that image's menu.
            int at = mContent.getSelectionStart();
            // An empty range matches spans touching the caret, so a caret just before or just
            // after the image character both open its menu.
            MediaSpan[] images = mContent.getText().getSpans(at, at, MediaSpan.class);
            if (images.length > 0) {
                ImageSettingsDialogFragment dialog = ImageSettingsDialogFragment.newInstance(images[0].id, images[0].getSource());
                dialog.setTargetFragment(this, 0);
                dialog.show(getFragmentManager(), "image-settings");
            }
        }
    }

    /** Album or camera; the picture reaches the host's onActivityResult under requestCode. */
    private void showSourceChooser(final int requestCode) {
        View popView = View.inflate(getActivity(), R.layout.popupwindow_camera_need, null);
        final PopupWindow popupWindow = new PopupWindow(popView, ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, true);
        popView.findViewById(R.id.btn_pop_album).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popupWindow.dismiss();
                // Cleared so the host can tell that this result is a content Uri, not the camera
                // file.
                mImageFile = null;
                Intent intent = new Intent(Intent.ACTION_GET_CONTENT).setType("image/*");
                getActivity().startActivityForResult(Intent.createChooser(intent, getString(R.string.select_image)), requestCode);
            }
        });
        popView.findViewById(R.id.btn_pop_camera).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popupWindow.dismiss();
                if (ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
                    // Returns without opening the camera; the permission answer reaches the
                    // activity under the same request code.
                    ActivityCompat.requestPermissions(getActivity(), new String[]{Manifest.permission.CAMERA}, requestCode);
                    return;
                }
                File folder = new File(getActivity().getFilesDir(), "camera");
                folder.mkdirs();
                File file = new File(folder, "IMG_" + System.currentTimeMillis() + ".jpg");
                // The camera writes only to this file, so its path is kept here for the host to
                // read through getImageFile.
                mImageFile = file.getPath();
                Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE)
                        .putExtra(MediaStore.EXTRA_OUTPUT, FileProvider.getUriForFile(getActivity(), FILE_PROVIDER, file))
                        .addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                getActivity().startActivityForResult(intent, requestCode);
            }
        });
        popView.findViewById(R.id.btn_pop_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popupWindow.dismiss();
            }
        });
        // Dims nothing and sits at the bottom edge; the popup is focusable, so a tap outside
        // dismisses it.
        popupWindow.showAtLocation(getView(), Gravity.BOTTOM, 0, 0);
    }

    /** From the image menu: the next picture replaces this image. */
    void changeImage(String imageId) {
        // The host reads isChange and getmImageId to replace this image instead of inserting a new
        // one.
        mChange = true;
        mImageId = imageId;
        mEditorFragmentListener.onTrackableEvent(TrackableEvent.IMAGE_EDITED);
        showSourceChooser(ADD_MEDIA);
    }

    /** From the image menu: the cropped picture replaces this image. */
    void cutImage(String imageId, String imageSrc) {
        mChange = true;
        mImageId = imageId;
        mEditorFragmentListener.onTrackableEvent(TrackableEvent.IMAGE_EDITED);
        // The host does the cropping, e.g. through ClipImageActivity, and comes back via
        // replaceRemoteToLocalCut.
        mEditorFragmentListener.onCutImage(imageId, imageSrc);
    }

    @Override
    public void setTitle(CharSequence text) {
        mTitle.setText(text);
    }

    @Override
    public CharSequence getTitle() throws IllegalEditorStateException {
        if (mTitle == null) {
            throw new IllegalEditorStateException();
        }
        return mTitle.getText().toString();
    }

    @Override
    public void setTitlePlaceholder(CharSequence text) {
        mTitle.setHint(text);
    }

    @Override
    public void setContentPlaceholder(CharSequence text) {
        mContent.setHint(text);
    }

    @Override
    public void setFeaturedImageSupported(boolean featuredImageSupported) {
        mCoverButton.setVisibility(featuredImageSupported ? View.VISIBLE : View.GONE);
    }

    /** Reads the HTML that getContent writes: lines in divs, images by src; controls are dropped. */
    @Override
    public void setContent(CharSequence text) {
        SpannableStringBuilder body = new SpannableStringBuilder();
        List<MediaSpan> images = new ArrayList<>();
        // Turns an empty line's "<div><br></div>" into "<div></div>", so it adds one newline
        // instead of two (one for <br>, one for </div>).
        Matcher m = TOKEN.matcher(text.toString().replace("<div><br></div>", "<div></div>"));
        while (m.find()) {
            String token = m.group();
            if (m.group(1) != null) {
                // Draft images get ids "draft0", "draft1" and so on in order, because the HTML
                // carries no ids.
                MediaSpan image = new MediaSpan(placeholder(), m.group(1), "draft" + images.size());
                // One object-replacement character per image, so the span covers exactly one
                // character.
                body.append("\uFFFC");
                body.setSpan(image, body.length() - 1, body.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                images.add(image);
            } else if (token.equals("</div>") || token.equals("</p>") || token.startsWith("<br")) {
                body.append('\n');
            } else if (!token.startsWith("<")) {
                // Decodes entities in a text run, e.g. "a &amp; b" becomes "a & b".
                body.append(Html.fromHtml(token).toString());
            }
        }
        // Every line ends in </div>, so the last newline is trimmed: "<div>a</div><div>b</div>"
        // gives "a\nb\n" and then "a\nb".
        if (body.length() > 0 && body.charAt(body.length() - 1) == '\n') {
            body.delete(body.length() - 1, body.length());
        }
        // showImage looks the spans up by id in mContent, so it must run after setText.
        mContent.setText(body);
        for (MediaSpan image : images) {
            showImage(image.id, image.getSource(), mImageLoader);
        }
    }

    /** The body as HTML: a div a line, images as img, each control in a span of class img_container. */
    @Override
    public CharSequence getContent() throws IllegalEditorStateException {
        if (mContent == null) {
            throw new IllegalEditorStateException();
        }
        Editable text = mContent.getText();
        StringBuilder html = new StringBuilder("<div>");
        for (int i = 0; i < text.length(); i++) {
            MediaSpan[] images = text.getSpans(i, i + 1, MediaSpan.class);
            ControlSpan[] controls = text.getSpans(i, i + 1, ControlSpan.class);
            if (images.length > 0) {
                html.append("<img src=\"").append(TextUtils.htmlEncode(images[0].getSource())).append("\">");
            } else if (controls.length > 0) {
                // The label is written as one span and i jumps to its end: a label at 5..18 sets i
                // to 17, so the loop goes on at 18.
                int end = text.getSpanEnd(controls[0]);
                html.append("<span class=\"img_container\">").append(TextUtils.htmlEncode(text.subSequence(i, end).toString())).append("</span>");
                i = end - 1;
            } else if (text.charAt(i) == '\n') {
                // Each newline closes one div and opens the next, so "a\n\nb" becomes
                // "<div>a</div><div></div><div>b</div>", which setContent reads back as "a\n\nb".
                html.append("</div><div>");
            } else {
                // Encodes character by character, e.g. "<" becomes "&lt;".
                html.append(TextUtils.htmlEncode(String.valueOf(text.charAt(i))));
            }
        }
        html.append("</div>");
        if (mDebugModeEnabled) {
            AppLog.d(AppLog.T.EDITOR, (mIsLocalDraft ? "local draft: " : "post: ") + html);
        }
        return html.toString();
    }

    /** The body's words: each CJK character and each run of latin letters and digits; controls don't count. */
    public int getWordCount() {
        Editable text = mContent.getText();
        // A copy of the same length, so span offsets still line up while labels are blanked.
        StringBuilder plain = new StringBuilder(text);
        for (ControlSpan control : text.getSpans(0, text.length(), ControlSpan.class)) {
            for (int i = text.getSpanStart(control); i < text.getSpanEnd(control); i++) {
                // Blanking with spaces stops label words being counted and keeps the text on each
                // side from merging into one word.
                plain.setCharAt(i, ' ');
            }
        }
        int count = 0;
        // For "Hello 世界", the count is 3: one latin run and two Han characters. An image character
        // matches neither, so it counts 0.
        Matcher m = WORD.matcher(plain);
        while (m.find()) {
            count++;
        }
        return count;
    }

    @Override
    public void appendMediaFile(MediaFile mediaFile, String imageUrl, CompetitionAsyncImageLoader imageLoader) {
        String id = mediaFile.getMediaId();
        Editable text = mContent.getText();
        // getSelectionEnd is -1 when there is no selection, and the image then goes at the end.
        int at = mContent.getSelectionEnd() < 0 ? text.length() : mContent.getSelectionEnd();
        text.insert(at, "\uFFFC");
        // A gray placeholder is shown until showImage supplies the bitmap.
        text.setSpan(new MediaSpan(placeholder(), imageUrl, id), at, at + 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        // The label starts at 0 percent and is then updated by onMediaUploadProgress.
        setControl(id, getString(R.string.editor_image_uploading, 0));
        showImage(id, imageUrl, imageLoader != null ? imageLoader : mImageLoader);
        mEditorFragmentListener.onTrackableEvent(TrackableEvent.IMAGE_ADDED);
    }

    /** The image takes the local picture at path (a path or a file Uri) and shows its upload again. */
    public void replaceRemoteToLocalChange(String imageId, String path) {
        // A null bitmap keeps the old drawable until showImage decodes the new file.
        setSource(imageId, path, null);
        // The image is uploading again, so it no longer waits for its "uploaded" label to be
        // removed.
        removeImageIdList.remove(imageId);
        setControl(imageId, getString(R.string.editor_image_uploading, 0));
        showImage(imageId, path, mImageLoader);
    }

    /** As replaceRemoteToLocalChange, for the cropped copy of the image. */
    public void replaceRemoteToLocalCut(String imageId, String path) {
        replaceRemoteToLocalChange(imageId, path);
    }

    @Override
    public void onMediaUploadProgress(final String mediaId, final float progress) {
        runOnMain(new Runnable() {
            @Override
            public void run() {
                // progress is a fraction and is truncated to a percent, e.g. 0.427 gives 42.
                setControl(mediaId, getString(R.string.editor_image_uploading, (int) (progress * 100)));
            }
        });
    }

    /** The image now points at its uploaded URL; its control says so until removeButton. */
    @Override
    public void onMediaUploadSucceeded(final String mediaId, final MediaFile mediaFile) {
        runOnMain(new Runnable() {
            @Override
            public void run() {
                // If the image was deleted meanwhile, setSource returns false, and no label or
                // list entry is added.
                if (setSource(mediaId, mediaFile.getFileURL(), null)) {
                    setControl(mediaId, getString(R.string.editor_image_uploaded));
                    // The host later calls removeButton with this id to drop the "uploaded" label.
                    removeImageIdList.add(mediaId);
                }
            }
        });
    }

    /** Takes the image and its control out of the body. */
    public void clearImage(final String imageId) {
        runOnMain(new Runnable() {
            @Override
            public void run() {
                removeButton(imageId);
                Editable text = mContent.getText();
                // getSpans returns an array, so deleting text inside the loop does not disturb it.
                for (MediaSpan image : text.getSpans(0, text.length(), MediaSpan.class)) {
                    if (image.id.equals(imageId)) {
                        int start = text.getSpanStart(image);
                        text.removeSpan(image);
                        text.delete(start, start + 1);
                    }
                }
            }
        });
    }

    /** Takes the image's control out of the body. */
    public void removeButton(String imageId) {
        setControl(imageId, "");
    }

    /** Sets the control label after the image; an empty label removes the control. */
    private void setControl(String imageId, String label) {
        Editable text = mContent.getText();
        // Every earlier label for this id is removed first, so at most one label per image
        // remains.
        for (ControlSpan control : text.getSpans(0, text.length(), ControlSpan.class)) {
            if (control.id.equals(imageId)) {
                int start = text.getSpanStart(control);
                int end = text.getSpanEnd(control);
                text.removeSpan(control);
                text.delete(start, end);
            }
        }
        for (MediaSpan image : text.getSpans(0, text.length(), MediaSpan.class)) {
            // An empty label only removes. Inserting at the image's end lies outside its exclusive
            // span, so the label does not join the image.
            if (image.id.equals(imageId) && label.length() > 0) {
                int at = text.getSpanEnd(image);
                text.insert(at, label);
                // Exclusive on both ends, so text typed right next to the label is not taken into
                // it.
                text.setSpan(new ControlSpan(imageId), at, at + label.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
        }
    }

    /** Replaces the image's span: new source, and the bitmap when given. */
    private boolean setSource(String imageId, String source, Bitmap bitmap) {
        Editable text = mContent.getText();
        for (MediaSpan image : text.getSpans(0, text.length(), MediaSpan.class)) {
            if (image.id.equals(imageId)) {
                int start = text.getSpanStart(image);
                // An ImageSpan's drawable and source are fixed when it is built, so a new span is
                // put on the same character.
                text.removeSpan(image);
                Drawable drawable = bitmap != null ? scaled(bitmap) : image.getDrawable();
                text.setSpan(new MediaSpan(drawable, source, imageId), start, start + 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                // Only the first span with this id is replaced.
                return true;
            }
        }
        return false;
    }

    /** Shows the picture at src (a local path, a file Uri or a URL) in the image's span. */
    private void showImage(final String imageId, String src, CompetitionAsyncImageLoader loader) {
        // The "http" prefix covers https URLs too.
        if (src.startsWith("http")) {
            // A non-null return is a bitmap the loader already has and is used at once; the
            // callback covers a later load.
            Bitmap cached = loader.loadBitmap(src, new CompetitionAsyncImageLoader.ImageCallback() {
                @Override
                public void imageLoaded(Bitmap bitmap, String imageUrl) {
                    if (bitmap != null) {
                        setSource(imageId, imageUrl, bitmap);
                    }
                }
            });
            if (cached != null) {
                setSource(imageId, src, cached);
            }
        } else {
            // A file Uri is turned into a plain path for BitmapFactory.
            String path = src.startsWith("file:") ? Uri.parse(src).getPath() : src;
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(path, options);
            // The sample size comes from width only: 3000 px against a maximum of 1000 gives 3,
            // which the decoder rounds down to 2. A failed bounds read leaves outWidth at -1,
            // which gives 1. mBlogSettingMaxImageWidth must be above zero.
            options.inSampleSize = Math.max(1, options.outWidth / mBlogSettingMaxImageWidth);
            options.inJustDecodeBounds = false;
            Bitmap bitmap = BitmapFactory.decodeFile(path, options);
            if (bitmap != null) {
                setSource(imageId, src, bitmap);
            }
        }
    }

    private Drawable scaled(Bitmap bitmap) {
        Drawable drawable = new BitmapDrawable(getResources(), bitmap);
        // Width is capped and height keeps the ratio: a 2000×1500 bitmap with a maximum of 1000
        // gets bounds 1000×750. Math.max keeps a zero width from dividing.
        int width = Math.min(bitmap.getWidth(), mBlogSettingMaxImageWidth);
        drawable.setBounds(0, 0, width, bitmap.getHeight() * width / Math.max(1, bitmap.getWidth()));
        return drawable;
    }

    private Drawable placeholder() {
        Drawable drawable = new ColorDrawable(Color.LTGRAY);
        // A gray box the full maximum width and half as tall.
        drawable.setBounds(0, 0, mBlogSettingMaxImageWidth, mBlogSettingMaxImageWidth / 2);
        return drawable;
    }

    private void runOnMain(Runnable runnable) {
        // On the main thread the work runs at once; elsewhere it is posted to mHandler.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            runnable.run();
        } else {
            mHandler.post(runnable);
        }
    }

    public RelativeLayout getRich_title() {
        return rich_title;
    }

    public void setTitleImage(Bitmap bitmap) {
        mTitleImage.setImageBitmap(bitmap);
        // The cover area is shown only once it holds a picture.
        rich_title.setVisibility(View.VISIBLE);
    }

    public void deleteTitleImage() {
        mTitleImage.setImageDrawable(null);
        // Clears the picture and hides the whole cover area again.
        rich_title.setVisibility(View.GONE);
    }

    public ProgressBar getUpload_title_img_progressbar() {
        return upload_title_img_progressbar;
    }

    public TextView getRich_editor_community() {
        return rich_editor_community;
    }

    /** The file the last camera picture is written to; null after an album pick. */
    public String getImageFile() {
        return mImageFile;
    }

    public boolean isChange() {
        return mChange;
    }

    public void setChange(boolean change) {
        mChange = change;
    }

    public String getmImageId() {
        return mImageId;
    }
}
