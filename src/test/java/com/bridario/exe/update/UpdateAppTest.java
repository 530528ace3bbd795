package com.bridario.exe.update;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.widget.ProgressBar;

import com.bridario.exe.MainActivity;
import com.bridario.exe.MainActivityTest;
import com.bridario.exe.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import backend.BackendStandIn;
import dialog.DownLoadDataProgressDialog;

@RunWith(RobolectricTestRunner.class)
public class UpdateAppTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();
    /**
     * Recreated for each test over the temporary folder and shut down in tearDown, so no test sees
     * another's versions or requests.
     */
    private BackendStandIn server;
    private File apk;
    /**
     * Callback names in the order UpdateApp reported them.
     */
    private final List<String> heard = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        server = new BackendStandIn(folder.getRoot());
        apk = new File(folder.getRoot(), "app-2.21.0.apk");
        // The APK is 200,000 zero bytes; the dialog shows this size as "200 kB".
        Files.write(apk.toPath(), new byte[200_000]);
    }

    @After
    public void tearDown() throws Exception {
        server.shutdown();
    }

    private static void await(BooleanSupplier done) throws InterruptedException {
        // At most 200 rounds of 50 ms, about 10 seconds. Each round idles the main looper so
        // results posted from background threads can run.
        for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // Checked once more after the loop, so a timeout fails the test instead of returning
        // quietly.
        assertTrue(done.getAsBoolean());
    }

    /** Starts the app as it runs (MainActivity) and waits for its update dialog. */
    private MainActivity startUntilUpdateDialog() throws Exception {
        server.start();
        MainActivity activity = MainActivityTest.start().get();
        await(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        return activity;
    }

    private static void press(int button) {
        ShadowAlertDialog.getLatestAlertDialog().getButton(button).performClick();
        // Idling runs the work the click posted to the main thread before the test looks at the
        // outcome.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void startOffersNewVersionThenDownloadsWithProgressAndInstalls() throws Exception {
        server.latestVersion("2.21.0", 2141622100, "修复了一些问题", false, apk);
        // The check and the download go over TLS: plain http reaches no server in this test.
        String plainProxy = System.clearProperty("http.proxyHost");
        try {
            checkDownloadAndInstall();
        } finally {
            System.setProperty("http.proxyHost", plainProxy);
        }
    }

    private void checkDownloadAndInstall() throws Exception {
        MainActivity activity = startUntilUpdateDialog();
        String message = shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
        assertTrue(message, message.contains("2.21.0") && message.contains("200 kB") && message.contains("修复了一些问题"));

        press(AlertDialog.BUTTON_POSITIVE);
        DownLoadDataProgressDialog progress = (DownLoadDataProgressDialog) ShadowDialog.getLatestDialog();
        // The install screen only starts after the download ends, so its intent is the signal to
        // stop waiting.
        await(() -> shadowOf(activity).peekNextStartedActivity() != null);
        ProgressBar bar = progress.findViewById(R.id.dialog_progress_progressBar);
        assertEquals(100, bar.getProgress());
        // At completion the bar must read 100 and the progress dialog must already be dismissed.
        assertFalse(progress.isShowing());

        Intent install = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
        // The file goes out through the app's FileProvider: the "update" path maps to the cache
        // folder checked below.
        assertEquals("content://com.bridario.ps.fileprovider/update/2.21.0.apk", install.getData().toString());
        File downloaded = new File(new File(activity.getCacheDir(), "update"), "2.21.0.apk");
        assertArrayEquals(Files.readAllBytes(apk.toPath()), Files.readAllBytes(downloaded.toPath()));
        // Exactly two requests, in order: the version check as a POST, then the GET of the APK
        // path the server advertised.
        assertEquals("[POST www.upgrade-host.example:8006/Version/NativeUpgrade, GET www.upgrade-host.example:8006/files/app-2.21.0.apk]",
                server.requests().toString());
    }

    @Test
    public void listenerHearsCheckErrorWhenUnreachableAndNoUpdateForTheSameVersion() throws Exception {
        // A plain Activity does not start its own update check, so only the two explicit runs
        // below report to the listener.
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        UpdateApp.UpdateListener listener = new UpdateApp.UpdateListener() {
            public void onCheckError(int code, String errorMsg) {
                heard.add("error");
            }

            public void noUpdate() {
                heard.add("none");
            }

            public void onUserCancel() {
                heard.add("cancel");
            }
        };
        // The server is not started yet, so this check fails and reports onCheckError.
        new UpdateApp(activity, listener).runUpdateApp();
        await(() -> heard.size() == 1);
        // Version "2.20.0" is the one the test name calls the same version, so the second check
        // must report noUpdate.
        server.latestVersion("2.20.0", 2141622000, "", false, apk);
        server.start();
        new UpdateApp(activity, listener).runUpdateApp();
        await(() -> heard.size() == 2);
        assertEquals("[error, none]", heard.toString());
    }

    @Test
    public void cancellingForcedUpdateClosesTheApp() throws Exception {
        // The last argument marks the update as forced, so declining it has to close the app.
        server.latestVersion("2.21.0", 2141622100, "必须更新", true, apk);
        MainActivity activity = startUntilUpdateDialog();
        press(AlertDialog.BUTTON_NEGATIVE);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void failedDownloadShowsMessageAndClosesTheApp() throws Exception {
        // missing.apk is never written, so the advertised download fails after the user accepts.
        server.latestVersion("2.21.0", 2141622100, "", false, new File(folder.getRoot(), "missing.apk"));
        MainActivity activity = startUntilUpdateDialog();
        press(AlertDialog.BUTTON_POSITIVE);
        await(activity::isFinishing);
        assertEquals("下载失败，请检查网络", ShadowToast.getTextOfLatestToast());
        // The progress dialog must be closed as well as the toast shown.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }
}
