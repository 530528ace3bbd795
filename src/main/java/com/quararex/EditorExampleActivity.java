/*
 * Hosts a rich-text editor fragment where the user writes a titled article, adds or crops images,
 * and then publishes it or saves it as a draft on a server whose base address depends on the
 * package name. onAttachFragment caches the fragment, and onEditorFragmentInitialized fills it
 * from the launching intent. onActivityResult sends picked images either to the crop screen or to
 * imageFileUpload, which uploads each file on its own thread and reports back to the fragment.
 * Before building a RichFileDataBean, publishing and drafting both check the fragment's
 * pending-upload list and its coverImageOver flag. The main-thread handler turns server results
 * into a result intent and finishes the activity, while clickSend prevents a second request from
 * starting while one is in flight.
 */
package com.quararex;

import Utils.LogUtil;

import android.app.Fragment;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AlertDialog;
import android.text.SpannableString;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.ContextMenu;
import android.view.DragEvent;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.asyncimageloader.CompetitionAsyncImageLoader;
import com.exe.BaseActivity;
import com.quararex.bean.RichDraftBean;
import com.quararex.bean.RichFileDataBean;
import com.quararex.bean.RichTextBean;
import com.quararex.cutimage.ClipImageActivity;
import com.bridario.exe.Config;
import com.bridario.live.rongcloud.model.LiveInfo;
import com.bridario.ps.R;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.Serializable;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.ResponseBody;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.wordpress.android.editor.CommunityDataBean;
import org.wordpress.android.editor.EditorFragment;
import org.wordpress.android.editor.EditorFragmentAbstract;
import org.wordpress.android.editor.EditorMediaUploadListener;
import org.wordpress.android.editor.HtmlStyleUtils;
import org.wordpress.android.editor.ImageSettingsDialogFragment;
import org.wordpress.android.editor.utils.PhotoBitmapUtils;
import org.wordpress.android.util.AppLog;
import org.wordpress.android.util.helpers.MediaFile;

/**
 * Activity which contains the editor fragment
 */
public class EditorExampleActivity extends BaseActivity
        implements EditorFragmentAbstract.EditorFragmentListener,
        EditorFragmentAbstract.EditorDragAndDropListener, View.OnClickListener {
    /**
     * Static, so it is shared by every instance of this activity: it is true between onResume and
     * onPause, and the last instance to pause clears it.
     */
    public static boolean isForeground = false;
    /**
     * Base address chosen by setUrl on every onCreate; every endpoint field below is this base
     * plus a fixed path.
     */
    public static String RICHEDITORAPI ;

    public static final int USE_NEW_EDITOR = 1;
    public static final int USE_LEGACY_EDITOR = 2;


    public static final String EDITOR_PARAM ="EDITOR_PARAM";
    /**
     * The title, content, placeholder and draft keys are read in onEditorFragmentInitialized; a
     * missing DRAFT_PARAM extra counts as true.
     */
    public static final String TITLE_PARAM = "TITLE_PARAM";
    public static final String TITLE_PLACEHOLDER_PARAM = "TITLE_PLACEHOLDER_PARAM";
    public static final String CONTENT_PARAM = "CONTENT_PARAM";
    public static final String CONTENT_PLACEHOLDER_PARAM = "CONTENT_PLACEHOLDER_PARAM";
    public static final String DRAFT_PARAM ="DRAFT_PARAM";
    /**
     * The same key is used to read the community list in onCreate and to pass that list on to
     * ChoiseCommunityActivity.
     */
    public static final String COMMUNITY_REQUEST_LIST ="communities";

    /**
     * Request codes for startActivityForResult. ADD_MEDIA_ACTIVITY_REQUEST_CODE serves both image
     * and video picks; results for 1112 and 1113 reach cases in onActivityResult that take no
     * action.
     */
    public static final int ADD_MEDIA_ACTIVITY_REQUEST_CODE = 1111;
    public static final int ADD_MEDIA_FAIL_ACTIVITY_REQUEST_CODE = 1112;
    public static final int ADD_MEDIA_SLOW_NETWORK_REQUEST_CODE = 1113;
    /**
     * Result code of ClipImageActivity. Its result carries the cropped file path under
     * IMAGE_CUT_OVER_PATH.
     */
    public static final int IMAGE_CUT = 1114;


    /**
     * Handled ahead of every media code in onActivityResult, so a community result never reaches
     * the media path resolution.
     */
    public static final int COMMUNITY_REQUEST_CODE = 1117;

    /**
     * Images returned under this code are passed to the crop screen rather than uploaded directly;
     * the upload happens once the crop comes back as IMAGE_CUT.
     */
    public static final int IMAGE_LOCAL = 1115;
    /**
     * IMAGE_PATH gives the crop screen its source file, and IMAGE_CUT_OVER_PATH is read back from
     * its result.
     */
    public static final String IMAGE_PATH = "image_cut_path";
    public static final String IMAGE_CUT_OVER_PATH = "image_cut_over_path";

    /**
     * Media id that simulateFileUpload reports in place of a real server id when its simulated
     * upload succeeds.
     */
    public static final String MEDIA_REMOTE_ID_SAMPLE = "123";

    /**
     * These values serve both as context-menu item ids and as the switch cases in
     * onContextItemSelected, so each one must stay unique.
     */
    private static final int SELECT_IMAGE_MENU_POSITION = 0;
    private static final int SELECT_IMAGE_FAIL_MENU_POSITION = 1;
    private static final int SELECT_VIDEO_MENU_POSITION = 2;
    private static final int SELECT_VIDEO_FAIL_MENU_POSITION = 3;
    private static final int SELECT_IMAGE_SLOW_MENU_POSITION = 4;


    /**
     * The fragment most recently attached, of any type; onAttachFragment overwrites it on every
     * attach.
     */
    Fragment fragment;
    private TextView rich_editor_title;
    private LinearLayout rich_editor_back;
    private LinearLayout rich_editor_actionbar;
    /**
     * Maps a media id to its URL for retries: onMediaRetryClicked only acts on ids found here, and
     * a successful upload removes the id.
     */
    private Map<String, String> mFailedUploads;
    /**
     * mEditorFragment and editorFragment refer to the same object and are set together in
     * onAttachFragment; the abstract type is used for editor calls, the concrete type for upload
     * and cover state.
     */
    private EditorFragmentAbstract mEditorFragment;
    private EditorFragment editorFragment;
    private Button rich_editor_send;
    /**
     * All four endpoint fields are filled by setUrl, so they are null until onCreate has run.
     */
    private String richTextArticleUrl;
    private String richTextApiUrl;
    /**
     * The two photo endpoints differ only in the is_cover query. imageFileUpload tells a cover
     * upload apart by comparing its url string with postImgUrlCover.
     */
    private String postImgUrl;
    private String postImgUrlCover;
    /**
     * Filled from the publish response in the handler before the activity finishes.
     */
    private RichTextBean richTextBean = new RichTextBean();
    /**
     * Replaced in onEditorFragmentInitialized by the intent's "richDraftBean" extra, which may
     * make it null. When non-null, an id above zero is sent as article_id so the server updates
     * that article.
     */
    private RichDraftBean richDraftBean = new RichDraftBean();
    /**
     * Created only in onEditorFragmentInitialized and only when the draft has a cover image; in
     * every other case it stays null.
     */
    private CompetitionAsyncImageLoader competitionAsyncImageLoader;
    /**
     * Path of the last bitmap written by onSaveBitmap; onCutImage opens the crop screen on this
     * path.
     */
    private String cutImageUrl;
    /**
     * Photo id sent as the article cover. It is taken from the last segment of the draft's cover
     * URL or from the cover upload response, and it is emptied when an unfinished cover is
     * abandoned or the title area is hidden.
     */
    private String cover_image = "";
    private String fileId = "";
    /**
     * Communities sent with a publish. It starts with the default community, is replaced by the
     * chooser's result, and is set to null while the chooser is open; both publish paths rebuild
     * it from defaulCommunity when they find it null.
     */
    private JSONArray jsonCommunity = new JSONArray();
    private List<CommunityDataBean> communityDataBeans;
    private String defaulCommunity = "";
    /**
     * True while the default community is in use; in that case the chooser is given an empty
     * "isDefaul" extra instead of the current selection.
     */
    private boolean isDefaul = true;
    /**
     * Guards against double submission: publish and draft only start a request while this is true
     * and then set it false. The failure codes 101 and 201 set it back to true, and success
     * finishes the activity.
     */
    private boolean clickSend = true;
    private SharedPreferences sharedPreferences = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Inflating the layout attaches the editor fragment through onAttachFragment; the code
        // from onCreate below relies on editorFragment being set by then.
        setContentView(R.layout.activity_new_editor);
        setUrl();
        // The language code is stored under "language" in the "language_setting" preferences; when
        // it is absent, "default" is used, which switchLanguage leaves unmapped so the locale does
        // not change.
        sharedPreferences = getSharedPreferences("language_setting", MODE_PRIVATE);
        LiveInfo.language = sharedPreferences.getString("language", "default");
        switchLanguage(LiveInfo.language);

        // Runs after switchLanguage, so the strings in the action bar it inflates are looked up in
        // the chosen locale.
        setCustomActionBar();
        mFailedUploads = new HashMap<>();
        defaulCommunity = getIntent().getStringExtra("defaulCommunity");
        communityDataBeans = (List<CommunityDataBean>) getIntent().getSerializableExtra(COMMUNITY_REQUEST_LIST);
        // With one or more communities, the default one is preselected; with a null or empty list,
        // the community control is hidden and jsonCommunity stays an empty array.
        if (communityDataBeans != null && communityDataBeans.size() >= 1) {
            jsonCommunity.put(defaulCommunity);
        } else {
            editorFragment.getRich_editor_community().setVisibility(View.GONE);
        }

        LogUtil.i("CDVRichText", "圈子：" + jsonCommunity);

    }

    @Override
    protected void onResume() {
        super.onResume();
        isForeground = true;
    }

    @Override
    protected void onPause() {
        super.onPause();
        isForeground = false;
    }
    /**
     * A package name equal to the dev package selects the test base; any other package name
     * selects the production base.
     */
    private void setUrl() {
//        com.bridario.exedev(dev环境):
//        com.bridario.exe(prod环境):
        if(getPackageName().equals("com.bridario.exedev")){
            RICHEDITORAPI = "https://tests.editor.example:820";
        }else{
            RICHEDITORAPI = "https://api.editor.example:820";
        }
        // Article publish, photo upload and draft save all share the base, so a change to
        // RICHEDITORAPI moves every request.
        richTextApiUrl = RICHEDITORAPI+"/api/social/article/";
        postImgUrl = RICHEDITORAPI+"/api/social/article/photo?is_cover=false";
        postImgUrlCover = RICHEDITORAPI+"/api/social/article/photo?is_cover=true";
        richTextArticleUrl = RICHEDITORAPI+"/api/social/article/draft/";

    }
    @Override
    public void onAttachFragment(Fragment fragment) {
        super.onAttachFragment(fragment);
        this.fragment = fragment;
        // Any EditorFragmentAbstract that is attached is also cast to EditorFragment, so attaching
        // a different subclass would throw ClassCastException here.
        if (fragment instanceof EditorFragmentAbstract) {
            mEditorFragment = (EditorFragmentAbstract) fragment;
            editorFragment = (EditorFragment) fragment;
        }
    }


    @Override
    public void onBackPressed() {
        // The image settings dialog is looked up by its "image-settings" tag. Back only closes the
        // dialog while it is visible; otherwise normal back handling runs.
        Fragment fragment = getFragmentManager().findFragmentByTag("image-settings");
        if (fragment != null && fragment.isVisible()) {
            // The user is viewing the Image Settings Dialog, give it a chance to handle the Back
            // button click
            ((ImageSettingsDialogFragment) fragment).dismissFragment();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        // Each item id is its position constant, which is the value onContextItemSelected switches
        // on to pick the MIME type and request code.
        menu.add(Menu.NONE, SELECT_IMAGE_MENU_POSITION, Menu.NONE, getString(R.string.select_image));
        menu.add(Menu.NONE, SELECT_IMAGE_FAIL_MENU_POSITION, Menu.NONE, getString(R.string.select_image_fail));
        menu.add(Menu.NONE, SELECT_VIDEO_MENU_POSITION, Menu.NONE, getString(R.string.select_video));
        menu.add(Menu.NONE, SELECT_VIDEO_FAIL_MENU_POSITION, Menu.NONE, getString(R.string.select_video_fail));
        menu.add(Menu.NONE, SELECT_IMAGE_SLOW_MENU_POSITION, Menu.NONE, getString(R.string.select_image_slow_network));
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        boolean selectionValid = true;

        // The intent starts as ACTION_PICK, but every case switches it to ACTION_GET_CONTENT and
        // wraps it in a chooser; only an unknown item leaves it unused.
        Intent intent = new Intent(Intent.ACTION_PICK);

        switch (item.getItemId()) {
            case SELECT_IMAGE_MENU_POSITION:
                intent.setType("image/*");
                intent.setAction(Intent.ACTION_GET_CONTENT);
                intent = Intent.createChooser(intent, getString(R.string.select_image));
                startActivityForResult(intent, ADD_MEDIA_ACTIVITY_REQUEST_CODE);
                break;
            case SELECT_IMAGE_FAIL_MENU_POSITION:
                intent.setType("image/*");
                intent.setAction(Intent.ACTION_GET_CONTENT);
                intent = Intent.createChooser(intent, getString(R.string.select_image_fail));
                startActivityForResult(intent, ADD_MEDIA_FAIL_ACTIVITY_REQUEST_CODE);
                break;
            case SELECT_VIDEO_MENU_POSITION:
                intent.setType("video/*");
                intent.setAction(Intent.ACTION_GET_CONTENT);
                intent = Intent.createChooser(intent, getString(R.string.select_video));
                startActivityForResult(intent, ADD_MEDIA_ACTIVITY_REQUEST_CODE);
                break;
            case SELECT_VIDEO_FAIL_MENU_POSITION:
                intent.setType("video/*");
                intent.setAction(Intent.ACTION_GET_CONTENT);
                intent = Intent.createChooser(intent, getString(R.string.select_video_fail));
                startActivityForResult(intent, ADD_MEDIA_FAIL_ACTIVITY_REQUEST_CODE);
                break;
            case SELECT_IMAGE_SLOW_MENU_POSITION:
                intent.setType("image/*");
                intent.setAction(Intent.ACTION_GET_CONTENT);
                intent = Intent.createChooser(intent, getString(R.string.select_image_slow_network));
                startActivityForResult(intent, ADD_MEDIA_SLOW_NETWORK_REQUEST_CODE);
                break;
            default:
                // Returning false for ids this menu did not add lets other handlers process the
                // selection.
                selectionValid = false;
                break;
        }

        return selectionValid;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);




        // A community result is handled on its own and never reaches the media handling below. A
        // null data intent, meaning nothing came back from the chooser, restores the default label
        // and sets isDefaul to true.
        if (requestCode == COMMUNITY_REQUEST_CODE) {
            if (data != null) {
                isDefaul = false;
                String json = data.getStringExtra("setCommunityCheck");
                try {
                    editorFragment.getRich_editor_community().setText(getString(R.string.editor_community_choise));
                    editorFragment.getRich_editor_community().setTextColor(Color.parseColor("#FF7745"));
                    // The chooser's "setCommunityCheck" JSON array replaces the selection. If
                    // parsing fails, jsonCommunity keeps its previous value, which is null after
                    // the chooser was opened, so the next publish falls back to the default
                    // community.
                    jsonCommunity = new JSONArray(json);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            } else {
                isDefaul = true;
                editorFragment.getRich_editor_community().setText(getString(R.string.editor_community_default));
                editorFragment.getRich_editor_community().setTextColor(Color.parseColor("#666666"));
            }
        } else {

            Uri mediaUri = null;
            String srcPath = null;
            MediaFile mediaFile = new MediaFile();
            String mediaId = null;
            // When the fragment is replacing an existing image, that image's id is reused so the
            // replacement lands in the same place; otherwise the id is the current time in
            // milliseconds as a decimal string.
            if (editorFragment.isChange()) {
                mediaId = editorFragment.getmImageId();
                Log.i("uploadFile", "mediaId: " + mediaId);
            } else {
                mediaId = String.valueOf(System.currentTimeMillis());
            }
            // An IMAGE_CUT result carries a file path in an extra rather than a data Uri, so Uri
            // resolution is skipped for it.
            if (requestCode != IMAGE_CUT) {
                if (data != null) {
                    mediaUri = data.getData();
                    if (mediaUri != null) {
                        srcPath = UploadFileUtils.getPath(this, mediaUri);
                        try {
                            // amendRotatePhoto may return a different, orientation-corrected path;
                            // if it throws, srcPath keeps the path resolved from the Uri.
                            srcPath = PhotoBitmapUtils.amendRotatePhoto(srcPath, this);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                        mediaFile.setMediaId(mediaId);
                        // A file counts as a video when its file Uri string contains "video"
                        // anywhere.
                        mediaFile.setVideo(Uri.fromFile(new File(srcPath)).toString().contains("video"));

                    }

                }
            }

            switch (requestCode) {

                case ADD_MEDIA_ACTIVITY_REQUEST_CODE:

                    // With no result intent, the image is read from the fragment's getImageFile
                    // path, and only a file whose size is above zero is used; a size check that
                    // throws leaves imgSize at 0, so nothing is inserted.
                    if (data == null) {
                        Log.i("uploadFile", "editorFragment.getImageFile(): " + editorFragment.getImageFile());
                        long imgSize = 0;
                        try {
                            imgSize = PhotoBitmapUtils.getFileSize(new File(editorFragment.getImageFile()));
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        if (imgSize > 0) {
                            String filepath = null;
                            try {
                                filepath = PhotoBitmapUtils.amendRotatePhoto(editorFragment.getImageFile(), this);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            mediaFile.setMediaId(mediaId);
                            mediaFile.setVideo(false);
                            // In replace mode the change flag is cleared first and the existing
                            // image is swapped for the local file; otherwise the file is appended
                            // as new media.
                            if (editorFragment.isChange()) {
                                editorFragment.setChange(false);
                                Log.i("uploadFile", "replaceRemoteToLocal: " + filepath);
                                editorFragment.replaceRemoteToLocalChange(mediaId, filepath);

                            } else {
                                mEditorFragment.appendMediaFile(mediaFile, filepath, null);
                            }
                            // The id goes onto the fragment's pending list before the upload
                            // thread starts, so publish and draft treat the image as unfinished
                            // until the thread takes it off.
                            if (mEditorFragment instanceof EditorMediaUploadListener) {
                                editorFragment.upLoadImageContextList.add(mediaId);
                                imageFileUpload(mediaId, filepath, postImgUrl, 3002);
                            }
                        }

                    } else {
                        if (mediaUri != null) {
                            // The editor shows the picked file through a file Uri built from
                            // srcPath, while the upload below sends the path that amendRotatePhoto
                            // returns.
                            Uri imgUri = Uri.fromFile(new File(srcPath));
                            if (editorFragment.isChange()) {
                                editorFragment.setChange(false);
                                Log.i("uploadFile", "replaceRemoteToLocal: " + imgUri.toString());
                                editorFragment.replaceRemoteToLocalChange(mediaId, imgUri.toString());

                            } else {
                                mEditorFragment.appendMediaFile(mediaFile, imgUri.toString(), null);
                            }
                            if (mEditorFragment instanceof EditorMediaUploadListener) {
                                String filepath = null;
                                try {
                                    filepath = PhotoBitmapUtils.amendRotatePhoto(srcPath, this);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                                editorFragment.upLoadImageContextList.add(mediaId);
                                imageFileUpload(mediaId, filepath, postImgUrl, 3002);
                            }
                        }

                    }
                    break;

                case IMAGE_CUT:
                    // 在这里去上传图片;
                    if (data != null) {
                        // In replace mode the cropped file replaces a content image and goes to
                        // the content photo endpoint as type 3002.
                        if (editorFragment.isChange()) {
                            String path = data.getStringExtra(IMAGE_CUT_OVER_PATH);
                            Uri imgUri = Uri.fromFile(new File(path));
                            Log.i("uploadFile", "path1: " + imgUri.toString());
                            Log.i("uploadFile", "path2: " + path);
                            editorFragment.setChange(false);
                            editorFragment.replaceRemoteToLocalCut(mediaId, imgUri.toString());
                            if (mEditorFragment instanceof EditorMediaUploadListener) {
                                String filepath = null;
                                try {
                                    filepath = PhotoBitmapUtils.amendRotatePhoto(path, this);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                                editorFragment.upLoadImageContextList.add(mediaId);
                                imageFileUpload(mediaId, filepath, postImgUrl, 3002);

                            }

                        } else {
                            // Outside replace mode, a cropped image becomes the article cover: it
                            // is shown in the title area, the progress bar starts at 10, and it is
                            // uploaded to the cover endpoint as type 3001.
                            String path = data.getStringExtra(IMAGE_CUT_OVER_PATH);
                            Bitmap photo = BitmapFactory.decodeFile(path);
                            editorFragment.setTitleImage(photo);
                            editorFragment.getUpload_title_img_progressbar().setVisibility(View.VISIBLE);
                            editorFragment.getUpload_title_img_progressbar().setProgress(10);
                            // While coverImageOver is false, publish and draft open the
                            // confirmation dialogs instead of submitting; the cover upload sets
                            // the flag back to true when it finishes.
                            editorFragment.coverImageOver = false;
                            imageFileUpload(mediaId, path, postImgUrlCover, 3001);

                        }
                    }


                    break;

                case IMAGE_LOCAL:
                    // Local images are never uploaded from here: they go to the crop screen, and
                    // with no result intent the fragment's non-empty image file path is used.
                    if (data == null) {
                        if (editorFragment.getImageFile() != null && !editorFragment.getImageFile().equals("")) {
                            Log.i("uploadFile", "pathsrcPath1: " + editorFragment.getImageFile());
                            startCropImageActivity(editorFragment.getImageFile());
                        }
                    } else {
                        if (srcPath != null) {
                            // 开启裁剪图片页面
                            Log.i("uploadFile", "pathsrcPath2: " + srcPath);
                            startCropImageActivity(srcPath);
                        }
                    }

                    break;

                case ADD_MEDIA_FAIL_ACTIVITY_REQUEST_CODE:
                    break;

                case ADD_MEDIA_SLOW_NETWORK_REQUEST_CODE:
                    break;

                default:
                    break;
            }

        }
    }

    /**
     * Blocking download using OkHttp, so it must run off the main thread; onCutImage calls it from
     * a worker thread. It returns null on IOException, and also when BitmapFactory cannot decode
     * the body.
     */
    public Bitmap getPic(String picPath) {
        Bitmap bm;
        try {
            //okhttpclient初始化
            OkHttpClient client = new OkHttpClient();
            //建立需要的请求：new Request.Builder()建造器  .url();请求的地址。
            Request request = new Request.Builder().url(picPath).build();
            ResponseBody body = client.newCall(request).execute().body();
            //服务器返回的body用inputstream读取
            InputStream in = body.byteStream();
            //得到如上request时的图片数据。
            bm = BitmapFactory.decodeStream(in);
            body.close();
        } catch (IOException e) {
            e.printStackTrace();
            bm = null;
        }
        return bm;
    }

    //保存图片到本地
    private void onSaveBitmap(Bitmap mBitmap) {
        // Saves into the public DCIM folder; mkdir creates only the last directory level, so a
        // missing parent leaves the folder absent and createTempFile then throws.
        File storageDir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM);
        if (!storageDir.exists()) {
            storageDir.mkdir();
        }
        try {
            // createTempFile inserts random digits between the timestamp prefix and ".jpg", so two
            // saves within the same second still get different names.
            File image = File.createTempFile(
                    generateFileName(),  /* prefix */
                    ".jpg",         /* suffix */
                    storageDir      /* directory */
            );
            File file = new File(image.getPath());
            Log.i("uploadFile", "保存图片: " + image.getPath());
            // cutImageUrl is set before anything is written; if createTempFile throws, it keeps
            // its previous value, which is null on first use.
            cutImageUrl = image.getPath();
            FileOutputStream fos = new FileOutputStream(file);
            // JPEG at quality 100, the least lossy setting the format offers.
            mBitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos);
            fos.flush();
            fos.close();
        } catch (FileNotFoundException e) {
            Log.i("uploadFile", "保存图片FileNotFoundException: " + e);
            e.printStackTrace();
        } catch (IOException e) {
            Log.i("uploadFile", "保存图片IOException: " + e);
            e.printStackTrace();
        }
    }

    //生成带时间戳的图片名前缀
    public String generateFileName() {
        // The result is "JPEG_", then the date and time to the second in the default locale, then
        // "_"; it is used as the prefix for createTempFile.
        String timeStamp =
                new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
        String imageFileName = "JPEG_" + timeStamp + "_";
        return imageFileName;
    }

    /**
     * 开启裁剪图片的页面
     */
    private void startCropImageActivity(String path) {
        Log.i("uploadFile", "页面跳转: " + path);
        // The crop screen gets the source path under IMAGE_PATH, and its result returns through
        // onActivityResult as IMAGE_CUT.
        Intent intent = new Intent(this, ClipImageActivity.class);
        intent.putExtra(IMAGE_PATH, path);
        startActivityForResult(intent, IMAGE_CUT);
    }

    /**
     * 切换语言
     *
     * @param language 传入的国际化标志
     */
    protected void switchLanguage(String language) {//设置语言
        Log.i("wej", "switchLanguage: " + language);
        Resources resources = getResources();
        Configuration config = resources.getConfiguration();
        DisplayMetrics dm = resources.getDisplayMetrics();
        // Only "en-us", "zh-cn", "zh-tw" and "vi-vn" change the locale; any other value, including
        // "default", keeps whatever locale config already holds.
        if (language.equals("en-us")) {
            config.locale = Locale.ENGLISH;
        } else if (language.equals("zh-cn")) {
            config.locale = Locale.SIMPLIFIED_CHINESE;
        } else if (language.equals("zh-tw")) {
            config.locale = Locale.TRADITIONAL_CHINESE;
        } else if (language.equals("vi-vn")) {
            config.locale = new Locale("vi", "VN");
        }

        // This updates the shared Resources configuration, so later string lookups in this
        // activity use the new locale; views that were already inflated keep their text.
        resources.updateConfiguration(config, dm);
    }

    private void setCustomActionBar() {

        ActionBar.LayoutParams lp = new ActionBar.LayoutParams(
                ActionBar.LayoutParams.MATCH_PARENT, ActionBar.LayoutParams.MATCH_PARENT);
        View mActionBarView = LayoutInflater.from(this).inflate(R.layout.rich_editor_actionbar_menu, null);
        rich_editor_title = mActionBarView.findViewById(R.id.rich_editor_title);
        rich_editor_back = mActionBarView.findViewById(R.id.rich_editor_back);
        rich_editor_actionbar = mActionBarView.findViewById(R.id.rich_editor_actionbar);
        // With no navigation colour configured, a fixed fallback colour is used; a configured
        // value that parseColor cannot read throws IllegalArgumentException and stops onCreate.
        if (Config.navigationColor == null) {
            rich_editor_actionbar.setBackgroundColor(Color.parseColor("#16b4bd"));
        } else {
            rich_editor_actionbar.setBackgroundColor(Color.parseColor(Config.navigationColor));
        }
        rich_editor_back.setOnClickListener(this);
        rich_editor_send = mActionBarView.findViewById(R.id.rich_editor_send);

        rich_editor_send.setOnClickListener(this);

        // getSupportActionBar is null under a theme without an action bar, so this activity
        // requires a theme that has one.
        ActionBar actionBar = getSupportActionBar();
        actionBar.setCustomView(mActionBarView, lp);
        // setDisplayOptions replaces every display flag with DISPLAY_SHOW_CUSTOM alone, which
        // hides the home icon and the title together.
        actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
        actionBar.setDisplayShowCustomEnabled(true);
        actionBar.setDisplayShowHomeEnabled(false);
        actionBar.setDisplayShowTitleEnabled(false);
    }

    private void haveImageUploadSend() {

        AlertDialog.Builder builder = new AlertDialog.Builder(EditorExampleActivity.this);
        builder.setTitle(getResources().getString(R.string.editor_have_imageupload_send));
        builder.setPositiveButton(R.string.editor_have_upload, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int id) {
                // Confirming publishes without the unfinished images: each pending id is removed
                // from the content, the pending list is emptied, and an unfinished cover is
                // dropped by emptying cover_image.
                for (int i = 0; i < editorFragment.upLoadImageContextList.size(); i++) {
                    editorFragment.clearImage(editorFragment.upLoadImageContextList.get(i));
                }
                editorFragment.upLoadImageContextList.clear();
                if (!editorFragment.coverImageOver) {
                    editorFragment.coverImageOver = true;
                    cover_image = "";
                }
                // Same publish steps as the send button in onClick, under the same clickSend
                // guard, so a tap while a request is running does nothing.
                if (clickSend) {
                    Toast.makeText(EditorExampleActivity.this, getString(R.string.editor_sending), Toast.LENGTH_SHORT).show();
                    clickSend = false;
                    String html = "";
                    try {
                        html = mEditorFragment.getContent().toString();
                    } catch (EditorFragment.IllegalEditorStateException e) {
                        e.printStackTrace();
                    }
                    SpannableString spannableContent = new SpannableString(html);
                    HtmlStyleUtils.styleHtmlForDisplay(spannableContent);
                    RichFileDataBean richFileDataBean = new RichFileDataBean();
                    try {
                        // The title is trimmed before sending; a failure to read it leaves the
                        // bean's title unset and the publish still proceeds.
                        richFileDataBean.setTitle(mEditorFragment.getTitle().toString().trim());
                    } catch (EditorFragment.IllegalEditorStateException e) {
                        e.printStackTrace();
                    }
                    // A draft with an id above zero is published as that article; a null draft or
                    // an id of 0 or less sends 0.
                    if (richDraftBean != null) {
                        if (richDraftBean.getId() > 0) {
                            richFileDataBean.setArticle_id(richDraftBean.getId());
                        } else {
                            richFileDataBean.setArticle_id(0);
                        }
                    } else {
                        richFileDataBean.setArticle_id(0);
                    }
                    // The content has image-container spans, newlines, zero-width spaces (both as
                    // an entity and as a character) and &nbsp; removed before it is sent.
                    richFileDataBean.setContent(replaceSpan(spannableContent.toString()).replace("\n", "").replace("&#x200b;", "").replace("\u200b", "").replace("&nbsp;", ""));
                    // A hidden title area means no cover, so any cover id obtained earlier is
                    // dropped.
                    if (!editorFragment.getRich_title().isShown()) {
                        cover_image = "";
                    }
                    richFileDataBean.setCover_image(cover_image);
                    richFileDataBean.setToken(getIntent().getStringExtra("token"));
                    // jsonCommunity is null after the chooser was opened and returned nothing
                    // usable, so the default community is sent instead.
                    if (jsonCommunity == null) {
                        jsonCommunity = new JSONArray();
                        jsonCommunity.put(defaulCommunity);
                    }
                    richFileDataBean.setCommunities(jsonCommunity);
                    // The request runs asynchronously, and its result reaches the handler field on
                    // the main thread.
                    UpLoadRichTextHttpAsyncTask upLoadAsyncTask = new UpLoadRichTextHttpAsyncTask(EditorExampleActivity.this, richTextApiUrl, richFileDataBean, handler);
                    upLoadAsyncTask.execute();
                }

            }
        });
        builder.setNegativeButton(getResources().getString(R.string.editor_have_cancel), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int id) {
                dialog.dismiss();
            }
        });
        AlertDialog dialog = builder.create();
        dialog.show();
    }

    private void haveImageUploadDraft() {
        AlertDialog.Builder builder = new AlertDialog.Builder(EditorExampleActivity.this);
        builder.setTitle(getResources().getString(R.string.editor_draft_imageupload_send));
        builder.setPositiveButton(R.string.editor_draft_upload, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int id) {
                // Confirming the draft drops unfinished content images and an unfinished cover,
                // just as the publish dialog does, and then runs saveDraft, which has its own
                // clickSend guard.
                for (int i = 0; i < editorFragment.upLoadImageContextList.size(); i++) {
                    editorFragment.clearImage(editorFragment.upLoadImageContextList.get(i));
                }
                editorFragment.upLoadImageContextList.clear();
                if (!editorFragment.coverImageOver) {
                    editorFragment.coverImageOver = true;
                    cover_image = "";
                }

                try {
                    saveDraft();
                } catch (EditorFragment.IllegalEditorStateException e) {
                    e.printStackTrace();
                }
            }
        });
        builder.setNegativeButton(getResources().getString(R.string.editor_draft_cancel), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int id) {
                dialog.dismiss();
            }
        });
        AlertDialog dialog = builder.create();
        dialog.show();
    }

    /**
     * 在这里获取返回的 处理结果
     **/
    private Handler handler = new Handler() {
        @Override                                              //当有消息发送出来的时候就执行Handler的这个方法
        public void handleMessage(Message msg) {
            // Code 100: the response's "data" object is copied into richTextBean field by field,
            // then returned as event "postArticle" with the raw data JSON before the activity
            // finishes. A response without "data" leaves the activity open.
            if (msg.what == 100) {
                String richText = (String) msg.obj;
                try {
                    JSONObject jsonObject = new JSONObject(richText);
                    if (jsonObject.has("data")) {
                        JSONObject jsonRichText = jsonObject.getJSONObject("data");
                        if (jsonRichText.has("id")) {
                            // getInt and getBoolean throw JSONException for values of the wrong
                            // type; the catch below logs it, and the activity then stays open
                            // without a result.
                            richTextBean.setId(jsonRichText.getInt("id"));
                        }

                        if (jsonRichText.has("author_id")) {
                            richTextBean.setAuthor_id(jsonRichText.getString("author_id"));
                        }

                        if (jsonRichText.has("author_name")) {
                            richTextBean.setAuthor_name(jsonRichText.getString("author_name"));
                        }
                        if (jsonRichText.has("author_picture")) {
                            richTextBean.setAuthor_picture(jsonRichText.getString("author_picture"));
                        }
                        if (jsonRichText.has("department")) {
                            richTextBean.setDepartment(jsonRichText.getString("department"));
                        }
                        if (jsonRichText.has("title")) {
                            richTextBean.setTitle(jsonRichText.getString("title"));
                        }
                        if (jsonRichText.has("cover_image")) {
                            richTextBean.setCover_image(jsonRichText.getString("cover_image"));
                        }
                        if (jsonRichText.has("publish_time")) {
                            richTextBean.setPublish_time(jsonRichText.getString("publish_time"));
                        }
                        if (jsonRichText.has("content")) {
                            richTextBean.setContent(jsonRichText.getString("content"));
                        }
                        if (jsonRichText.has("comment_count")) {
                            richTextBean.setComment_count(jsonRichText.getInt("comment_count"));
                        }
                        if (jsonRichText.has("like_count")) {
                            richTextBean.setLike_count(jsonRichText.getInt("like_count"));
                        }
                        if (jsonRichText.has("has_liked")) {
                            richTextBean.setHas_liked(jsonRichText.getBoolean("has_liked"));
                        }
                        if (jsonRichText.has("visit_count")) {
                            richTextBean.setVisit_count(jsonRichText.getInt("visit_count"));
                        }
                        if (jsonRichText.has("collection_count")) {
                            richTextBean.setCollection_count(jsonRichText.getInt("collection_count"));
                        }
                        if (jsonRichText.has("has_collected")) {
                            richTextBean.setHas_collected(jsonRichText.getBoolean("has_collected"));
                        }
                        if (jsonRichText.has("word_count")) {
                            richTextBean.setWord_count(jsonRichText.getInt("word_count"));
                        }
                        if (jsonRichText.has("comments")) {
                            richTextBean.setComments(jsonRichText.getString("comments"));
                        }

                        Intent intent = new Intent();
                        intent.putExtra("event", "postArticle");
                        intent.putExtra("data", jsonRichText.toString());
                        setResult(RESULT_OK, intent);
                        Toast.makeText(EditorExampleActivity.this, getString(R.string.editor_sending_success), Toast.LENGTH_SHORT).show();
                        finish();
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            } else if (msg.what == 101) {
                // Code 101 is a failed publish: send is enabled again so the user can retry.
                clickSend = true;
                Toast.makeText(EditorExampleActivity.this, getString(R.string.editor_sending_failed), Toast.LENGTH_SHORT).show();
            } else if (msg.what == 101) {
                String richDraftText = (String) msg.obj;
                Log.i("uploadFile", "richDraftText: " + richDraftText);
                try {
                    JSONObject jsonObject = new JSONObject(richDraftText);
                    if (jsonObject.has("data")) {
                        JSONObject jsonData = jsonObject.getJSONObject("data");
                        if (jsonData.has("title")) {
                            mEditorFragment.setTitle(jsonData.getString("title"));
                        }
                        if (jsonData.has("content")) {
                            mEditorFragment.setContent(jsonData.getString("content"));
                        }

                        if (jsonData.has("cover_image")) {
                            if (jsonData.getString("cover_image") != null) {
                                Bitmap bitmap =
                                        competitionAsyncImageLoader.loadBitmap(
                                                jsonData.getString("cover_image"),
                                                new CompetitionAsyncImageLoader.ImageCallback() {
                                                    @Override
                                                    public void imageLoaded(Bitmap imageBitmap, String imageUrl) {
                                                        if (imageBitmap != null) {
                                                            editorFragment.setTitleImage(imageBitmap);
                                                        }
                                                    }
                                                });
                                if (bitmap != null) {
                                    editorFragment.setTitleImage(bitmap);
                                }
                            }

                        }
                        mEditorFragment.setLocalDraft(true);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            } else if (msg.what == 200) {
                // Code 200: the draft was saved, and the raw response string is returned as event
                // "saveDraft".
                String richText = (String) msg.obj;
                Toast.makeText(EditorExampleActivity.this, getString(R.string.editor_save_draft_success), Toast.LENGTH_SHORT).show();
                Log.i("uploadFile", "handlRichText: " + richText);
                Intent intent = new Intent();
                intent.putExtra("event", "saveDraft");
                intent.putExtra("data", richText);
                setResult(RESULT_OK, intent);
                finish();
            } else if (msg.what == 201) {
                // Code 201 is a failed draft save: the guard is reset so saving can be tried
                // again.
                clickSend = true;
                Toast.makeText(EditorExampleActivity.this, getString(R.string.editor_save_draft_failed), Toast.LENGTH_SHORT).show();
            } else if (msg.what == 2000) {
                // Code 2000 carries a percentage in arg1 for the cover progress bar; a value above
                // 100 hides the bar instead of setting it.
                Log.i("uploadFile", "progressHandle: " + msg.arg1);
                if (msg.arg1 > 100) {
                    if (editorFragment.getUpload_title_img_progressbar().isShown()) {
                        editorFragment.getUpload_title_img_progressbar().setVisibility(View.INVISIBLE);
                    }
                } else {
                    editorFragment.getUpload_title_img_progressbar().setProgress(msg.arg1);
                }
            } else if (msg.what == 2002) {
                // Code 2002 is an upload error. arg1 holds the upload type; for the cover type
                // 3001, the cover counts as finished and its image and progress bar are removed.
                if (editorFragment.upLoadImageContextList.size() > 0 && editorFragment.upLoadImageContextList.contains(fileId)) {
                    editorFragment.upLoadImageContextList.remove(fileId);
                }
                if (msg.arg1 == 3001) {
                    editorFragment.coverImageOver = true;
                    if (editorFragment.getUpload_title_img_progressbar().isShown()) {
                        editorFragment.getUpload_title_img_progressbar().setVisibility(View.INVISIBLE);
                    }
                    editorFragment.deleteTitleImage();
                }
                Toast.makeText(EditorExampleActivity.this, getString(R.string.editor_upload_error), Toast.LENGTH_SHORT).show();
            } else if (msg.what == 20020) {
                // Code 20020 handles a time-out the same way as 2002 but shows the time-out
                // message.
                if (editorFragment.upLoadImageContextList.size() > 0 && editorFragment.upLoadImageContextList.contains(fileId)) {
                    editorFragment.upLoadImageContextList.remove(fileId);
                }
                if (msg.arg1 == 3001) {
                    editorFragment.coverImageOver = true;
                    if (editorFragment.getUpload_title_img_progressbar().isShown()) {
                        editorFragment.getUpload_title_img_progressbar().setVisibility(View.INVISIBLE);
                    }
                    editorFragment.deleteTitleImage();
                }
                Toast.makeText(EditorExampleActivity.this, getResources().getString(R.string.editor_image_time_out), Toast.LENGTH_SHORT).show();
            }
        }
    };

    @Override
    public void onSettingsClicked() {

    }

    @Override
    public void onAddMediaClicked() {
    }

    @Override
    public void onMediaDropped(ArrayList<Uri> mediaUri) {

    }

    @Override
    public void onMediaRetryClicked(String mediaId) {
        // Only ids recorded in mFailedUploads are retried, and the retry goes through
        // simulateFileUpload, not a real upload.
        if (mFailedUploads.containsKey(mediaId)) {
            simulateFileUpload(mediaId, mFailedUploads.get(mediaId));
        }
    }

    @Override
    public void onMediaUploadCancelClicked(String mediaId, boolean delete) {

    }

    @Override
    public void onFeaturedImageChanged(long mediaId) {
    }

    @Override
    public void onVideoPressInfoRequested(String videoId) {

    }

    @Override
    public String onAuthHeaderRequested(String url) {
        // An empty string means no auth header is added to any request the editor makes.
        return "";
    }

    @Override
    public void onRequestDragAndDropPermissions(DragEvent dragEvent) {

    }

    @Override
    public void onEditorFragmentInitialized() {
        // Runs once the fragment is ready, which is why the intent's title, content and draft
        // state are applied here rather than in onCreate.
        mEditorFragment.setFeaturedImageSupported(true);

        mEditorFragment.setBlogSettingMaxImageWidth("600");

        mEditorFragment.setDebugModeEnabled(true);
        // This replaces the default bean; without the extra, richDraftBean becomes null, and the
        // null checks in the publish and draft paths then send article_id 0.
        richDraftBean = (RichDraftBean) getIntent().getSerializableExtra("richDraftBean");
        if (richDraftBean != null && richDraftBean.getCover_image() != null) {
            // The cover id is the last path segment of the draft's cover URL; for example,
            // ".../photos/abc.jpg" gives "abc.jpg", which is sent back as cover_image if the cover
            // is kept.
            String[] coverImageUrl = richDraftBean.getCover_image().split("/");
            cover_image = coverImageUrl[coverImageUrl.length-1];
            Log.i("uploadFile", "cover_image1: " + cover_image);
        }
        Log.i("uploadFile", "cover_image: " + getIntent().getStringExtra("cover_image"));

        String title = getIntent().getStringExtra(TITLE_PARAM);
        String content = getIntent().getStringExtra(CONTENT_PARAM);
        boolean isLocalDraft = getIntent().getBooleanExtra(DRAFT_PARAM, true);

        mEditorFragment.setTitle(title);
        mEditorFragment.setContent(content);
        // The cover is shown from the bitmap loadBitmap returns when that is non-null, and again
        // from the callback when it fires with a non-null bitmap.
        if (richDraftBean != null && richDraftBean.getCover_image() != null) {
            competitionAsyncImageLoader = new CompetitionAsyncImageLoader(this);
            Bitmap bitmap =
                    competitionAsyncImageLoader.loadBitmap(
                            richDraftBean.getCover_image(),
                            new CompetitionAsyncImageLoader.ImageCallback() {
                                @Override
                                public void imageLoaded(Bitmap imageBitmap, String imageUrl) {
                                    if (imageBitmap != null) {
                                        editorFragment.setTitleImage(imageBitmap);
                                    }
                                }
                            });
            if (bitmap != null) {
                editorFragment.setTitleImage(bitmap);
            }
        }
        mEditorFragment.setTitlePlaceholder(getIntent().getStringExtra(TITLE_PLACEHOLDER_PARAM));
        mEditorFragment.setContentPlaceholder(getIntent().getStringExtra(CONTENT_PLACEHOLDER_PARAM));
        // isLocalDraft comes from DRAFT_PARAM, which is true when the extra is absent.
        mEditorFragment.setLocalDraft(isLocalDraft);
    }


    /**
     * Blocking HttpURLConnection download, so it must not run on the main thread; it returns null
     * after a malformed URL or an I/O failure and leaves the exception in the log.
     */
    public Bitmap getImageBitmap(String url) {
        URL imgUrl = null;
        Bitmap bitmap = null;
        try {
            imgUrl = new URL(url);
            HttpURLConnection conn = (HttpURLConnection) imgUrl
                    .openConnection();
            conn.setDoInput(true);
            conn.connect();
            InputStream is = conn.getInputStream();
            bitmap = BitmapFactory.decodeStream(is);
            is.close();
        } catch (MalformedURLException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return bitmap;
    }

    @Override
    public void saveMediaFile(MediaFile mediaFile) {

    }

    @Override
    public void onTrackableEvent(EditorFragmentAbstract.TrackableEvent event) {
        // Events are only logged; nothing else reacts to them.
        AppLog.d(AppLog.T.EDITOR, "Trackable event: " + event);
    }

    @Override
    public void onCutImage(final String imageId, final String imageSrc) {
        // The download and the save to disk run on a new thread; opening the crop screen is posted
        // back to the handler so it happens on the main thread.
        new Thread(new Runnable() {
            @Override
            public void run() {
                Bitmap bitmap = getPic(imageSrc);
                // An image that can't be fetched is not cropped; the user is told so.
                if (bitmap == null) {
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            Toast.makeText(EditorExampleActivity.this, getString(R.string.download_failure_check_net_zone), Toast.LENGTH_SHORT).show();
                        }
                    });
                    return;
                }
                // onSaveBitmap sets cutImageUrl before the posted runnable reads it, because both
                // steps run in order on this thread.
                onSaveBitmap(bitmap);
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        startCropImageActivity(cutImageUrl);
                    }
                });
            }
        }).start();
    }

    // simulate uploading media file
    private void simulateFileUpload(final String mediaId, final String mediaUrl) {
        // Fakes an upload: it reports progress from 0.1 in steps of 0.1 while the value is below
        // 1.1, waiting 500 ms before each report, and then reports success with
        // MEDIA_REMOTE_ID_SAMPLE as the id and the given URL.
        Thread t = new Thread() {
            public void run() {
                float count = .1f;
                try {
                    while (count < 1.1) {
                        sleep(500);
                        ((EditorMediaUploadListener) mEditorFragment).onMediaUploadProgress(mediaId, count);
                        count = (float) (count + 0.1);
                    }

                    MediaFile mediaFile = new MediaFile();
                    mediaFile.setMediaId(MEDIA_REMOTE_ID_SAMPLE);
                    mediaFile.setFileURL(mediaUrl);

                    ((EditorMediaUploadListener) mEditorFragment).onMediaUploadSucceeded(mediaId, mediaFile);

                    // A successful retry removes the id, so onMediaRetryClicked will not retry it
                    // again.
                    if (mFailedUploads.containsKey(mediaId)) {
                        mFailedUploads.remove(mediaId);
                    }
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        };
        t.start();
    }

    /**
     * 图片文件上传
     *
     * @param fileId   文件ID
     * @param imgPath1 文件路径
     * @param url      后台地址
     * @param type     上传类型
     */
    private void imageFileUpload(final String fileId, final String imgPath1, final String url, final int type) {

        final String imgPath;
        // A null path falls back to the fragment's current image file, read on the calling thread
        // before the upload thread starts.
        if (imgPath1 != null) {
            imgPath = imgPath1;
        } else {
            imgPath = editorFragment.getImageFile();
        }
        Thread t = new Thread() {
            public void run() {
                float count = .1f;
                try {
                    // The progress shown to the fragment is timed, not measured: about ten steps
                    // of 400 ms each, all before any bytes are sent.
                    while (count < 1.1) {
                        sleep(400);
                        ((EditorMediaUploadListener) mEditorFragment).onMediaUploadProgress(fileId, count);
                        count = (float) (count + 0.1);
                    }

                    String responseJson = "";
                    final File file = new File(imgPath);
                    Log.i("uploadFile", "url: " + url);
                    // The upload blocks this thread. The token comes from the launching intent,
                    // and type 3001 marks a cover while 3002 marks a content image; the handler's
                    // error branches check arg1 against 3001.
                    responseJson = UploadFileUtils.uploadFile(file, url, getIntent().getStringExtra("token"), handler, type);

                    Log.i("uploadFile", "result: " + responseJson);
                    if (responseJson != null) {
                        String imgUrl = "";
                        // For a cover, the returned photo_id becomes cover_image for the next
                        // publish or draft, and the progress bar is hidden on the main thread.
                        if (url.equals(postImgUrlCover)) {
                            JSONObject jsonObject = new JSONObject(responseJson);
                            if (jsonObject.has("data")) {
                                JSONObject json = jsonObject.getJSONObject("data");
                                if (json.has("photo_id")) {
                                    cover_image = json.getString("photo_id");
                                }

                                if (json.has("photo_url")) {
                                    json.getString("photo_url");
                                }
                            }
                            handler.post(new Runnable() {
                                @Override
                                public void run() {
                                    if (editorFragment.getUpload_title_img_progressbar().isShown()) {
                                        editorFragment.getUpload_title_img_progressbar().setVisibility(View.INVISIBLE);
                                    }
                                }
                            });
                        } else {
                            // For a content image, photo_url is passed as the file URL to
                            // onMediaUploadSucceeded so the fragment can point that image at the
                            // server copy; a missing photo_url passes an empty string.
                            JSONObject jsonObject = new JSONObject(responseJson);
                            if (jsonObject.has("data")) {
                                JSONObject json = jsonObject.getJSONObject("data");
                                if (json.has("photo_id")) {
                                }

                                if (json.has("photo_url")) {
                                    imgUrl = json.getString("photo_url");
                                }
                            }
                            Log.i("uploadFile", "imgUrl: " + imgUrl);
                            MediaFile mediaFile = new MediaFile();
                            mediaFile.setMediaId(fileId);
                            mediaFile.setFileURL(imgUrl);
                            ((EditorMediaUploadListener) mEditorFragment).onMediaUploadSucceeded(fileId, mediaFile);

                            if (mFailedUploads.containsKey(fileId)) {
                                mFailedUploads.remove(fileId);
                            }
                            // Logs the editor content now and again 2000 ms later on the main
                            // thread.
                            try {
                                Log.i("uploadFile", "run1: " + editorFragment.getContent());
                            } catch (EditorFragment.IllegalEditorStateException e) {
                                e.printStackTrace();
                            }
                            handler.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    try {
                                        Log.i("uploadFile", "run2: " + editorFragment.getContent());
                                    } catch (EditorFragment.IllegalEditorStateException e) {
                                        e.printStackTrace();
                                    }
                                }
                            }, 2000);
                        }
                        // A cover's non-null response marks the cover as finished, and any non-null
                        // response takes this id off the pending list, which lets send and draft go
                        // ahead without the dialog.
                        // These writes happen on the upload thread.
                        if (url.equals(postImgUrlCover)) {
                            editorFragment.coverImageOver = true;
                        }
                        if (editorFragment.upLoadImageContextList.size() > 0 && editorFragment.upLoadImageContextList.contains(fileId)) {
                            editorFragment.upLoadImageContextList.remove(fileId);
                        }
                    } else {
                        if (responseJson != null) {
                            String imgUrl = "";

                            JSONObject jsonObject = new JSONObject(responseJson);
                            if (jsonObject.has("data")) {
                                JSONObject json = jsonObject.getJSONObject("data");
                                if (json.has("photo_id")) {
                                    cover_image = json.getString("photo_id");
                                }

                                if (json.has("photo_url")) {
                                    imgUrl = json.getString("photo_url");
                                }
                            }
                            Log.i("uploadFile", "imgUrl: " + imgUrl);
                            MediaFile mediaFile = new MediaFile();
                            mediaFile.setMediaId(fileId);
                            mediaFile.setFileURL(imgUrl);
                            ((EditorMediaUploadListener) mEditorFragment).onMediaUploadSucceeded(fileId, mediaFile);

                            if (mFailedUploads.containsKey(fileId)) {
                                mFailedUploads.remove(fileId);
                            }

                        } else {
                            // A null response removes the failed content image from both the
                            // editor and the pending list; a failed cover is marked finished and
                            // removed from the title area on the main thread.
                            if (!url.equals(postImgUrlCover)) {
                                editorFragment.clearImage(fileId);
                                editorFragment.upLoadImageContextList.remove(fileId);
                            } else {
                                handler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        editorFragment.coverImageOver = true;
                                        if (editorFragment.getUpload_title_img_progressbar().isShown()) {
                                            editorFragment.getUpload_title_img_progressbar().setVisibility(View.INVISIBLE);
                                        }
                                        editorFragment.deleteTitleImage();
                                    }
                                });
                            }
                        }
                    }
                } catch (InterruptedException e) {
                    Log.i("uploadFile", "InterruptedException: " + e.getMessage());
                    e.printStackTrace();
                } catch (JSONException e) {
                    Log.i("uploadFile", "JSONException: " + e.getMessage());
                    e.printStackTrace();
                }
            }
        };
        t.start();
    }

    /**
     * The pop's album button saves the draft and its camera button discards the post.
     */
    private void saveDraftPop() {

        View popView = View.inflate(this, R.layout.popupwindow_camera_need, null);

        Button bt_discard = popView.findViewById(R.id.btn_pop_album);
        Button bt_save_draft = popView.findViewById(R.id.btn_pop_camera);
        Button bt_cancle = popView.findViewById(R.id.btn_pop_cancel);
        bt_save_draft.setText(getString(R.string.editor_save_draft));
        bt_discard.setText(getString(R.string.editor_un_save));
        bt_discard.setTextColor(Color.parseColor("#D13C26"));
        int width = getResources().getDisplayMetrics().widthPixels;
        // The popup is full screen width and one third of the screen height; on a 1920-pixel-tall
        // screen that is 640 pixels.
        int height = getResources().getDisplayMetrics().heightPixels * 1 / 3;
        //设置SelectPicPopupWindow弹出窗体的宽
        final PopupWindow popupWindow = new PopupWindow(popView, width, height);

        //设置SelectPicPopupWindow弹出窗体可点击
        popupWindow.setFocusable(true);
        popupWindow.setOutsideTouchable(true);

        //保存草稿
        bt_save_draft.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // An unfinished cover or any pending content image leads to the draft confirmation
                // dialog; otherwise each id in removeImageIdList is passed to removeButton before
                // the draft is saved.
                if (!editorFragment.coverImageOver) {
                    haveImageUploadDraft();
                } else {
                    if (editorFragment.upLoadImageContextList.size() < 1) {
                        LogUtil.i("uploadFile", "长度：" + editorFragment.removeImageIdList.size());
                        for (int i = 0; i < editorFragment.removeImageIdList.size(); i++) {
                            LogUtil.i("uploadFile", "ID：" + editorFragment.removeImageIdList.get(i));
                            editorFragment.removeButton(editorFragment.removeImageIdList.get(i));
                        }
                        Toast.makeText(EditorExampleActivity.this, getString(R.string.editor_upload_saveing_draft), Toast.LENGTH_SHORT).show();

                        try {
                            saveDraft();
                        } catch (EditorFragment.IllegalEditorStateException e) {
                            e.printStackTrace();
                        }
                    } else {
                        haveImageUploadDraft();
                    }
                }
                popupWindow.dismiss();
            }
        });
        bt_discard.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Discarding finishes the activity without setting a result, so the caller
                // receives RESULT_CANCELED.
                finish();
                popupWindow.dismiss();
            }
        });

        bt_cancle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popupWindow.dismiss();
            }
        });

        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                // Restores full window opacity, which is dimmed while the popup is open.
                WindowManager.LayoutParams lp = EditorExampleActivity.this.getWindow().getAttributes();
                lp.alpha = 1f;
                EditorExampleActivity.this.getWindow().setAttributes(lp);
            }
        });

        WindowManager.LayoutParams lp = getWindow().getAttributes();
        // Dims the window to half opacity behind the popup; the dismiss listener above undoes this
        // whichever button closes it.
        lp.alpha = 0.5f;
        getWindow().setAttributes(lp);
        //弹窗位置设置
        popupWindow.showAtLocation(getWindow().getDecorView(), Gravity.BOTTOM, 0, 0);
    }

    /**
     * save draft
     */
    private void saveDraft() throws EditorFragment.IllegalEditorStateException {
        // Drafts share clickSend with publishing, so neither can start while the other is in
        // flight.
        if (clickSend) {
            clickSend = false;
            String html = "";
            try {
                html = mEditorFragment.getContent().toString();
            } catch (EditorFragment.IllegalEditorStateException e) {
                e.printStackTrace();
            }
            SpannableString spannableContent = new SpannableString(html);
            HtmlStyleUtils.styleHtmlForDisplay(spannableContent);
            RichFileDataBean richFileDataBean = new RichFileDataBean();
            // Unlike publishing, the title is not trimmed and no communities are sent.
            richFileDataBean.setTitle(mEditorFragment.getTitle().toString());
            // Unlike publishing, &nbsp; is kept and empty div blocks become a div holding a br. In
            // the Java text, \\\" is a backslash followed by a quote, so the second pattern only
            // matches attributes written with literal backslash-escaped quotes.
            richFileDataBean.setContent(replaceSpan(spannableContent.toString()).
                    replace("\n", "").
                    replace("&#x200b;", "").
                    replace("\u200b", "").
                    replace("<div></div>", "<div><br></div>").
                    replace("<div contenteditable=\\\"false\\\"></div>", "<div contenteditable=\\\"false\\\"><br></div>")
            );
            // These two log lines only record the content before and after the empty-div rewrite;
            // they do not change what is sent.
            Log.i("uploadFile", "saveDraft1: " + replaceSpan(spannableContent.toString()).
                    replace("\n", "").
                    replace("&#x200b;", "").
                    replace("\u200b", ""));

            Log.i("uploadFile", "saveDraft2: " + replaceSpan(spannableContent.toString()).
                    replace("\n", "").
                    replace("&#x200b;", "").
                    replace("\u200b", "").
                    replace("<div></div>", "<div><br></div>").
                    replace("<div contenteditable=\"false\"></div>", "<div contenteditable=\"false\"><br></div>"));
            // As with publishing, a hidden title area sends an empty cover id.
            if (!editorFragment.getRich_title().isShown()) {
                cover_image = "";
            }
            richFileDataBean.setCover_image(cover_image);
            if (richDraftBean != null) {
                if (richDraftBean.getId() > 0) {
                    richFileDataBean.setArticle_id(richDraftBean.getId());
                } else {
                    richFileDataBean.setArticle_id(0);
                }
            } else {
                richFileDataBean.setArticle_id(0);
            }
            richFileDataBean.setToken(getIntent().getStringExtra("token"));
            // The draft goes to the draft endpoint with the same token, and its result reaches the
            // handler.
            AddArticleAsyncTask addArticleAsyncTask = new AddArticleAsyncTask(this, richTextArticleUrl, richFileDataBean, handler);
            addArticleAsyncTask.execute();

        }

    }

    /**
     * Removes each span whose opening tag contains img_container, together with everything up to
     * the first closing span tag after it, then trims the result. For example, "<p>a<span
     * class=\"img_container x\">img</span>b</p>" becomes "<p>ab</p>".
     */
    public String replaceSpan(String tagStr) {
        // 去掉图片容器的 span 标签
        String regEx = "<span\\s+[^>]*?img_container[^>]*>[\\d\\D]+?</span>";
        Pattern p = Pattern.compile(regEx);
        Matcher m = p.matcher(tagStr);
        return m.replaceAll("").trim();
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.rich_editor_back) {
            try {
                // An article with no words and no title closes at once; otherwise the keyboard is
                // hidden and the save, discard or cancel popup appears. An editor state error also
                // closes the activity.
                if (editorFragment.getWordCount() <= 0 && mEditorFragment.getTitle().length() <= 0) {
                    finish();
                } else {
                    InputMethodManager imm = (InputMethodManager) getSystemService(
                            Context.INPUT_METHOD_SERVICE);
                    boolean isOpen = imm.isActive();
                    if (isOpen) {
                        imm.hideSoftInputFromWindow(mEditorFragment.getView().getWindowToken(), 0);
                    }
                    saveDraftPop();
                }
            } catch (EditorFragment.IllegalEditorStateException e) {
                finish();
                e.printStackTrace();
            }
        } else if (id == R.id.rich_editor_community) {
            // The chooser receives the full community list and the current selection, or an empty
            // string while the default is in use.
            Intent intent = new Intent(this, ChoiseCommunityActivity.class);
            intent.putExtra(COMMUNITY_REQUEST_LIST, (Serializable) communityDataBeans);
            if (isDefaul) {
                intent.putExtra("isDefaul", "");
            } else {
                String communityData = jsonCommunity.toString();
                Log.i("uploadFile", "isDefaul: " + jsonCommunity.toString());
                intent.putExtra("isDefaul", communityData);
            }

            // Nulling the selection before the chooser opens makes a chooser that returns nothing
            // usable fall back to the default community when publishing.
            jsonCommunity = null;
            startActivityForResult(intent, COMMUNITY_REQUEST_CODE);
        } else if (id == R.id.rich_editor_send) {
            try {
                // Checks run in this order: a non-empty title, at most 50 characters once
                // non-breaking spaces become spaces and the ends are trimmed, and a word count
                // from 100 to 5000.
                if (mEditorFragment.getTitle() != null && !mEditorFragment.getTitle().toString().equals("")) {
                    String title = mEditorFragment.getTitle().toString().replace("\u00a0"," ");
                    if (title.trim().length() > 50) {
                        Toast.makeText(this, getString(R.string.editor_send_title_num_count), 2000).show();
                    } else {
                        if (editorFragment.getWordCount() < 100) {
                            Toast.makeText(this, getString(R.string.editor_send_need_num_count), Toast.LENGTH_SHORT).show();
                        } else if (editorFragment.getWordCount() > 5000) {
                            // The message is given how far the count goes over the limit; for
                            // example, 5200 words reports 200.
                            Toast.makeText(this, String.format(getString(R.string.editor_send_over_count), editorFragment.getWordCount() - 5000), Toast.LENGTH_SHORT).show();
                        } else {
                            // An unfinished cover or any pending content image opens the publish
                            // confirmation dialog; otherwise each id in removeImageIdList is
                            // passed to removeButton and the article is sent.
                            if (!editorFragment.coverImageOver) {
                                haveImageUploadSend();
                            } else {
                                if (editorFragment.upLoadImageContextList.size() < 1) {
                                    LogUtil.i("uploadFile", "长度：" + editorFragment.removeImageIdList.size());
                                    for (int i = 0; i < editorFragment.removeImageIdList.size(); i++) {
                                        LogUtil.i("uploadFile", "ID：" + editorFragment.removeImageIdList.get(i));
                                        editorFragment.removeButton(editorFragment.removeImageIdList.get(i));
                                    }

                                    Toast.makeText(this, getString(R.string.editor_sending), Toast.LENGTH_SHORT).show();
                                    if (clickSend) {
                                        clickSend = false;
                                        String html = "";
                                        try {
                                            html = mEditorFragment.getContent().toString();
                                        } catch (EditorFragment.IllegalEditorStateException e) {
                                            e.printStackTrace();
                                        }
                                        SpannableString spannableContent = new SpannableString(html);
                                        HtmlStyleUtils.styleHtmlForDisplay(spannableContent);
                                        RichFileDataBean richFileDataBean = new RichFileDataBean();
                                        try {
                                            richFileDataBean.setTitle(mEditorFragment.getTitle().toString().trim());
                                        } catch (EditorFragment.IllegalEditorStateException e) {
                                            e.printStackTrace();
                                        }
                                        if (richDraftBean != null) {
                                            if (richDraftBean.getId() > 0) {
                                                richFileDataBean.setArticle_id(richDraftBean.getId());
                                            } else {
                                                richFileDataBean.setArticle_id(0);
                                            }
                                        } else {
                                            richFileDataBean.setArticle_id(0);
                                        }
                                        // The content cleanup here matches the one in
                                        // haveImageUploadSend, so both publish paths send the same
                                        // text for the same editor state.
                                        richFileDataBean.setContent(replaceSpan(spannableContent.toString()).replace("\n", "").replace("&#x200b;", "").replace("\u200b", "").replace("&nbsp;", ""));
                                        if (!editorFragment.getRich_title().isShown()) {
                                            cover_image = "";
                                        }
                                        richFileDataBean.setCover_image(cover_image);
                                        richFileDataBean.setToken(getIntent().getStringExtra("token"));
                                        if (jsonCommunity == null) {
                                            jsonCommunity = new JSONArray();
                                            jsonCommunity.put(defaulCommunity);
                                        }
                                        richFileDataBean.setCommunities(jsonCommunity);
                                        UpLoadRichTextHttpAsyncTask upLoadAsyncTask = new UpLoadRichTextHttpAsyncTask(this, richTextApiUrl, richFileDataBean, handler);
                                        upLoadAsyncTask.execute();
                                    }
                                } else {
                                    haveImageUploadSend();
                                }

                            }
                        }

                    }
                } else {
                    Toast.makeText(this, getString(R.string.editor_send_title_nonull), Toast.LENGTH_SHORT).show();
                }
            } catch (EditorFragment.IllegalEditorStateException e) {
                e.printStackTrace();
            }


        }
    }
}
