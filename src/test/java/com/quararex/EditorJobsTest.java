/*
 * Drives the article editor from end to end. The page's writeArticle call goes through the
 * CDVRichText plugin into EditorExampleActivity, then through image picking and cropping, and back
 * as a result to MainActivity and the page's callback, while BackendStandIn receives the HTTP
 * requests. Each test gets a fresh server in a temporary folder. A test that shuts the server down
 * itself nulls the field so stopServer skips it. The helpers must run in order: writeArticle
 * stores main and returns the started intent, open builds the editor from it, and answerPage needs
 * both. waitFor pumps the main looper because uploads and sends answer later.
 */
package com.quararex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.bridario.exe.MainActivity;
import com.bridario.exe.MainActivityTest;
import com.bridario.ps.R;
import com.quararex.cutimage.ClipImageActivity;
import com.yalantis.ucrop.UCrop;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaPlugin;
import org.apache.cordova.CordovaWebView;
import org.apache.cordova.PluginResult;
import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.wordpress.android.editor.EditorFragment;
import org.wordpress.android.editor.ImageSettingsDialogFragment;

import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;

import backend.BackendStandIn;

/** The article jobs as the page and the user run them, against the backend stand-in. */
@RunWith(RobolectricTestRunner.class)
public class EditorJobsTest {
    /**
     * A request as server.requests() records it: method, then host:port and path.
     */
    private static final String ARTICLE = "POST api.editor.example:820/api/social/article/";
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();
    private BackendStandIn server;
    private MainActivity main;
    /**
     * Every PluginResult sent to the page callback lands here, and answerPage reads only the
     * newest.
     */
    private final List<PluginResult> answers = new ArrayList<>();

    @Before
    public void startServer() throws Exception {
        server = new BackendStandIn(tmp.newFolder("server"));
        server.start();
    }

    @After
    public void stopServer() throws Exception {
        if (server != null) {
            server.shutdown();
        }
    }

    /** The page calls writeArticle with two communities (c1 the default); answers the editor's intent. */
    private Intent writeArticle(int draftId) throws Exception {
        // The activity is kept in main because answerPage and
        // newCommunityListWithoutDefaultOpensWithNone need it after this call.
        main = MainActivityTest.start().get();
        CordovaWebView appView = MainActivityTest.appView(main);
        CordovaPlugin plugin = appView.getPluginManager().getPlugin("CDVRichText");
        JSONArray communities = new JSONArray()
                .put(new JSONObject().put("community_id", "c1").put("community_name", "社区一").put("community_default", true))
                .put(new JSONObject().put("community_id", "c2").put("community_name", "社区二").put("community_default", false));
        // A draftId of 0 opens a new article, and an id the server returned reopens that draft
        // filled, as backSavesDraftWhichOpensFilled shows.
        String data = new JSONObject().put("draftId", draftId).put("token", "tok").put("communities", communities).toString();
        plugin.execute("writeArticle", new JSONArray().put(data), new CallbackContext("cb", appView) {
            @Override
            public void sendPluginResult(PluginResult result) {
                answers.add(result);
            }
        });
        // The plugin may start the editor after this call returns, so the test polls until an
        // intent appears.
        waitFor(() -> shadowOf(main).peekNextStartedActivityForResult() != null);
        // get rather than peek consumes the intent, so the next writeArticle call in the same test
        // finds its own.
        return shadowOf(main).getNextStartedActivityForResult().intent;
    }

    /** Hands the finished editor's result back to MainActivity; answers what the page heard. */
    private JSONObject answerPage(Intent opened, Activity editor) throws Exception {
        // The editor finishes only after its own request is answered, and its result code and
        // intent are read only once it is finishing.
        waitFor(editor::isFinishing);
        shadowOf(main).receiveResult(opened, shadowOf(editor).getResultCode(), shadowOf(editor).getResultIntent());
        // The message is a JSON string holding event and data.
        return new JSONObject(answers.get(answers.size() - 1).getMessage());
    }

    private static EditorExampleActivity open(Intent intent) {
        return Robolectric.buildActivity(EditorExampleActivity.class, intent).setup().get();
    }

    private static EditorFragment fragment(Activity editor) {
        return (EditorFragment) editor.getFragmentManager().findFragmentById(R.id.editor_fragment);
    }

    private static void type(Activity editor, String title, String body) {
        ((EditText) editor.findViewById(R.id.editor_title)).setText(title);
        ((EditText) editor.findViewById(R.id.editor_content)).setText(body);
    }

    private static void actionBar(EditorExampleActivity editor, int id) {
        editor.getSupportActionBar().getCustomView().findViewById(id).performClick();
    }

    private static void popup(int id) {
        // Choice menus appear as popups that reuse these button ids. In the back menu,
        // btn_pop_camera saves a draft and btn_pop_album discards the text.
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(id).performClick();
    }

    private static String words(int n) {
        // Builds n copies of one character, and the editor counts each one as a word: words(120)
        // gives a word count of 120.
        return new String(new char[n]).replace('\0', '字');
    }

    /** The fragment's button (or an open chooser at 0) leads to the album, which answers a new JPEG. */
    private void pick(Activity editor, int button) throws Exception {
        // A button of 0 means the chooser popup is already open, as it is after the image menu's
        // replace item.
        if (button != 0) {
            editor.findViewById(button).performClick();
        }
        popup(R.id.btn_pop_album);
        File jpeg = tmp.newFile();
        // A real 64x48 JPEG is written because the editor and the cropper load the file.
        ImageIO.write(new BufferedImage(64, 48, BufferedImage.TYPE_INT_RGB), "jpg", jpeg);
        Intent album = shadowOf(editor).getNextStartedActivityForResult().intent;
        shadowOf(editor).receiveResult(album, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(jpeg)));
    }

    /** Picks a cover and crops it in ClipImageActivity, uCrop's screen answering as the user crops. */
    private void addCover(Activity editor) throws Exception {
        pick(editor, R.id.editor_cover);
        // Picking a cover starts ClipImageActivity for a result instead of inserting the image.
        Intent clipIntent = shadowOf(editor).getNextStartedActivityForResult().intent;
        ClipImageActivity clip = Robolectric.buildActivity(ClipImageActivity.class, clipIntent).setup().get();
        Intent crop = shadowOf(clip).getNextStartedActivityForResult().intent;
        Uri out = crop.getParcelableExtra(UCrop.EXTRA_OUTPUT_URI);
        // Copying the input to the output URI does what uCrop's screen would, so the output file
        // exists when the crop result arrives.
        Files.copy(new File(((Uri) crop.getParcelableExtra(UCrop.EXTRA_INPUT_URI)).getPath()).toPath(), new File(out.getPath()).toPath());
        shadowOf(clip).receiveResult(crop, Activity.RESULT_OK, new Intent().putExtra(UCrop.EXTRA_OUTPUT_URI, out));
        // ClipImageActivity finishes on uCrop's result, and its result is forwarded by hand to the
        // editor.
        assertTrue(clip.isFinishing());
        shadowOf(editor).receiveResult(clipIntent, shadowOf(clip).getResultCode(), shadowOf(clip).getResultIntent());
    }

    private static void waitFor(BooleanSupplier done) throws InterruptedException {
        // The 30-second limit covers uploads and sends that go through the server.
        long end = System.currentTimeMillis() + 30000;
        while (true) {
            // The looper is idled before each check so posted callbacks have run. A condition that
            // is already true returns without sleeping.
            shadowOf(Looper.getMainLooper()).idle();
            if (done.getAsBoolean()) {
                return;
            }
            // Fails with "timed out" instead of hanging when the condition never holds.
            assertTrue("timed out", System.currentTimeMillis() < end);
            Thread.sleep(20);
        }
    }

    private static void uploaded(EditorFragment fragment) throws InterruptedException {
        // All three parts must hold because the cover and body images upload separately: the body
        // list empties, the cover flag sets, and the cover progress bar hides.
        waitFor(() -> fragment.upLoadImageContextList.isEmpty() && fragment.coverImageOver
                && !fragment.getUpload_title_img_progressbar().isShown());
    }

    private static AlertDialog dialog() {
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    @Test
    public void writeArticleOpensEmptyEditorAndPageHearsPostArticle() throws Exception {
        Intent opened = writeArticle(0);
        EditorExampleActivity editor = open(opened);
        EditorFragment fragment = fragment(editor);
        assertEquals("", fragment.getTitle());
        assertEquals(0, fragment.getWordCount());
        assertEquals("请输入标题", ((EditText) editor.findViewById(R.id.editor_title)).getHint().toString());

        // 120 words clears the 100-word minimum that titleAndWordCountRules checks.
        type(editor, "标题", words(120));
        actionBar(editor, R.id.rich_editor_send);
        JSONObject answer = answerPage(opened, editor);

        assertEquals("postArticle", answer.getString("event"));
        JSONObject data = answer.getJSONObject("data");
        assertEquals("标题", data.getString("title"));
        assertEquals(120, data.getInt("word_count"));
        // The chooser was never opened, so only the default community c1 is sent.
        assertEquals("[\"c1\"]", data.getJSONArray("communities").toString());
        assertTrue(server.requests().contains(ARTICLE));
    }

    @Test
    public void sendWithCroppedCoverAndBodyImage() throws Exception {
        Intent opened = writeArticle(0);
        EditorExampleActivity editor = open(opened);
        EditorFragment fragment = fragment(editor);
        // The padded title comes back trimmed as 标题.
        type(editor, " 标题 ", words(120));
        addCover(editor);
        assertTrue(fragment.getRich_title().isShown());
        pick(editor, R.id.editor_insert_image);
        // While the upload runs, the image points at a local file: URI and is followed by an
        // img_container progress span. The word count stays 120, so neither the image nor the span
        // text is counted.
        assertTrue(fragment.getContent().toString().matches("<div><img src=\"file:[^\"]+\"><span class=\"img_container\">上传中 \\d+%</span>字+</div>"));
        assertEquals(120, fragment.getWordCount());
        uploaded(fragment);

        actionBar(editor, R.id.rich_editor_send);
        JSONObject data = answerPage(opened, editor).getJSONObject("data");

        String photos = "https://api.editor.example:820/api/social/article/photo/";
        assertTrue(data.getString("cover_image").startsWith(photos));
        // After sending, the progress span is gone and the src is the server's photo URL followed
        // by a number.
        assertTrue(data.getString("content").matches("<div><img src=\"" + Pattern.quote(photos) + "\\d+\">" + words(120) + "</div>"));
        assertEquals("标题", data.getString("title"));
        assertTrue(server.requests().contains("POST api.editor.example:820/api/social/article/photo?is_cover=true"));
        assertTrue(server.requests().contains("POST api.editor.example:820/api/social/article/photo?is_cover=false"));
    }

    @Test
    public void backSavesDraftWhichOpensFilled() throws Exception {
        Intent opened = writeArticle(0);
        EditorExampleActivity editor = open(opened);
        // The & is stored escaped, so the reopened draft reads &amp;.
        type(editor, "草稿", "草稿 & 正文");
        addCover(editor);
        uploaded(fragment(editor));
        actionBar(editor, R.id.rich_editor_back);
        // In the back menu this button saves a draft.
        popup(R.id.btn_pop_camera);
        JSONObject answer = answerPage(opened, editor);
        assertEquals("saveDraft", answer.getString("event"));
        // The server's reply sits inside data, so the draft id is at data.data.id.
        int draftId = answer.getJSONObject("data").getJSONObject("data").getInt("id");
        assertTrue(server.requests().contains("POST api.editor.example:820/api/social/article/draft/"));

        EditorExampleActivity filled = open(writeArticle(draftId));
        EditorFragment fragment = fragment(filled);
        assertEquals("草稿", fragment.getTitle());
        assertEquals("<div>草稿 &amp; 正文</div>", fragment.getContent());
        // The cover's title view shows only after the draft's cover has loaded, hence the wait.
        waitFor(() -> fragment.getRich_title().isShown());
    }

    @Test
    public void backOnEmptyEditorClosesAndDiscardCloses() throws Exception {
        EditorExampleActivity empty = open(writeArticle(0));
        // An empty editor closes on back without offering the save menu.
        actionBar(empty, R.id.rich_editor_back);
        assertTrue(empty.isFinishing());

        EditorExampleActivity editor = open(writeArticle(0));
        type(editor, "", "正文");
        actionBar(editor, R.id.rich_editor_back);
        // Choosing discard finishes with RESULT_CANCELED and sends no draft request.
        popup(R.id.btn_pop_album);
        assertTrue(editor.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(editor).getResultCode());
        assertFalse(server.requests().toString().contains("draft"));
    }

    @Test
    public void communityChooserKeepsDefaultRefusesNoneAndSendsPicked() throws Exception {
        Intent opened = writeArticle(0);
        EditorExampleActivity editor = open(opened);
        TextView community = fragment(editor).getRich_editor_community();

        community.performClick();
        Intent chooserIntent = shadowOf(editor).getNextStartedActivityForResult().intent;
        ChoiseCommunityActivity chooser = Robolectric.buildActivity(ChoiseCommunityActivity.class, chooserIntent).setup().get();
        assertEquals("社区一", ((TextView) chooser.findViewById(R.id.community_defaul_text)).getText().toString());
        // Sending an untouched choice finishes with no result intent, and the editor then labels
        // the community 默认社区.
        chooser.getSupportActionBar().getCustomView().findViewById(R.id.rich_editor_send).performClick();
        assertTrue(chooser.isFinishing());
        assertEquals(null, shadowOf(chooser).getResultIntent());
        shadowOf(editor).receiveResult(chooserIntent, shadowOf(chooser).getResultCode(), null);
        assertEquals("默认社区", community.getText().toString());

        community.performClick();
        chooserIntent = shadowOf(editor).getNextStartedActivityForResult().intent;
        chooser = Robolectric.buildActivity(ChoiseCommunityActivity.class, chooserIntent).setup().get();
        chooser.findViewById(R.id.radio_more_community).performClick();
        ListView list = (ListView) chooser.findViewById(R.id.community_listview);
        assertEquals(View.VISIBLE, list.getVisibility());
        // Tapping row 0 here leaves no community chosen, since send is then refused with a toast
        // and the chooser stays open.
        list.performItemClick(null, 0, 0);
        View send = chooser.getSupportActionBar().getCustomView().findViewById(R.id.rich_editor_send);
        send.performClick();
        assertEquals("请至少选择一个社区", ShadowToast.getTextOfLatestToast());
        assertFalse(chooser.isFinishing());
        list.performItemClick(null, 0, 0);
        // Tapping row 0 again and then row 1 picks both, which the page later receives as c1 and
        // c2.
        list.performItemClick(null, 1, 1);
        send.performClick();
        assertTrue(chooser.isFinishing());
        shadowOf(editor).receiveResult(chooserIntent, shadowOf(chooser).getResultCode(), shadowOf(chooser).getResultIntent());
        assertEquals("自选社区", community.getText().toString());

        type(editor, "标题", words(100));
        actionBar(editor, R.id.rich_editor_send);
        assertEquals("[\"c1\",\"c2\"]", answerPage(opened, editor).getJSONObject("data").getJSONArray("communities").toString());
    }

    @Test
    public void titleAndWordCountRules() throws Exception {
        EditorExampleActivity editor = open(writeArticle(0));
        String[][] refused = {
                {"", words(120), "标题不能为空"},
                {words(51), words(120), "标题不能超过50个字"},
                {"标题", words(99), "正文不能少于100字"},
                {"标题", words(5200), "正文超出200字"},
        };
        for (String[] c : refused) {
            type(editor, c[0], c[1]);
            actionBar(editor, R.id.rich_editor_send);
            assertEquals(c[2], ShadowToast.getTextOfLatestToast());
        }
        // The sleep and idle give any request a refused send might have started time to show
        // before the server log is checked.
        Thread.sleep(500);
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(server.requests().contains(ARTICLE));
        assertFalse(editor.isFinishing());

        type(editor, " " + words(50) + " ", words(5000) + " word 2024");
        // 5000 characters plus word and 2024 count as 5002 words, and the padded 50-character
        // title is trimmed so it passes.
        assertEquals(5002, fragment(editor).getWordCount());
        type(editor, " " + words(50) + " ", words(5000));
        actionBar(editor, R.id.rich_editor_send);
        waitFor(editor::isFinishing);
        assertTrue(server.requests().contains(ARTICLE));
    }

    @Test
    public void pendingUploadsAskBeforeDraftOrSendAndAreDropped() throws Exception {
        Intent opened = writeArticle(0);
        EditorExampleActivity editor = open(opened);
        EditorFragment fragment = fragment(editor);
        type(editor, "标题", words(120));
        addCover(editor);
        pick(editor, R.id.editor_insert_image);
        // Right after picking, the cover upload is unfinished and one body image is pending.
        assertFalse(fragment.coverImageOver);
        assertEquals(1, fragment.upLoadImageContextList.size());

        actionBar(editor, R.id.rich_editor_back);
        popup(R.id.btn_pop_camera);
        // With uploads pending, saving a draft first asks, and the negative button 等待上传 closes the
        // prompt without saving.
        assertEquals("等待上传", dialog().getButton(DialogInterface.BUTTON_NEGATIVE).getText().toString());
        dialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        actionBar(editor, R.id.rich_editor_send);
        dialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Neither the draft nor the send went ahead, so the editor stays open.
        assertFalse(editor.isFinishing());

        actionBar(editor, R.id.rich_editor_send);
        assertEquals("发送", dialog().getButton(DialogInterface.BUTTON_POSITIVE).getText().toString());
        // The positive button sends at once, dropping the pending cover (an empty cover_image) and
        // the pending body image from the content.
        dialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        JSONObject data = answerPage(opened, editor).getJSONObject("data");
        assertEquals("", data.getString("cover_image"));
        assertEquals("<div>" + words(120) + "</div>", data.getString("content"));
        assertFalse(server.requests().toString().contains("draft"));
        // The uploads started earlier still reach the server after the article is sent.
        waitFor(() -> server.requests().toString().contains("is_cover=false") && server.requests().toString().contains("is_cover=true"));
    }

    @Test
    public void bodyImageDoneBeforeTheCoverLeavesTheCoverPending() throws Exception {
        EditorExampleActivity editor = open(writeArticle(0));
        EditorFragment fragment = fragment(editor);
        pick(editor, R.id.editor_insert_image);
        // The pause lets the body image finish uploading before the cover is picked.
        Thread.sleep(1500);
        addCover(editor);
        waitFor(() -> fragment.upLoadImageContextList.isEmpty());
        // An empty body list does not mean the cover is done, because the cover is tracked by its
        // own flag.
        assertFalse(fragment.coverImageOver);
        uploaded(fragment);
    }

    @Test
    public void newCommunityListWithoutDefaultOpensWithNone() throws Exception {
        assertEquals("c1", writeArticle(0).getStringExtra("defaulCommunity"));
        CordovaWebView appView = MainActivityTest.appView(main);
        JSONArray communities = new JSONArray()
                .put(new JSONObject().put("community_id", "c3").put("community_name", "社区三").put("community_default", false));
        appView.getPluginManager().getPlugin("CDVRichText").execute("writeArticle",
                new JSONArray().put(new JSONObject().put("communities", communities).toString()), new CallbackContext("cb2", appView));
        assertEquals("", shadowOf(main).getNextStartedActivityForResult().intent.getStringExtra("defaulCommunity"));
    }

    @Test
    public void failedUploadsDropCoverAndImageAndFailedSendCanBeRetried() throws Exception {
        EditorExampleActivity editor = open(writeArticle(0));
        EditorFragment fragment = fragment(editor);
        type(editor, "标题", words(120));
        server.shutdown();
        // Nulled so stopServer does not shut it down twice.
        server = null;
        addCover(editor);
        pick(editor, R.id.editor_insert_image);
        // A failed upload still sets the cover flag and empties the list, and the image is removed
        // from the content.
        waitFor(() -> fragment.coverImageOver && fragment.upLoadImageContextList.isEmpty());
        waitFor(() -> !fragment.getRich_title().isShown());
        assertEquals("图片上传失败", ShadowToast.getTextOfLatestToast());
        assertEquals("<div>" + words(120) + "</div>", fragment.getContent());

        actionBar(editor, R.id.rich_editor_send);
        waitFor(() -> "发送失败".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(editor.isFinishing());
        int shown = ShadowToast.shownToastCount();
        actionBar(editor, R.id.rich_editor_send);
        // A second failed send shows two more toasts, and the newest is again 发送失败.
        waitFor(() -> ShadowToast.shownToastCount() == shown + 2);
        assertEquals("发送失败", ShadowToast.getTextOfLatestToast());
    }

    /** Taps the body next to its first image; answers the image's menu. */
    private static AlertDialog imageMenu(Activity editor) {
        EditText content = (EditText) editor.findViewById(R.id.editor_content);
        // With the caret at the start next to the image, a click opens the image settings
        // fragment.
        content.setSelection(0);
        content.performClick();
        // Runs the pending fragment transaction so findFragmentByTag can find the dialog.
        editor.getFragmentManager().executePendingTransactions();
        return (AlertDialog) ((ImageSettingsDialogFragment) editor.getFragmentManager().findFragmentByTag("image-settings")).getDialog();
    }

    @Test
    public void imageMenuReplacesByCameraAndDeletesAnImage() throws Exception {
        EditorExampleActivity editor = open(writeArticle(0));
        EditorFragment fragment = fragment(editor);
        pick(editor, R.id.editor_insert_image);
        uploaded(fragment);
        String first = fragment.getContent().toString();
        assertTrue(first.matches("<div><img src=\"https://[^\"]+\"><span class=\"img_container\">上传完成</span></div>"));

        AlertDialog menu = imageMenu(editor);
        // The menu has three items: the test uses item 0 to replace, item 1 to crop and item 2 to
        // delete.
        assertEquals(3, menu.getListView().getCount());
        menu.getListView().performItemClick(null, 0, 0);
        // Camera permission is granted before the camera is chosen from the popup.
        shadowOf(editor.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        popup(R.id.btn_pop_camera);
        Intent camera = shadowOf(editor).getNextStartedActivityForResult().intent;
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        Uri output = camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        // The camera writes through the app's file provider into the file named by
        // fragment.getImageFile.
        assertEquals("content://com.bridario.ps.fileprovider/camera/" + new File(fragment.getImageFile()).getName(), output.toString());
        // Writes the photo the camera would have taken, since the result intent carries no data.
        ImageIO.write(new BufferedImage(32, 32, BufferedImage.TYPE_INT_RGB), "jpg", new File(fragment.getImageFile()));
        shadowOf(editor).receiveResult(camera, Activity.RESULT_OK, null);
        uploaded(fragment);
        String replaced = fragment.getContent().toString();
        // Splitting on <img gives one more piece than there are images, so exactly one image
        // remains, now replaced.
        assertEquals(1, replaced.split("<img").length - 1);
        assertFalse(replaced.equals(first));

        // A crop whose image can't be fetched is told so.
        server.shutdown();
        server = null;
        // Cropping must first download the image, which fails with the server gone.
        imageMenu(editor).getListView().performItemClick(null, 1, 1);
        waitFor(() -> "下载失败，请检查网络".equals(ShadowToast.getTextOfLatestToast()));

        imageMenu(editor).getListView().performItemClick(null, 2, 2);
        // Deleting the only image leaves an empty div.
        assertEquals("<div></div>", fragment.getContent());
    }

    @Test
    public void replaceSpanStripsImageControlsOnly() {
        // Empty title and content extras are enough to open the editor without the plugin.
        EditorExampleActivity editor = open(new Intent(RuntimeEnvironment.getApplication(), EditorExampleActivity.class)
                .putExtra(EditorExampleActivity.TITLE_PARAM, "").putExtra(EditorExampleActivity.CONTENT_PARAM, ""));
        // replaceSpan removes img_container spans together with their text, even across a newline.
        assertEquals("<p>ab</p>", editor.replaceSpan("<p>a<span class=\"img_container\">x\ny</span>b</p>"));
        // Leading spaces and the trailing newline are trimmed, spans without img_container are
        // kept, and a span with an id before its class is still removed.
        assertEquals("<img src=\"a\">text<span>kept</span><img src=\"b\">",
                editor.replaceSpan(" <img src=\"a\"><span class=\"img_container\">上传中 10%</span>text<span>kept</span>"
                        + "<img src=\"b\"><span id=\"c\" class=\"img_container\">上传完成</span>\n"));
    }
}
