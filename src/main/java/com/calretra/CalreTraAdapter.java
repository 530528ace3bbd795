/*
 * Backs a ListView of local files, where each row shows the name, modified time, size, and a type
 * icon or image thumbnail. When name sorting is on, a row also shows a first-letter header, and in
 * selection mode it shows a checkbox. Tapping a row's more button opens a bottom popup and records
 * that row's position and path in fields. The shared click handler then reads those fields to send
 * the file to WeChat through its SDK, or to confirm deletion through a dialog that calls back into
 * the host activity. The SDK app id is read from manifest meta-data and cached after the first
 * successful read.
 */
package com.calretra;

import Utils.Arith;
import Utils.DateTimeUtils;
import Utils.DialogUtils;
import Utils.LogUtil;
import Utils.WXUtil;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.os.Build;
import android.support.annotation.RequiresApi;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.calretra.bean.CalreTraDataBean;
import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelmsg.WXFileObject;
import com.tencent.mm.sdk.modelmsg.WXImageObject;
import com.tencent.mm.sdk.modelmsg.WXMediaMessage;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.bridario.ps.R;

import dialog.CalreTraDeleteDialog;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.ArrayList;

/**
 * 超级文件助手列表的适配器
 */
public class CalreTraAdapter extends BaseAdapter implements View.OnClickListener, IWXAPIEventHandler {
    /**
     * Must be a CalreTraDataListActivity, because the popup and delete handlers cast it to that
     * class.
     */
    private Context context;
    /**
     * Its launch intent is handed to the WeChat API's handleIntent before each share, with this
     * adapter as the event handler.
     */
    private Activity mActivity;
    /**
     * Row data, indexed directly by list position; every lookup by position, including the popup's
     * saved deletePosition, assumes this list has not been replaced or reordered since.
     */
    private ArrayList<CalreTraDataBean> calreTraBeens;    //超级文件助手的bean
    private ListView calreTraListView;
    private PopupWindow popupWindow;                        //底部弹出操作
    /**
     * toolBarView is the anchor the popup drops down from; it stays null with the two-argument
     * constructor, so the popup can only be shown after the five-argument constructor.
     */
    private View contentView, toolBarView;
    /**
     * Set by showPopWindow together with deletePosition, and read later when the delete dialog
     * confirms.
     */
    private String deleteFilePath;                            //删除的路径
    /**
     * Position of the row whose popup was opened last; the share branch of onClick reads it to
     * pick the file.
     */
    private int deletePosition;                //删除的位置
    /**
     * Null until getAppId first finds the meta-data value.
     */
    private String appId;                   //微信id

    /**
     * Replaces the list reference rather than copying items, then redraws every visible row.
     */
    public void setCalreTraBeens(ArrayList<CalreTraDataBean> calreTraBeens) {
        this.calreTraBeens = calreTraBeens;
        this.notifyDataSetChanged();
    }

    /**
     * Returns the live list; a caller that edits it must call notifyDataSetChanged itself for the
     * rows to update.
     */
    public ArrayList<CalreTraDataBean> getCalreTraBeens() {
        return this.calreTraBeens;
    }

    private int sortType = 0;                //排序的类型
    /**
     * In selection mode each row shows its checkbox line instead of the more button, and
     * more-button clicks are ignored.
     */
    private boolean isChoise = false;        //判断是否是编辑

    //设置排序类型
    public void setSortType(int type) {
        this.sortType = type;
    }

    //设置编辑模式
    public void setChoise(boolean choise) {
        this.isChoise = choise;
    }

    /**
     * When true, getView shows a letter header on the first row of each letter group.
     */
    private boolean isNameSort = false;

    public void setNameSort(boolean nameSort) {
        isNameSort = nameSort;
    }

    /**
     * This constructor leaves the list null; setCalreTraBeens must be called before the adapter
     * is attached, or getCount throws.
     */
    public CalreTraAdapter(Context context, Activity activity) {
        this.context = context;
        this.mActivity = activity;
    }

    public CalreTraAdapter(Context context, Activity activity, ArrayList<CalreTraDataBean> calreTraBeens, ListView calreTraListView, View toolBarView) {
        this.context = context;
        this.mActivity = activity;
        this.calreTraBeens = calreTraBeens;
        this.calreTraListView = calreTraListView;
        this.toolBarView = toolBarView;
    }

    @Override
    public int getCount() {
        return calreTraBeens.size();
    }

    @Override
    public Object getItem(int position) {
        return calreTraBeens.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are positions, so they are not stable across changes to the list.
        return position;
    }

    @Override
    public View getView(final int i, View view, ViewGroup viewGroup) {
        final CalreTraDataBean calreTraBean = calreTraBeens.get(i);
        Holder holder = new Holder();
        if (view == null) {
            view = View.inflate(context, R.layout.super_file_item, null);
            holder.super_file_item_name = view.findViewById(R.id.super_file_item_name);
            holder.super_file_item_size = view.findViewById(R.id.super_file_item_size);
            holder.super_file_item_time = view.findViewById(R.id.super_file_item_time);
            holder.super_file_item_image = view.findViewById(R.id.super_file_item_image);
            holder.super_file_item_more = view.findViewById(R.id.super_file_item_more);
            holder.super_file_item_choise_line = view.findViewById(R.id.super_file_item_choise_line);
            holder.super_file_item_choise_cb = view.findViewById(R.id.super_file_item_choise_cb);

            holder.super_file_firstletter_line = view.findViewById(R.id.super_file_firstletter_line);
            holder.super_file_firstletter_tv = view.findViewById(R.id.super_file_firstletter_tv);
            view.setTag(holder);
        } else {
            holder = (Holder) view.getTag();
        }
        if (isNameSort) {    //按照名字排序
            // The section is the character code of the row's first letter. For letters A, A, B at
            // positions 0 to 2, position 1 has section 'A', but the first position for 'A' is 0,
            // so its header stays hidden.
            int section = getSectionForPosition(i);
            if (i == getPositionForSection(section)) {
                holder.super_file_firstletter_line.setVisibility(View.VISIBLE);
                holder.super_file_firstletter_tv.setText(calreTraBean.getFileFirstLetter());
            } else {
                holder.super_file_firstletter_line.setVisibility(View.GONE);
            }
        } else {
            holder.super_file_firstletter_line.setVisibility(View.GONE);
        }

        holder.super_file_item_more.setOnClickListener(new View.OnClickListener() {
            @RequiresApi(api = Build.VERSION_CODES.KITKAT)
            @Override
            public void onClick(View view) {
                // Position i is captured when the row is bound, so the popup targets the item that
                // was at that position then.
                if (!isChoise) {
                    File fileHas = new File(calreTraBean.getCalreTra().getPath());
                    if (fileHas.exists()) {
                        LogUtil.i("wyjjjjjj", "点击：" + i);
                        showPopWindow(calreTraBeens.get(i).getName(), i);
                    } else {
                        Toast.makeText(context, "文件不存在或已被删除", Toast.LENGTH_SHORT).show();
                    }
                }
            }
        });
        File file = calreTraBean.getCalreTra();

        if (isChoise) {
            holder.super_file_item_choise_line.setVisibility(View.VISIBLE);
            holder.super_file_item_more.setVisibility(View.GONE);
        } else {
            holder.super_file_item_choise_line.setVisibility(View.GONE);
            holder.super_file_item_more.setVisibility(View.VISIBLE);
        }
        holder.super_file_item_choise_cb.setChecked(calreTraBean.isChoise());
        holder.super_file_item_name.setText(file.getName());
        holder.super_file_item_time.setText(DateTimeUtils.getLastModified(file.lastModified()));
        // Integer division decides the unit: 973,823 bytes gives 950, which is not above 950, so
        // the size shows in KB; 973,824 bytes gives 951 and shows in MB. The MB value is the
        // length passed to Arith.div over 1048576 with scale argument 1.
        if ((file.length() / 1024) > 950L) {
            holder.super_file_item_size.setText((Arith.div(file.length(), 1048576d, 1)) + "MB");
        } else {
            holder.super_file_item_size.setText((Arith.div(file.length(), 1024d, 1)) + "KB");
        }
        // Office and PDF types are matched by lowercase extension only, so a name such as
        // REPORT.PDF falls through to the image check.
        if (file.getName().endsWith(".pdf")) {
            holder.super_file_item_image.setImageResource(R.drawable.ico_pdf);
        } else if (file.getName().endsWith(".xls") || file.getName().endsWith(".xlsx")) {
            holder.super_file_item_image.setImageResource(R.drawable.ico_execle);
        } else if (file.getName().endsWith(".doc") || file.getName().endsWith(".docx")) {
            holder.super_file_item_image.setImageResource(R.drawable.ico_word);
        } else if (file.getName().endsWith(".ppt") || file.getName().endsWith(".pptx")) {
            holder.super_file_item_image.setImageResource(R.drawable.ico_ppt);
        }else {
            boolean isImage = MediaFileType.isImageFileType(file.getPath());      //判断文件是否为图片
            if (isImage) {
                try (FileInputStream fis = new FileInputStream(file.getPath())) {
                    BitmapFactory.Options options = new BitmapFactory.Options();
                    // A 16-bit pixel format halves memory compared with the default 32-bit one;
                    // the decoder treats it as a preference.
                    options.inPreferredConfig = Bitmap.Config.ARGB_4444;
                    Bitmap bitmap = BitmapFactory.decodeFile(file.getPath(), options);
                    // An image that doesn't decode gets the plain icon.
                    // Images over 100 KB are shrunk to half width and half height before display;
                    // smaller ones are shown as decoded.
                    if (bitmap == null) {
                        holder.super_file_item_image.setImageResource(R.drawable.ico_other);
                    } else if((file.length() / 1024) > 100L){
                        Matrix matrix = new Matrix();
                        matrix.setScale(0.5f,0.5f);
                        // Scaling by 0.5 on both axes leaves a quarter of the pixels; for example,
                        // 2000x1000 becomes 1000x500.
                        bitmap = Bitmap.createBitmap(bitmap,0,0,bitmap.getWidth(),bitmap.getHeight(),matrix,true);
                        holder.super_file_item_image.setImageBitmap(bitmap);
                    }else{
                        holder.super_file_item_image.setImageBitmap(bitmap);
                    }
                } catch (IOException e) {
                    // A file removed meanwhile gets the plain icon, not a recycled row's thumbnail.
                    holder.super_file_item_image.setImageResource(R.drawable.ico_other);
                    e.printStackTrace();
                }
            } else {
                holder.super_file_item_image.setImageResource(R.drawable.ico_other);
            }
        }
        return view;
    }

    class Holder {
        TextView super_file_item_name;
        TextView super_file_item_time;
        TextView super_file_item_size;
        ImageView super_file_item_image;
        ImageView super_file_item_more;
        LinearLayout super_file_item_choise_line;
        CheckBox super_file_item_choise_cb;

        //填充首字母的view
        LinearLayout super_file_firstletter_line;
        TextView super_file_firstletter_tv;
    }

    /**
     * 判断文件类型，分享或删除
     *
     * @param v 被点击的view
     */
    @Override
    public void onClick(View v) {
        // All three popup controls route here; deletePosition and deleteFilePath must already have
        // been set by showPopWindow.
        if (v.getId() == R.id.super_file_send_wechat) {
            // The size is checked before any SDK work; for files over the limit only a toast is
            // shown.
            if (calreTraBeens.get(deletePosition).getCalreTra().length() > 10485760L) { //10M
                Toast.makeText(context, context.getString(R.string.super_file_unshare_weichat), Toast.LENGTH_SHORT).show();
            } else {
                try {
                    LogUtil.i("wyjInAppBrowser", "filePath1: " + MediaFileType.isImageFileType(calreTraBeens.get(deletePosition).getPath()));
                    // Images go as an image message with a thumbnail, and every other type goes as
                    // a file message.
                    if (MediaFileType.isImageFileType(calreTraBeens.get(deletePosition).getPath())) {
                        shareImageToWeiXin();
                        // The popup is hidden only after a send is issued; if the app id lookup or
                        // image read throws, the exception is printed and the popup stays open.
                        hiddenPop();
                    } else {
                        shareHtmlToWeiXin();
                        hiddenPop();
                    }
                } catch (PackageManager.NameNotFoundException e) {
                    e.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        } else if (v.getId() == R.id.super_file_cancel_tv) {
            hiddenPop();
        } else if (v.getId() == R.id.super_file_delete_item) {
            // The popup is dismissed before the confirmation dialog appears. The file is only
            // removed if the dialog's callback runs, and it uses the path saved when the popup
            // opened.
            hiddenPop();
            DialogUtils.getInstance().calreTraDeleteDialog(context, new CalreTraDeleteDialog.DeleteConfigCallbackListener() {
                @RequiresApi(api = Build.VERSION_CODES.M)
                @Override
                public void deleteCallback() {
                    LogUtil.i("wyjjjjj", "删除回调2：");
                    ((CalreTraDataListActivity) context).deleteItemFile(deleteFilePath);
                    // Redraws rows from the adapter's current list, so whatever list the
                    // activity's delete leaves behind is what is shown.
                    notifyDataSetChanged();
                }
            });
        }
    }

    /**
     * Recreated and registered again on every share.
     */
    public IWXAPI iwxapi;

    /**
     * Passed as the handler to handleIntent; incoming requests are ignored.
     */
    @Override
    public void onReq(BaseReq baseReq) {

    }

    /**
     * Share results are not acted on.
     */
    @Override
    public void onResp(BaseResp baseResp) {

    }

    //显示分享以及删除菜单
    @RequiresApi(api = Build.VERSION_CODES.KITKAT)
    private void showPopWindow(String fileName, int position) {
        // These two fields are the only link between this popup and the click handler that runs
        // later.
        this.deletePosition = position;
        this.deleteFilePath = calreTraBeens.get(position).getPath();
        // A fresh popup and content view are built each time, and the field is overwritten, so
        // hiddenPop always acts on the most recent popup.
        contentView = LayoutInflater.from(context).inflate(R.layout.calretra_bottom_delete_share, null, false);
        LinearLayout shareWx = contentView.findViewById(R.id.super_file_send_wechat);        //分享到微信
        TextView cancelPop = contentView.findViewById(R.id.super_file_cancel_tv);                //取消
        LinearLayout deleteFile = contentView.findViewById(R.id.super_file_delete_item);  //删除
        TextView super_file_name = contentView.findViewById(R.id.super_file_name);            //文件名字

        shareWx.setOnClickListener(this);
        cancelPop.setOnClickListener(this);
        deleteFile.setOnClickListener(this);

        popupWindow = new PopupWindow(contentView, WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
        popupWindow.setFocusable(true);    //获取焦点，默认是false，此时点击返回键的话，会退出当前activity而不是销毁popwindow
        popupWindow.setOutsideTouchable(true);    //点击外部消失，默认是false
        popupWindow.setTouchable(true);           //设置可触摸
        popupWindow.setAnimationStyle(R.style.mypopwindow_anim_style);    //设置动画效果
        // Covers outside touches as well as explicit hides, so the activity's background state is
        // reset to GONE however the popup closes; hiddenPop also sets it to GONE.
        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() { //popwindow 消失监听

            @Override
            public void onDismiss() {
                ((CalreTraDataListActivity) context).backgroudShareVisibility(View.GONE);
            }
        });
        //实现监听对返回键的响应
        contentView.setOnKeyListener(new View.OnKeyListener() {

            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Because the popup is focusable, the back key reaches this listener, which closes
                // the popup and consumes the key; other keys pass through.
                if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
                    if (popupWindow != null && popupWindow.isShowing()) {
                        hiddenPop();
                        return true;
                    }
                }
                return false;
            }
        });

        super_file_name.setText(fileName);
        //设置view的显示位置
        showPopInBottom(toolBarView);
    }

    //弹出底部popwindow
    @RequiresApi(api = Build.VERSION_CODES.KITKAT)
    public void showPopInBottom(View v) {
        // The form of showAsDropDown that takes a gravity needs API 19, which is why this method
        // and its callers carry the KITKAT annotation.
        popupWindow.showAsDropDown(v, 0, 0, Gravity.BOTTOM);
        ((CalreTraDataListActivity) context).backgroudShareVisibility(View.VISIBLE);
    }

    //隐藏popwindow
    public void hiddenPop() {
        // Safe to call before any popup has been shown; nothing happens then.
        if (popupWindow != null) {
            popupWindow.dismiss();
            ((CalreTraDataListActivity) context).backgroudShareVisibility(View.GONE);
        }
    }

    //文件分享到微信
    private void ShareFileToWeiXin() throws PackageManager.NameNotFoundException {
        String appid = getAppId();
        iwxapi = WXAPIFactory.createWXAPI(context, appid, false);
        iwxapi.registerApp(appid);
        iwxapi.handleIntent(mActivity.getIntent(), this);

        WXFileObject fileObject = new WXFileObject();
        fileObject.fileData = WXUtil.inputStreamToByte(context, calreTraBeens.get(deletePosition).getName());
        fileObject.filePath = calreTraBeens.get(deletePosition).getPath();

        WXMediaMessage msg = new WXMediaMessage(fileObject);
        msg.title = calreTraBeens.get(deletePosition).getName();

        SendMessageToWX.Req req = new SendMessageToWX.Req();
        req.transaction = String.valueOf(System.currentTimeMillis());
        req.message = msg;
        req.scene = SendMessageToWX.Req.WXSceneSession;

        iwxapi.sendReq(req);
    }

    //图片分享到微信
    private void shareImageToWeiXin() throws PackageManager.NameNotFoundException, IOException {
        String appid = getAppId();
        iwxapi = WXAPIFactory.createWXAPI(context, appid, false);
        iwxapi.registerApp(appid);
        iwxapi.handleIntent(mActivity.getIntent(), this);

        // The full image is decoded here only to build the thumbnail; the image itself is sent by
        // path through imagePath.
        FileInputStream fis = new FileInputStream(calreTraBeens.get(deletePosition).getPath());
        Bitmap bitmap = BitmapFactory.decodeStream(fis);
        fis.close();

        WXImageObject imgObj = new WXImageObject();
        imgObj.imagePath = calreTraBeens.get(deletePosition).getPath();

        WXMediaMessage msg = new WXMediaMessage();
        msg.mediaObject = imgObj;

        // Only the 60x60 copy is kept for the thumbnail; the full bitmap is recycled right after
        // scaling and must not be drawn afterwards. An image that doesn't decode goes without one.
        if (bitmap != null) {
            Bitmap thumbBmp = Bitmap.createScaledBitmap(bitmap, 60, 60, true);
            bitmap.recycle();
            msg.thumbData = Bitmap2Bytes(thumbBmp);
        }
        // By this point the bitmap may already be recycled, so only its string form is logged.
        LogUtil.i("wyjjjjjjj", "bitmap：" + bitmap);

        SendMessageToWX.Req req = new SendMessageToWX.Req();
        // The current time in milliseconds serves as the request's transaction tag.
        req.transaction = String.valueOf(System.currentTimeMillis());
        req.message = msg;
        // WXSceneSession sends the message to a chat session.
        req.scene = SendMessageToWX.Req.WXSceneSession;
        iwxapi.sendReq(req);

    }

    public static byte[] Bitmap2Bytes(Bitmap bm) {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        // PNG is lossless, so the quality argument 100 has no effect on the output.
        bm.compress(Bitmap.CompressFormat.PNG, 100, baos);
        return baos.toByteArray();
    }

    //文件分享到微信
    private void shareHtmlToWeiXin() throws PackageManager.NameNotFoundException {
        String appid = getAppId();
        iwxapi = WXAPIFactory.createWXAPI(context, appid, false);
        iwxapi.registerApp(appid);
        iwxapi.handleIntent(mActivity.getIntent(), this);

        WXFileObject fileObject = new WXFileObject();
        fileObject.filePath = calreTraBeens.get(deletePosition).getPath();
        LogUtil.i("wyjInAppBrowser", "filePath: " + calreTraBeens.get(deletePosition).getPath());

        WXMediaMessage msg = new WXMediaMessage(fileObject);
        msg.title = calreTraBeens.get(deletePosition).getName();

        SendMessageToWX.Req req = new SendMessageToWX.Req();
        req.transaction = String.valueOf(System.currentTimeMillis());
        req.message = msg;
        req.scene = SendMessageToWX.Req.WXSceneSession;

        iwxapi.sendReq(req);
    }

    /**
     * Takes the raw character code of the first letter; an empty letter string throws here.
     */
    public int getSectionForPosition(int position) {
        return calreTraBeens.get(position).getFileFirstLetter().charAt(0);
    }

    /**
     * Scans linearly from the top and upper-cases each stored letter before comparing it to the
     * section code. It returns the first matching position, or -1 if none matches, and in that
     * case getView shows no header.
     */
    public int getPositionForSection(int section) {
        for (int i = 0; i < getCount(); i++) {
            String sortStr = calreTraBeens.get(i).getFileFirstLetter();
            char firstChar = sortStr.toUpperCase().charAt(0);
            if (firstChar == section) {
                return i;
            }
        }
        return -1;
    }

    /**
     * 获取微信id
     */
    protected String getAppId() throws PackageManager.NameNotFoundException {
        if (appId == null) {
            ApplicationInfo appInfo = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            appId = appInfo.metaData.getString("WEICHAT_APPKEY");
        }
        LogUtil.i("appid", "getAppId: " + appId);
        return appId;
    }
}
