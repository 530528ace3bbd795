/*
 * Reads a QR code or barcode from the camera or from an album image and hands the text back to the
 * screen that started it. Camera scans arrive through QRCodeView's delegate; album images are
 * decoded on a new thread, and when nothing is found the image is cropped to a square and the crop
 * is decoded once more. Every outcome lands in onScanQRCodeSuccess, which hides the progress bar
 * and either restarts spotting with a hint or passes the text to deal, which finishes with
 * RESULT_OK. The visible progress bar also acts as a busy flag that blocks the album and light
 * buttons.
 */
package com.activity;

import Utils.UriUtil;
import Utils.ZxingUtil;

import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Vibrator;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import cn.bingoogolapple.qrcode.core.QRCodeView;

import com.ZXLPhotoPicker.crop.UCrop;
import com.exe.BaseActivity;
import com.bridario.ps.R;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ScanActivity extends BaseActivity implements QRCodeView.Delegate {
    //其他
    private static final String GO_TO_CROP = "go_to_crop_photo_lyq";
    /**
     * Request code for the album pick. The crop screen answers under UCrop.REQUEST_CROP.
     */
    private static final int IMAGE = 9;
    private static final int CROP = 3;
    /**
     * Destination of the crop: UCrop writes the cropped JPEG to temp.jpg at the root of external
     * storage, and handleCrop decodes it from there.
     */
    private static final String IMAGE_FILE_LOCATION = "file:///" + Environment.getExternalStorageDirectory().getPath() + "/temp.jpg";
    private Uri imageUri = Uri.parse(IMAGE_FILE_LOCATION);
    /**
     * True while the flashlight is off; each tap on the light icon flips it and swaps the icon to
     * match.
     */
    private boolean mIsCloseLight = true;
    /**
     * Subscriptions of the album and crop decode jobs, kept so onDestroy can dispose them and no
     * result is delivered to a destroyed screen.
     */
    private Disposable mPickDisposable;
    private Disposable mCropDisposable;
    //view控件
    private QRCodeView mQRCodeView;
    private TextView mPhotoAlbumTv;
    private TextView mBackTv;
    private ImageView mLightIv;
    private ProgressBar mProgressBar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_scan);
        //初始化view
        mProgressBar = findViewById(R.id.loading_pb);
        mQRCodeView = findViewById(R.id.zxingView);
        mQRCodeView.setDelegate(this);
        mPhotoAlbumTv = findViewById(R.id.photo_album_tv);
        mBackTv = findViewById(R.id.back_tv);
        mBackTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        mLightIv = findViewById(R.id.light_iv);
        mPhotoAlbumTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A visible progress bar means a decode is running; ignoring taps then keeps a
                // second pick from starting another decode.
                if (mProgressBar.getVisibility() != View.VISIBLE) {
                    //打开手机中的相册
                    Intent innerIntent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                    String title = "选择二维码图片";
                    Intent wrapperIntent = Intent.createChooser(innerIntent, title);
                    // The pick comes back in onActivityResult under the IMAGE request code.
                    ScanActivity.this.startActivityForResult(wrapperIntent, IMAGE);
                }
            }
        });
        mLightIv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mProgressBar.getVisibility() != View.VISIBLE) {
                    if (mIsCloseLight) {
                        mIsCloseLight = false;
                        mLightIv.setImageResource(R.mipmap.ico_light_open);
                        mQRCodeView.openFlashlight();
                    } else {
                        mIsCloseLight = true;
                        mLightIv.setImageResource(R.mipmap.ico_light_close);
                        mQRCodeView.closeFlashlight();
                    }
                }

            }
        });
    }


    /**
     * 当扫描有结果时调用
     *
     * @param result
     */
    @Override
    public void onScanQRCodeSuccess(String result) {
        //打开振动
        vibrate();
        //隐藏加载View
        mProgressBar.setVisibility(View.GONE);
        //判断是否为空,进行界面的跳转
        if (TextUtils.isEmpty(result)) {
            // Empty text: show the not-found hint and call startSpot so the camera keeps looking.
            Toast.makeText(this, getResources().getString(R.string.no_found_qrcode), Toast.LENGTH_LONG).show();
            mQRCodeView.startSpot();
        } else if (result.equals(GO_TO_CROP)) {
            // The crop screen has already been opened in onNext; here only the hint is shown and
            // camera spotting resumes.
            Toast.makeText(this, getResources().getString(R.string.crop_qrcode_barcode), Toast.LENGTH_LONG).show();
            mQRCodeView.startSpot();
        } else {
            deal(result);
        }
    }

    @Override
    public void onScanQRCodeOpenCameraError() {

    }

    /**
     * 打开震动效果
     */
    private void vibrate() {
        Vibrator vibrator = (Vibrator) getSystemService(VIBRATOR_SERVICE);
        vibrator.vibrate(200);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // The camera starts here and stops in onStop, so it runs only while the screen is visible;
        // startSpot begins decoding frames and showScanRect draws the scan frame.
        mQRCodeView.startCamera();
        mQRCodeView.startSpot();
        mQRCodeView.showScanRect();
    }

    @Override
    protected void onStop() {
        mQRCodeView.stopCamera();
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        if (mPickDisposable != null) {
            mPickDisposable.dispose();
        }
        if (mCropDisposable != null) {
            mCropDisposable.dispose();
        }
        // Runs after both subscriptions are disposed, so no decode result reaches the view once it
        // is torn down.
        mQRCodeView.onDestroy();
        super.onDestroy();
    }

    private void deal(String result) {


        // The check only picks the format label; the text returned is the same either way.
        if (isBarCode(result)) {
            // The launching intent itself is reused as the result, so any extras it carried go
            // back to the caller along with the scan.
            Intent intent = getIntent();
            intent.putExtra("SCAN_RESULT", result);
            intent.putExtra("SCAN_RESULT_FORMAT", "EAN");
            setResult(RESULT_OK, intent);
            finish();
        } else {
            Intent intent = getIntent();
            intent.putExtra("SCAN_RESULT", result);
            intent.putExtra("SCAN_RESULT_FORMAT", "QR_CODE");
            setResult(RESULT_OK, intent);
            finish();
        }
    }


    private boolean isBarCode(String content) {
        int length = content.length();
        // Lengths 8, 12 and 13 match EAN-8, UPC-A and EAN-13. For example "6901234567892" has 13
        // digits and is labelled EAN, "ABC12345" has 8 characters but not all digits and is
        // labelled QR_CODE, and a 10-digit number is labelled QR_CODE.
        if (length == 8 || length == 12 || length == 13) {
            return isNumeric(content);
        } else {
            return false;
        }
    }

    /**
     * 判断字符串是否为纯数字
     *
     * @param str
     * @return
     */
    public boolean isNumeric(String str) {
        // matches() needs the whole string to be digits; the star would also accept an empty
        // string, but deal only ever sees non-empty text.
        Pattern pattern = Pattern.compile("[0-9]*");
        Matcher isNum = pattern.matcher(str);
        if (!isNum.matches()) {
            return false;
        }
        return true;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Runs only for a completed pick that returned data; a cancelled pick skips the whole
        // decode.
        if (requestCode == IMAGE && resultCode == RESULT_OK && null != data) {
            //打开手机中的相册，选择完成后
            Uri selectedImage = data.getData();
            String[] filePathColumns = {MediaStore.Images.Media.DATA};
            // Without a cursor or a path the decode finds nothing, and the Uri itself goes to the crop.
            Cursor c = this.getContentResolver().query(selectedImage, filePathColumns, null, null, null);
            String path = null;
            if (c != null) {
                int columnIndex = c.getColumnIndex(filePathColumns[0]);
                if (c.moveToFirst() && columnIndex >= 0) {
                    path = c.getString(columnIndex);
                }
                c.close();
            }
            // Copied into a final local so the anonymous subscriber below can read it.
            final String imagePath = path;
            //显示加载进度条
            mProgressBar.setVisibility(View.VISIBLE);
            // The progress bar goes up just before this, and the decode runs on a fresh thread
            // with its result delivered on the main thread; an empty decode is turned into
            // GO_TO_CROP so the observer can tell it apart.
            Observable.create(new ObservableOnSubscribe<String>() {
                @Override
                public void subscribe(ObservableEmitter<String> e) throws Exception {
                    String result = ZxingUtil.syncDecodeQRCode(imagePath);
                    //判断条件进行跳转
                    if (TextUtils.isEmpty(result)) {
                        e.onNext(GO_TO_CROP);
                    } else {
                        e.onNext(result);
                    }
                }
            }).subscribeOn(Schedulers.newThread()).observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Observer<String>() {
                        @Override
                        public void onSubscribe(Disposable d) {
                            mPickDisposable = d;
                        }

                        @Override
                        public void onNext(String result) {
                            // On the marker the crop screen opens with the picked Uri, and
                            // onScanQRCodeSuccess still runs to hide the progress bar and show the
                            // crop hint.
                            if (GO_TO_CROP.equals(result)) {
                                //去裁剪照片
                                beginCrop(selectedImage);
                            }
                            onScanQRCodeSuccess(result);
                        }

                        @Override
                        public void onError(Throwable e) {
                            // A decode that throws ends as one that finds nothing.
                            onScanQRCodeSuccess("");
                        }

                        @Override
                        public void onComplete() {

                        }
                    });
        }

        // 裁剪页面返回的请求码
        if (requestCode == UCrop.REQUEST_CROP && resultCode == RESULT_OK) {
            // A separate check rather than an else, since the crop answer arrives in its own
            // onActivityResult call; getOutput reads the saved image Uri from the result data.
            final Uri resultUri = UCrop.getOutput(data);
            Log.i("resultUri", resultUri.toString());
            handleCrop(resultUri);
        }
    }

    /**
     * 裁剪图片
     *
     * @param source
     */
    private void beginCrop(Uri source) {
        // Crops from the picked image into imageUri, which handleCrop then decodes.
        UCrop uCrop = UCrop.of(source, imageUri);
        // 固定宽高比的剪裁
        uCrop = uCrop.withAspectRatio(1, 1);
        // 配置一些参数
        UCrop.Options options = new UCrop.Options();
        options.setCompressionFormat(Bitmap.CompressFormat.JPEG);
        options.setCompressionQuality(90);
        // 隐藏底部容器，默认显示
        options.setHideBottomControls(true);
        // Free-style cropping lets the user resize the frame away from the 1:1 starting ratio.
        options.setFreeStyleCropEnabled(true);
        uCrop.withOptions(options);
        uCrop.start(this);
    }

    /**
     * 处理裁剪的图片
     * @param selectedImage
     */
    private void handleCrop(Uri selectedImage) {
        //获取裁剪后图片的真实路径
        final String imagePath = UriUtil.getRealFilePath(this, selectedImage);
        //显示加载进度条
        mProgressBar.setVisibility(View.VISIBLE);
        // Second and last attempt: an empty decode now goes on as "", so onScanQRCodeSuccess shows
        // the not-found hint and no further crop starts.
        Observable.create(new ObservableOnSubscribe<String>() {
            @Override
            public void subscribe(ObservableEmitter<String> e) throws Exception {
                String result = ZxingUtil.syncDecodeQRCode(imagePath);
                //判断条件进行跳转
                if (TextUtils.isEmpty(result)) {
                    e.onNext("");
                } else {
                    e.onNext(result);
                }
            }
        }).subscribeOn(Schedulers.newThread()).observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<String>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                        mCropDisposable = d;
                    }

                    @Override
                    public void onNext(String result) {
                        onScanQRCodeSuccess(result);
                    }

                    @Override
                    public void onError(Throwable e) {
                        // A decode that throws ends as one that finds nothing.
                        onScanQRCodeSuccess("");
                    }

                    @Override
                    public void onComplete() {

                    }
                });
    }

}
