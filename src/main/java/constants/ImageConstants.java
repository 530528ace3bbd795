/*
 * Gathers image settings: a save folder named EXEphoto under the external storage root, and the
 * placeholders for loading, failure and empty URLs, all one transparent color.
 */
package constants;

import android.os.Environment;

import com.bridario.ps.R;

public class ImageConstants {
    //保存图片地址
    public static final String PHOTO_SAVE_PATH = Environment.getExternalStorageDirectory()+"/EXEphoto/";
    //默认加载中图片
    public static final int LOADING_PIC = R.color.transparent;
    //加载失败图片
    public static final int FAIL_PIC = R.color.transparent;
    //图片url为空显示图片
    public static final int EMPTY_PIC = R.color.transparent;
}
