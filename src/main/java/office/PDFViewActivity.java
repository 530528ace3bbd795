/*
 * Shows a local document and can share it. Paths ending in doc or docx are passed to WordUtil, and
 * the HTML path it gives is loaded in a WebView; anything else opens in the PDF viewer. Intent
 * extras carry the path, an optional title and an optional ShareDataBean. With a bean that allows
 * downloading, a share item appears, and tapping it checks for WeChat, the file size and Wi-Fi.
 * Sharing either unzips a copy whose path SharedPreferences keeps under the download URL, or
 * downloads the file through OkGo tagged with this activity; both drive one progress dialog and
 * end by opening the share popup.
 */
package office;

import Utils.Arith;
import Utils.DialogUtils;
import Utils.NetUtils;
import Utils.UnZipUtil;
import Utils.WordUtil;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.Toast;

import com.github.barteksc.pdfviewer.PDFView;
import com.github.barteksc.pdfviewer.listener.OnLoadCompleteListener;
import com.github.barteksc.pdfviewer.listener.OnPageChangeListener;
import com.github.barteksc.pdfviewer.scroll.DefaultScrollHandle;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.cache.CacheMode;
import com.lzy.okgo.callback.FileCallback;
import com.lzy.okgo.cookie.store.PersistentCookieStore;
import com.lzy.okgo.request.BaseRequest;
import com.shockwave.pdfium.PdfDocument;
import com.bridario.ps.R;

import dialog.DownLoadDataProgressDialog;
import dialog.DownLoadNotWifiDialog;

import java.io.File;

import net.lingala.zip4j.exception.ZipException;

import okhttp3.Call;
import okhttp3.Response;

import org.apache.cordova.inappbrowser.InAppBrowser;
import org.apache.cordova.inappbrowser.ShareWXinBrowserPop;
import org.apache.cordova.inappbrowser.bean.ShareDataBean;

/**
 * 查看PDF文件或word文件的类
 * */
public class PDFViewActivity extends Activity implements OnPageChangeListener, OnLoadCompleteListener {

    /**
     * Zero-based current page; onPageChanged updates it and display passes it to the viewer as the
     * start page.
     */
    Integer pageNumber = 0;
    PDFView pdfView;
    WebView wordView;
    MenuItem pageView;
    MenuItem shareView;
    String pdfName;
    View PopParentView;
    File file;
    String filePath;

    /**
     * Set only when a ShareDataBean arrives; the share item also needs isCan_download to be true.
     */
    private boolean canShare = false;
    ShareDataBean shareDataBean;
    String sharePath;
    String fileName;
    private DownLoadDataProgressDialog downLoadDataProgressDialog;
    private ShareWXinBrowserPop shareWXinBrowserPop;
    private static final String TAG = "PDFViewActivity";
    /**
     * A successful download writes the local file path here with the download URL as key, and
     * showSharePop reads it back.
     */
    private SharedPreferences spDowanLoad;//记录下载的url，若第二次下载，则不需要在下载，直接拿存储地址就行
    /**
     * True while a kept copy is being unzipped, which makes the handler rescale the reported
     * progress.
     */
    private boolean haveSharePath = false;

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_pdf);

        // The up arrow sends android.R.id.home, and onOptionsItemSelected answers it by finishing.
        getActionBar().setDisplayHomeAsUpEnabled(true);

        pdfView = findViewById(R.id.pdfView);
        wordView = findViewById(R.id.wordView);
        PopParentView = findViewById(R.id.pop_top);

        getIntent().getStringExtra("action");
        // Extras are read without a null check; FILE_PATH must be set, since new File below throws
        // on a null path.
        Bundle bundle = getIntent().getExtras();
        sharePath     = bundle.getString("SHARE_PATH");
        fileName      = bundle.getString("FILE_NAME");
        filePath      = bundle.getString("FILE_PATH");

        shareDataBean = (ShareDataBean) bundle.getSerializable("SHARE_DATA_BEAN");

        // Opened before any share action, because both showSharePop and the download callback use
        // it.
        spDowanLoad = getSharedPreferences("downloa_url", Context.MODE_PRIVATE);

        // Sets global OkGo options before any download can start.
        initOkGo();

        Log.i(TAG, "filePath: " + filePath);
        Log.i(TAG, "fileName: " + fileName);

        file = new File(filePath);

        // FILE_NAME is optional: without it the title is the file's own name, e.g.
        // /sdcard/a/report.pdf gives report.pdf.
        if (fileName == null) {
            pdfName = file.getName();
        } else {
            pdfName = fileName;
        }
        // The popup is built only with share data; the share item, the sole way into sharing, is
        // visible only then.
        if (shareDataBean != null) {
            canShare = true;
            shareWXinBrowserPop = new ShareWXinBrowserPop(this, shareDataBean, this, null);
        }

        // false keeps pageNumber at its initial 0, so the document opens on its first page.
        display(pdfName, false);
    }

    /**
     * Called by the PDF viewer after loading; it only logs the document metadata.
     */
    public void loadComplete(int nbPages) {
        PdfDocument.Meta meta = pdfView.getDocumentMeta();
        Log.e(TAG, "title = " + meta.getTitle());
        Log.e(TAG, "author = " + meta.getAuthor());
        Log.e(TAG, "subject = " + meta.getSubject());
        Log.e(TAG, "keywords = " + meta.getKeywords());
        Log.e(TAG, "creator = " + meta.getCreator());
        Log.e(TAG, "producer = " + meta.getProducer());
        Log.e(TAG, "creationDate = " + meta.getCreationDate());
        Log.e(TAG, "modDate = " + meta.getModDate());
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Home finishes the screen; any other item goes to the default handler. The share item is
        // handled by its own listener.
        boolean handled = false;
        switch (item.getItemId()) {
        case android.R.id.home:
            this.finish();
            handled = true;
            break;
        }
        return handled || super.onOptionsItemSelected(item);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.actionbar, menu);
        pageView = menu.findItem(R.id.page);
        shareView = menu.findItem(R.id.share);

        // Hidden unless share data exists and allows downloading.
        if (canShare && shareDataBean.isCan_download()) {
            shareView.setVisible(true);
        } else {
            shareView.setVisible(false);
        }

        shareView.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                if (InAppBrowser.isWeixinAvilible(PDFViewActivity.this)) {
                    // File size is in bytes. Over 10 MB, e.g. 15,728,640 bytes is 15.0, only the
                    // popup opens, with a size reminder and the bean's URL, and nothing is
                    // downloaded.
                    if ((shareDataBean.getFileSize() / 1024.0 / 1024.0) > 10.0) {
                        //需要显示提示框
                        shareWXinBrowserPop.setfileRemindVisibility(View.VISIBLE);
                        shareWXinBrowserPop.setUrl(shareDataBean.getUrl());
                        shareWXinBrowserPop.setShareData(shareDataBean);
                        shareWXinBrowserPop.showPopInBottom(PopParentView);
                    } else {
                        // Up to 10 MB the file itself is prepared; off Wi-Fi the user may first be
                        // warned about mobile data.
                        shareWXinBrowserPop.setfileRemindVisibility(View.GONE);
                        //判断是否wifi
                        if (NetUtils.isWifi(PDFViewActivity.this)) {
                            showSharePop(PopParentView);
                        } else {
                            showNoWifiDialog(PopParentView);
                        }
                    }
                } else {
                    Toast.makeText(PDFViewActivity.this, getResources().getString(R.string.not_wechat), Toast.LENGTH_SHORT).show();
                }
                // false leaves the click unconsumed, so normal menu dispatch continues.
                return false;
            }
        });
        pageView.setTitle("");
        return true;
    }

    @Override
    protected void onDestroy() {
        // Stops a share download still running, so its callbacks don't reach a closed screen.
        OkGo.getInstance().cancelTag(this);
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        this.finish();
    }

    /**
     * The viewer is chosen from filePath, not from assetFileName, which only sets the title and
     * pdfName.
     */
    private void display(String assetFileName, boolean jumpToFirstPage) {
        if (jumpToFirstPage) pageNumber = 0;
        pdfName = assetFileName;
        setTitle(assetFileName);
        // Matching is on the plain ending, e.g. report.docx and report.doc both use the WebView;
        // everything else, even a non-PDF, goes to the PDF viewer.
        if ((filePath.endsWith("doc") || filePath.endsWith("docx"))) {
            wordView.setVisibility(View.VISIBLE);
            pdfView.setVisibility(View.GONE);
            WebSettings ws = wordView.getSettings();
            ws.setUseWideViewPort(true);
            ws.setLoadWithOverviewMode(true);
            ws.setSupportZoom(true);
            ws.setBuiltInZoomControls(true);
            ws.setUseWideViewPort(true);
            WordUtil wu = new WordUtil(filePath);
            Log.d(TAG, "htmlPath=" + wu.htmlPath);
            wordView.loadUrl("file:///" + wu.htmlPath);
        } else {
            wordView.setVisibility(View.GONE);
            pdfView.setVisibility(View.VISIBLE);
            try {
                // Starts at pageNumber and registers this activity for the load and page-change
                // callbacks.
                pdfView.fromFile(file)
                       .defaultPage(pageNumber)
                       .enableAnnotationRendering(true)
                       .scrollHandle(new DefaultScrollHandle(this))
                       .enableSwipe(true)
                       .onLoad(this).onPageChange(this).load();
            } catch (Exception e) {
                // If building the viewer throws, the screen is closed through the default back
                // handling.
                super.onBackPressed();
            }
        }
    }

    /**
     * page is zero-based, so page 0 of 12 reads 1 / 12; pageView is null until the menu is
     * created, hence the check.
     */
    public void onPageChanged(int page, int pageCount) {
        pageNumber = page;
        if (pageView != null)
            pageView.setTitle(String.format("%s / %s", page + 1, pageCount));
    }

    /**
     * Runs on each onCreate and sets 60 s connect, read and write timeouts, no cache and
     * persistent cookies; a failure in these optional settings is only printed.
     */
    private void initOkGo() {
        //必须调用初始化
        OkGo.init(getApplication());

        try {
            //以下都不是必须的，根据需要自行选择
            OkGo.getInstance()

                    .debug("OkGo")
                    .setConnectTimeout(60000L)        //全局的连接超时时间
                    .setReadTimeOut(60000L)           //全局的读取超时时间
                    .setWriteTimeOut(60000L)          //全局的写入超时时间
                    .setCacheMode(CacheMode.NO_CACHE)
                    .setCacheTime(-1L)    //缓存永不过期
                    .setCookieStore(new PersistentCookieStore());         //cookie持久化存储，如果cookie不过期，则一直有效
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 下载文件
     */
    private void doDownLoad(final String path, final String fileName, final View pop_top) {
        //网络下载
        OkGo.get(path)
                .tag(this)//
                .execute(new FileCallback(fileName) {

                    // On success the path is stored under the download URL so a later share can
                    // reuse it, and the popup opens on the downloaded file without unzipping.
                    @Override
                    public void onSuccess(File file, Call call, Response response) {
                        String filePath = file.getPath();
                        Log.e(TAG, "path: " + filePath);
                        //存储到SP中
                        spDowanLoad.edit().putString(shareDataBean.getDownloadUrl(), filePath).commit();

                        // The bean now points at the local copy, which is the file the popup
                        // shares.
                        shareDataBean.setFileUrl(filePath);
                        shareWXinBrowserPop.setShareData(shareDataBean);
                        shareWXinBrowserPop.setfileRemindVisibility(View.GONE);
                        shareWXinBrowserPop.showPopInBottom(pop_top);
                        // Relies on the dialog that progressDialog created before this download
                        // started.
                        downLoadDataProgressDialog.dialogDismiss();
                    }

                    @Override
                    public void onBefore(BaseRequest request) {
                        Log.e(TAG, "onBefore");
                    }

                    @Override
                    public void onAfter(@Nullable File file, @Nullable Exception e) {
                        Log.e(TAG, "onAfter");
                    }

                    //这里回调的currentSize是表示已经下载的字节数
                    @Override
                    public void downloadProgress(long currentSize, long totalSize, float progress, long networkSpeed) {
                        Log.e(TAG, "currentSize: " + currentSize + " totalSize: " + totalSize + " progress" + progress);
                        // OkGo reports progress as a fraction, e.g. 0.42 becomes 42 percent.
                        downLoadDataProgressDialog.setProgress((int) (progress * 100));
                    }

                    @Override
                    public void onError(Call call, Response response, Exception e) {
                        super.onError(call, response, e);
                        Log.e(TAG, "error:" + e.getMessage());
                        // A cancelled download has closed its dialog already, or its screen is gone.
                        if (!call.isCanceled()) {
                            downLoadDataProgressDialog.dialogDismiss();
                            // A real failure closes the progress dialog and tells the user to
                            // check the network.
                            Toast.makeText(PDFViewActivity.this, getResources().getString(R.string.download_failure_check_net_zone), Toast.LENGTH_SHORT).show();
                        }
                    }
                });
    }

    /**
     * 显示分享popwindow
     */
    private void showSharePop(final View view) {
        // Reset first, so progress is shown unscaled unless a kept copy is found.
        haveSharePath = false;
        // Makes a new progress dialog on every call and stores it in the field that the handler
        // and the download callback use.
        progressDialog();
        // The empty default means no earlier download was recorded for this URL.
        String filePath = spDowanLoad.getString(shareDataBean.getDownloadUrl(), "");
        if (!TextUtils.isEmpty(filePath)) {
            File file = new File(filePath);
            // A recorded path whose file no longer exists also leads to a fresh download.
            if (file.exists()) {
                try {
                    haveSharePath = true;

                    Log.i(TAG, "filePath : " + filePath);

                    UnZipUtil.getInstall();
                    // Extracts into the share folder that the handler later builds the result path
                    // from, and sends progress messages to handler.
                    UnZipUtil.unzip(filePath, "/storage/emulated/0/share", "ZIP_PASSWORD_PLACEHOLDER", handler);

                } catch (ZipException e) {
                    Log.i(TAG, "showSharePop e: " + e);
                    e.printStackTrace();
                    // A kept copy that can't be unzipped is downloaded again.
                    haveSharePath = false;
                    doDownLoad(shareDataBean.getDownloadUrl(), shareDataBean.getFileName(), view);
                }
            } else {
                doDownLoad(shareDataBean.getDownloadUrl(), shareDataBean.getFileName(), view);
            }

        } else {
            doDownLoad(shareDataBean.getDownloadUrl(), shareDataBean.getFileName(), view);
        }
    }


    //进度条设置
    public  final static  int  PROGRESS  = 100000;
    /**
     * Created as a field, so it runs on the main thread; only PROGRESS messages count, and they
     * carry the percentage in arg1.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case PROGRESS:
                    int progress = msg.arg1;
                    Log.i("devInAppBrowser", "progress: " + progress);
                    //解压进度从75开始，换算成0到100
                    if (haveSharePath) {
                        // Maps 75..100 onto 0..100, e.g. 80 gives (80 - 75) * 4 = 20 and 100 gives
                        // 100.
                        int zProgress = (int) ((progress - 75) * (100.0 / 25.0));
                        downLoadDataProgressDialog.setProgress(zProgress);
                    }else {
                        downLoadDataProgressDialog.setProgress(progress);
                    }

                    // At 100 the result is expected in the share folder under the bean's file
                    // name; the dialog closes and the popup opens with that file.
                    if (progress >= 100) {
                        //完成；
                        String filePath = "/storage/emulated/0/share/" + shareDataBean.getFileName();
                        Log.i(TAG, "filePath: " + filePath);
                        downLoadDataProgressDialog.dismiss();
                        shareDataBean.setFileUrl(filePath);
                        //显示popwindow
                        shareWXinBrowserPop.setShareData(shareDataBean);
                        shareWXinBrowserPop.showPopInBottom(PopParentView);
                    }
                    Log.i(TAG, "handleMessage: " + "进度:" + progress);
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * 显示下载和解压进度条窗口
     * */
    private void progressDialog(){
        //显示进度条
        downLoadDataProgressDialog = DialogUtils.getInstance().downLoadProgressDialog(PDFViewActivity.this, new DownLoadDataProgressDialog.CancelCallbackListener() {
            @Override
            public void cancelCallback() {
                // Posted rather than run inline, so cancelTag runs after the click handler
                // returns; it stops requests tagged with this activity.
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        OkGo.getInstance().cancelTag(PDFViewActivity.this);
                    }
                });
            }
        });
    }

    /**
     * 提示网络流量的dialog
     * */
    private void showNoWifiDialog(final View pop_top) {
        // Size is in bytes and the limit in KB, e.g. 3,145,728 bytes is 3072 KB; only above the
        // limit is the user asked first.
        if ((shareDataBean.getFileSize() / 1024) > shareDataBean.getCellularLimitedSize()) {

            String contextStr;
            // Over 1024 KB the message uses the MB text with the bytes divided by 1024 * 1024;
            // otherwise it uses the KB text with the bytes divided by 1024. Each passes 1 to
            // Arith.div.
            if ((shareDataBean.getFileSize() / 1024) > 1024) {
                contextStr = String.format(getResources().getString(R.string.will_consume_traffic_mb), "" + Arith.div(shareDataBean.getFileSize(), 1024.0 * 1024.0, 1));
            } else {
                contextStr = String.format(getResources().getString(R.string.will_consume_traffic_kb), "" + Arith.div(shareDataBean.getFileSize(), 1024.0, 1));
            }

            DialogUtils.getInstance().downLoadNotWifiDialog(PDFViewActivity.this, getResources().getString(R.string.explain), contextStr, new DownLoadNotWifiDialog.ConfigCallbackListener() {
                @Override
                public void configCallback() {
                    // Confirming starts the share; cancelling ends the flow.
                    showSharePop(pop_top);
                }
            });

        } else {
            showSharePop(pop_top);
        }
    }

    /**
     * 判断是否正在显示该文件
     * */
    private boolean displaying(String fileName) {
        // Compares with pdfName, which display sets; a null argument throws NullPointerException.
        return fileName.equals(pdfName);
    }
}
