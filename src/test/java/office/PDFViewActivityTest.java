/*
 * Opens PDFViewActivity on files the tests generate and drives its page display and share flow.
 * start passes the file path and an optional ShareDataBean, pdf writes a real PDF with PDFBox, and
 * bean fills the share fields by reflection. installWeChat and setWifi set the installed package
 * and the network type that the share path branches on, and share taps the action bar item by its
 * text. The tests cover downloading with a progress dialog, asking first off WiFi, sharing the
 * link for large files, unzipping a kept encrypted copy, failures, and stopping a download when
 * the screen is destroyed.
 */
package office;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.PopupWindow;
import android.widget.TextView;

import backend.BackendStandIn;

import com.lzy.okgo.OkGo;

import com.bridario.ps.R;

import dialog.DownLoadDataProgressDialog;
import dialog.DownLoadNotWifiDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Random;
import java.util.function.BooleanSupplier;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import net.lingala.zip4j.core.ZipFile;
import net.lingala.zip4j.model.ZipParameters;
import net.lingala.zip4j.util.Zip4jConstants;

import okhttp3.OkHttpClient;

import org.apache.cordova.inappbrowser.bean.ShareDataBean;
import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDPage;
import org.apache.pdfbox.pdmodel.PDPageContentStream;
import org.apache.pdfbox.pdmodel.font.PDType1Font;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class PDFViewActivityTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void pdfOpensWithPageCounterAndPagesOnSwipe() throws Exception {
        PDFViewActivity activity = start(pdf("report.pdf", 3), null);
        // The page counter is set after the document renders, so the test waits for it.
        waitFor(() -> "1 / 3".equals(String.valueOf(activity.pageView.getTitle())));
        assertEquals("report.pdf", activity.getTitle());
        assertFalse(activity.shareView.isVisible());
        // The document title is only logged, and pdf sets it to 季度报告.
        assertTrue(ShadowLog.getLogsForTag("PDFViewActivity").stream().anyMatch(l -> l.msg.equals("title = 季度报告")));

        View pdfView = activity.findViewById(R.id.pdfView);
        // A swipe upward from y 600 to y 200 moves forward one page, from 1 / 3 to 2 / 3.
        pdfView.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 200, 600, 0));
        pdfView.dispatchTouchEvent(MotionEvent.obtain(0, 100, MotionEvent.ACTION_UP, 200, 200, 0));
        assertEquals("2 / 3", activity.pageView.getTitle().toString());
    }

    @Test
    public void docxShowsItsTextAsHtml() throws Exception {
        File docx = new File(app.getFilesDir(), "notes.docx");
        // A minimal .docx holding only word/document.xml is enough for the conversion.
        try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(docx))) {
            zip.putNextEntry(new ZipEntry("word/document.xml"));
            zip.write(("<w:document xmlns:w=\"http://schemas.openxmlformats.org/wordprocessingml/2006/main\"><w:body>"
                    + "<w:p><w:r><w:t>会议纪要</w:t></w:r></w:p><w:p><w:r><w:t>A &amp; B</w:t></w:r></w:p></w:body></w:document>")
                    .getBytes(StandardCharsets.UTF_8));
        }
        PDFViewActivity activity = start(docx, null);
        WebView wordView = activity.findViewById(R.id.wordView);
        assertEquals(View.VISIBLE, wordView.getVisibility());
        // The HTML goes to the temp folder: the file helper's folder keeps just the Word file.
        assertArrayEquals(new String[] {"notes.docx"}, app.getFilesDir().list());
        File html = new File(System.getProperty("java.io.tmpdir"), "notes.html");
        // The HTML is named after the Word file's base name and loaded as a file URL.
        assertEquals("file:///" + html.getPath(), shadowOf(wordView).getLastLoadedUrl());
        String text = new String(Files.readAllBytes(html.toPath()), StandardCharsets.UTF_8);
        assertTrue(text, text.contains("<p>会议纪要</p><p>A &amp; B</p>"));
    }

    @Test
    public void shareOnWifiDownloadsWithProgressSendsToWeChatAndReports() throws Exception {
        installWeChat();
        setWifi(true);
        File folder = new File(app.getCacheDir(), "served");
        folder.mkdirs();
        // Seed 7 makes the 300000 served bytes the same on every run.
        byte[] bytes = new byte[300000];
        new Random(7).nextBytes(bytes);
        Files.write(new File(folder, "report.pdf").toPath(), bytes);
        BackendStandIn server = new BackendStandIn(folder);
        server.start();
        try {
            // The bean's size is the real byte count with a cellular limit of 0, and WiFi is set,
            // so the download starts without asking.
            PDFViewActivity activity = start(pdf("report.pdf", 1), bean(bytes.length, 0));
            share(activity);
            Dialog progress = ShadowDialog.getLatestDialog();
            assertTrue(progress instanceof DownLoadDataProgressDialog);
            waitFor(() -> !progress.isShowing());
            assertEquals("100%", ((TextView) progress.findViewById(R.id.dialog_progress_tv)).getText().toString());
            File saved = new File(app.getFilesDir(), "report.pdf");
            // The download is saved under the files folder by its file name, byte for byte.
            assertArrayEquals(bytes, Files.readAllBytes(saved.toPath()));

            PopupWindow pop = shadowOf(app).getLatestPopupWindow();
            assertTrue(pop.isShowing());
            pop.getContentView().findViewById(R.id.inappbrowser_share_wechat).performClick();
            Intent sent = shadowOf(activity).getNextStartedActivity();
            assertEquals(saved.getPath(), sent.getStringExtra("filePath"));
            // The share intent carries both the saved path and the file's bytes.
            assertArrayEquals(bytes, sent.getByteArrayExtra("fileData"));
            assertFalse(pop.isShowing());
            waitFor(() -> server.shareReports().size() == 1);
            JSONObject report = new JSONObject(server.shareReports().get(0));
            assertEquals("report.pdf", report.getString("fileName"));
            assertEquals(saved.getPath(), report.getString("fileUrl"));
            // Exactly two requests in this order: the download, then the share report.
            assertEquals("[GET download.service.example:80/files/report.pdf, POST knowledge.service.example:8080/api/attachment/share]",
                    server.requests().toString());
        } finally {
            server.shutdown();
        }
    }

    @Test
    public void shareWithoutWeChatTellsSoAndOverTenMbSharesTheLink() throws Exception {
        // 12582912 bytes is 12 MB, over bean's 10 MB cut, so the bean names big.pdf and the link
        // is shared instead of the file.
        PDFViewActivity activity = start(pdf("big.pdf", 1), bean(12582912, 0));
        assertTrue(activity.shareView.isVisible());
        share(activity);
        // Without the com.tencent.mm package, share only shows this toast.
        assertEquals(app.getString(R.string.not_wechat), ShadowToast.getTextOfLatestToast());

        installWeChat();
        share(activity);
        PopupWindow pop = shadowOf(app).getLatestPopupWindow();
        assertTrue(pop.isShowing());
        assertEquals(View.VISIBLE, pop.getContentView().findViewById(R.id.inappbrowser_file_remind).getVisibility());
        // Sharing the link opens the popup with its notice and starts no download dialog.
        assertNull(ShadowDialog.getLatestDialog());

        pop.getContentView().findViewById(R.id.inappbrowser_share_wechat).performClick();
        Intent sent = shadowOf(activity).getNextStartedActivity();
        assertEquals("com.tencent.mm", sent.getPackage());
        assertEquals("http://knowledge.service.example:8080/share/big.pdf", sent.getStringExtra("webpageUrl"));
        assertFalse(pop.isShowing());
    }

    @Test
    public void failedDownloadClosesItsDialogAndLeavingTheScreenStopsIt() throws Exception {
        installWeChat();
        setWifi(true);
        // No server: the download fails.
        share(start(pdf("report.pdf", 1), bean(2048, 0)));
        Dialog progress = ShadowDialog.getLatestDialog();
        waitFor(() -> !progress.isShowing());
        assertEquals(app.getString(R.string.download_failure_check_net_zone), ShadowToast.getTextOfLatestToast());

        // A server that never answers: the download runs until the screen is left.
        try (ServerSocket silent = new ServerSocket(BackendStandIn.PORT, 50, InetAddress.getByName("127.0.0.1"))) {
            Intent intent = new Intent(app, PDFViewActivity.class).putExtra("FILE_PATH", pdf("report.pdf", 1).getPath())
                    .putExtra("SHARE_DATA_BEAN", bean(2048, 0));
            ActivityController<PDFViewActivity> screen = Robolectric.buildActivity(PDFViewActivity.class, intent).setup();
            share(screen.get());
            OkHttpClient client = OkGo.getInstance().getOkHttpClient();
            waitFor(() -> client.dispatcher().runningCallsCount() == 1);
            // Destroying the screen is what brings the running call count back to 0.
            screen.pause().stop().destroy();
            waitFor(() -> client.dispatcher().runningCallsCount() == 0);
        }
    }

    @Test
    public void progressDialogShowsGivenTitleAndTextAndCancelsWithoutListener() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // Title and text given to the constructor appear in the dialog's two text views.
        DownLoadDataProgressDialog full = new DownLoadDataProgressDialog(activity, 0, R.style.customDailogStyle, "下载文件", "等待中", null);
        full.show();
        assertEquals("下载文件", ((TextView) full.findViewById(R.id.dialog_progress_title_tv)).getText().toString());
        assertEquals("等待中", ((TextView) full.findViewById(R.id.dialog_progress_tv)).getText().toString());
        DownLoadDataProgressDialog plain = new DownLoadDataProgressDialog(activity);
        plain.show();
        // A dialog built without a listener still closes on cancel.
        plain.findViewById(R.id.dialog_progress_button_cancel_bt).performClick();
        assertFalse(plain.isShowing());
    }

    @Test
    public void offWifiPastTheCellularLimitAsksFirstInKbOrMb() throws Exception {
        installWeChat();
        // setWifi(true) is not called here. 3145728 bytes is 3.0 MB, over the 1024 KB cellular
        // limit, so the dialog asks first and states the size in MB.
        PDFViewActivity activity = start(pdf("report.pdf", 1), bean(3145728, 1024));
        share(activity);
        Dialog ask = ShadowDialog.getLatestDialog();
        assertTrue(ask instanceof DownLoadNotWifiDialog);
        assertEquals("当前为非WiFi网络，下载将消耗3.0MB流量，是否继续？", ((TextView) ask.findViewById(R.id.dialog_context_tv)).getText().toString());
        ask.findViewById(R.id.dialog_config_bt).performClick();
        assertTrue(ShadowDialog.getLatestDialog() instanceof DownLoadDataProgressDialog);

        // 512000 bytes is 500.0 KB, over the 100 KB limit, so the dialog asks in KB.
        activity = start(pdf("report.pdf", 1), bean(512000, 100));
        share(activity);
        assertEquals("当前为非WiFi网络，下载将消耗500.0KB流量，是否继续？",
                ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.dialog_context_tv)).getText().toString());

        // 51200 bytes is 50 KB, under the 100 KB limit, so the download starts without asking.
        activity = start(pdf("report.pdf", 1), bean(51200, 100));
        share(activity);
        assertTrue(ShadowDialog.getLatestDialog() instanceof DownLoadDataProgressDialog);
    }

    @Test
    public void secondShareUnzipsTheKeptCopyWithItsPassword() throws Exception {
        installWeChat();
        setWifi(true);
        File kept = new File(app.getFilesDir(), "report.pdf");
        ZipParameters params = new ZipParameters();
        params.setEncryptFiles(true);
        params.setEncryptionMethod(Zip4jConstants.ENC_METHOD_STANDARD);
        // The kept copy is an encrypted zip that must be opened with its password before sharing.
        params.setPassword("ZIP_PASSWORD_PLACEHOLDER");
        new ZipFile(kept).addFile(pdf("report.pdf", 2), params);
        // The preference key is bean's downloadUrl for report.pdf, mapping that URL to the kept
        // copy's path.
        app.getSharedPreferences("downloa_url", 0).edit().putString("http://download.service.example/files/report.pdf", kept.getPath()).commit();

        PDFViewActivity activity = start(pdf("report.pdf", 1), bean(2048, 0));
        share(activity);
        Dialog progress = ShadowDialog.getLatestDialog();
        waitFor(() -> !progress.isShowing());
        PopupWindow pop = shadowOf(app).getLatestPopupWindow();
        assertTrue(pop.isShowing());
        File unzipped = new File("/storage/emulated/0/share/report.pdf");
        try {
            // Two pages prove the shared file came from the kept copy and not from the one-page
            // PDF that was opened.
            assertEquals(2, PDDocument.load(unzipped).getNumberOfPages());
            pop.getContentView().findViewById(R.id.inappbrowser_share_wechat).performClick();
            assertEquals(unzipped.getPath(), shadowOf(activity).getNextStartedActivity().getStringExtra("filePath"));
        } finally {
            // The unzipped file lies outside the test folders, so it is deleted whatever the
            // outcome.
            unzipped.delete();
        }
    }

    private PDFViewActivity start(File file, ShareDataBean bean) {
        Intent intent = new Intent(app, PDFViewActivity.class).putExtra("FILE_PATH", file.getPath());
        if (bean != null) {
            intent.putExtra("SHARE_DATA_BEAN", bean);
        }
        PDFViewActivity activity = Robolectric.buildActivity(PDFViewActivity.class, intent).setup().get();
        return activity;
    }

    /** Taps the share item in the action bar. */
    private static void share(PDFViewActivity activity) {
        ArrayList<View> found = new ArrayList<>();
        activity.getWindow().getDecorView().findViewsWithText(found, "分享", View.FIND_VIEWS_WITH_TEXT);
        // Clicks the first view whose text is 分享.
        found.get(0).performClick();
    }

    private File pdf(String name, int pages) throws Exception {
        File file = new File(app.getCacheDir(), name);
        try (PDDocument document = new PDDocument()) {
            // The title that pdfOpensWithPageCounterAndPagesOnSwipe looks for in the log.
            document.getDocumentInformation().setTitle("季度报告");
            for (int i = 1; i <= pages; i++) {
                PDPage page = new PDPage();
                document.addPage(page);
                try (PDPageContentStream content = new PDPageContentStream(document, page)) {
                    content.beginText();
                    content.setFont(PDType1Font.HELVETICA, 12);
                    content.newLineAtOffset(50, 700);
                    content.showText("Page " + i);
                    content.endText();
                }
            }
            document.save(file);
        }
        return file;
    }

    /** A share the page offers: the file at download.service.example/files/report.pdf (or big.pdf). */
    static ShareDataBean bean(long size, long cellularKb) throws Exception {
        // Sizes above 10 * 1024 * 1024 = 10485760 bytes name big.pdf, and smaller ones name
        // report.pdf.
        String name = size > 10 * 1024 * 1024 ? "big.pdf" : "report.pdf";
        ShareDataBean bean = new ShareDataBean();
        // Name and value pairs for bean's private fields. cellularLimitedSize is in KB, as the
        // asking test's numbers show.
        Object[] fields = {"can_download", true, "fileSize", size, "cellularLimitedSize", cellularKb,
                "url", "http://knowledge.service.example:8080/share/" + name,
                "downloadUrl", "http://download.service.example/files/" + name, "fileName", name};
        for (int i = 0; i < fields.length; i += 2) {
            // The fields are set by reflection, so each value's boxed type must fit its field.
            Field field = ShareDataBean.class.getDeclaredField((String) fields[i]);
            field.setAccessible(true);
            field.set(bean, fields[i + 1]);
        }
        return bean;
    }

    private void installWeChat() {
        PackageInfo wechat = new PackageInfo();
        wechat.packageName = "com.tencent.mm";
        shadowOf(app.getPackageManager()).installPackage(wechat);
    }

    private void setWifi(boolean wifi) {
        int type = wifi ? ConnectivityManager.TYPE_WIFI : ConnectivityManager.TYPE_MOBILE;
        // Reports a connected network of the chosen type as the active one.
        shadowOf(app.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(
                NetworkInfo.DetailedState.CONNECTED, type, 0, true, NetworkInfo.State.CONNECTED));
    }

    static void waitFor(BooleanSupplier done) throws InterruptedException {
        // Checks before each step and gives up after 500 rounds of 20 ms, about 10 seconds.
        for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // Fails the test if the condition is still false after the last round.
        assertTrue(done.getAsBoolean());
    }
}
