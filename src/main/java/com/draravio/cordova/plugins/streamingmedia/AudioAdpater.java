/*
 * Feeds a ListView of streaming audio entries, one row per StreamingAudioBean. The row whose
 * position equals selectChoiseWhat shows an animated gif in a web view, and every other row shows
 * its saved play progress. The caller passes the list and the starting selected position to the
 * constructor. It then calls setSelectChoiseWhat whenever the selection moves, which redraws the
 * visible rows. Row views are recycled through a ViewHolder kept in each view's tag, so the gif
 * page is loaded only when a new row view is inflated.
 */
package com.draravio.cordova.plugins.streamingmedia;

import Utils.Arith;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.draravio.cordova.plugins.streamingmedia.bean.StreamingAudioBean;
import com.shuyu.gsyvideoplayer.video.MyWebView;
import com.bridario.ps.R;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

public class AudioAdpater extends BaseAdapter {

    private Context context;
    /**
     * The caller's list is kept by reference. Changes the caller makes to it show up after
     * notifyDataSetChanged.
     */
    private List<StreamingAudioBean> streamingAudioBeens;
    private ListView listView;
    /**
     * Position of the row drawn with the gif. A value outside 0 to count-1, such as -1, leaves
     * every row showing progress text.
     */
    private int selectChoiseWhat = 0;
    public AudioAdpater (Context context,List<StreamingAudioBean> streamingAudioBeans , ListView listView, int selectChoiseWhat){
        this.context = context;
        this.streamingAudioBeens = streamingAudioBeans ;
        this.listView = listView;
        this.selectChoiseWhat = selectChoiseWhat;
    }

    @Override
    public int getCount() {
        // A null list counts as empty, so the ListView asks for no rows and never reaches getView,
        // which reads the list without a null check.
        return streamingAudioBeens != null ? streamingAudioBeens.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        return streamingAudioBeens != null ? streamingAudioBeens.get(position) : null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        StreamingAudioBean streamingAudioBean = streamingAudioBeens.get(position);
        if (convertView == null) {
            convertView = View.inflate(context, R.layout.video_audio_item,null);
            holder = new ViewHolder();
            holder.mAudioListItemName = convertView.findViewById(R.id.audio_list_item_name);
            holder.mAudioListItemProgress = convertView.findViewById(R.id.audio_list_item_progress);
            holder.mAudioItemGifWebview = convertView.findViewById(R.id.audio_item_gif_webview);
            WebSettings mWebSettings = holder.mAudioItemGifWebview.getSettings();
            //自适应屏幕
            mWebSettings.setUseWideViewPort(true);
            //设置是否出现缩放工具
            mWebSettings.setBuiltInZoomControls(false);
            mWebSettings.setLoadWithOverviewMode(true);
            String path = "file:///android_asset/ico_frequency.gif";
            // The gif page loads only here, when a row view is first inflated. A recycled view
            // keeps the page it already has, so rebinding never reloads it.
            holder.mAudioItemGifWebview.loadUrl(path);
            // With focus and clicks turned off on the web view, taps fall through to the ListView
            // row.
            holder.mAudioItemGifWebview.setFocusable(false);
            holder.mAudioItemGifWebview.setClickable(false);
            // The row background shows behind the gif.
            holder.mAudioItemGifWebview.setBackgroundColor(Color.TRANSPARENT);
            convertView.setTag(holder);

        } else{
            holder = (ViewHolder) convertView.getTag();
        }
        // Both branches set both visibilities because a recycled view still carries the state of
        // the row it last showed. For example, with selectChoiseWhat 2, row 2 hides its progress
        // text; if that view is reused for row 5, it gets the gif hidden and the text shown again.
        if (position == selectChoiseWhat){
            holder.mAudioItemGifWebview.setVisibility(View.VISIBLE);
            holder.mAudioListItemProgress.setVisibility(View.INVISIBLE);
        } else{
            holder.mAudioItemGifWebview.setVisibility(View.INVISIBLE);
            holder.mAudioListItemProgress.setVisibility(View.VISIBLE);
            // Progress is treated as a percentage. Below 100.00 the value goes through
            // Arith.saveTwoPoint(1, ...), gets a % suffix and fills the audio_play_to format
            // string. At 100 or more the row shows the complete message instead.
            if(streamingAudioBean.getProgress() < 100.00f) {
                holder.mAudioListItemProgress.setText(String.format(context.getResources().getString(R.string.audio_play_to), Arith.saveTwoPoint(1, streamingAudioBean.getProgress())+"%"));
            } else{
                holder.mAudioListItemProgress.setText(context.getResources().getString(R.string.audio_play_complete));
            }
        }
        holder.mAudioListItemName.setText(streamingAudioBean.getName());
        return convertView;
    }

    private String secondToDate(int second){
        long ms = second * 1000;
        SimpleDateFormat simpleDateFormat ;
        if (second%3600 != 0){
            simpleDateFormat = new SimpleDateFormat("mm:ss");
        }else {
            simpleDateFormat = new SimpleDateFormat("hh:mm:ss");
        }
        String date = simpleDateFormat.format(new Date(ms));
        return date;
    }

    /**
     * notifyDataSetChanged makes the ListView rebind every visible row, which moves the gif from
     * the old row to the new one.
     */
    public void setSelectChoiseWhat(int selectChoiseWhat){
        this.selectChoiseWhat = selectChoiseWhat;
        notifyDataSetChanged();
    }

    /**
     * Static, so holders keep no reference to the adapter. There is one holder per inflated row
     * view, stored in that view's tag.
     */
    static class ViewHolder{
        TextView mAudioListItemName;
        TextView mAudioListItemProgress;
        MyWebView mAudioItemGifWebview;
    }
}
