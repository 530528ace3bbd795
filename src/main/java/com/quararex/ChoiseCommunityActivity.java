/*
 * Screen for choosing where an article goes: the default community, or a set of communities picked
 * from a list. The caller supplies the beans under communities and a previous choice under
 * isDefaul, which is either an empty string or a JSON array of community ids. getMoreCommunity
 * uses that array to reopen the screen in many-communities mode with those rows checked. Row taps
 * toggle each bean's check flag in place, and CheckCommunityAdapter redraws from that same list.
 * onClick keeps the two radio buttons mutually exclusive and lets the back and confirm buttons
 * decide what goes out through setResult.
 */
package com.quararex;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.RequiresApi;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bridario.exe.Config;
import com.bridario.ps.R;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.wordpress.android.editor.CommunityDataBean;

/**
 * 选择社区
 */

public class ChoiseCommunityActivity extends AppCompatActivity implements View.OnClickListener{

    /**
     * Lets the user keep the default community or pick several. It always returns result code
     * COMMUNITY_REQUEST_CODE. When more communities are chosen, SET_COMMUNITY carries a JSON
     * array of their ids.
     */
    private ArrayList<CommunityDataBean> communityDataBeans = null;
    private RadioButton radio_defaul_community;
    private RadioButton radio_more_community;
    private TextView community_defaul_text;
    private RelativeLayout community_defaul;
    private RelativeLayout community_more;
    private ListView community_listview;
    private ImageView community_more_img;
    private CheckCommunityAdapter checkCommunityAdapter;
    private TextView rich_editor_title;
    private LinearLayout rich_editor_back;
    private Button rich_editor_send;
    private LinearLayout rich_editor_actionbar;
    public static final String SET_COMMUNITY = "setCommunityCheck";
    public static final String GET_COMMUNITY = "getCommunityCheck";
    private String setCommunityCheck = "";
    private JSONArray choiseCommunityArray = new JSONArray();
    private LinearLayout line_defaul_community;
    private LinearLayout line_more_community;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.check_community_activity);
        setCustomActionBar();
        communityDataBeans = (ArrayList<CommunityDataBean>) getIntent().getSerializableExtra("communities");

        // Order matters: initView needs the list read just above, addAdapter needs
        // community_listview from initView, and getMoreCommunity notifies the adapter.
        initView();
        addAdapter();
        getMoreCommunity();
    }

    private void getMoreCommunity(){
        String  isDefaul = getIntent().getStringExtra("isDefaul");
        Log.i("uploadFile", "isDefaul2: "+ isDefaul);
        // A non-empty isDefaul means the earlier choice was a set of communities. The list opens,
        // the more radio is checked and the ids in the array are checked again.
        if (!isDefaul.equals("")){
            community_listview.setVisibility(View.VISIBLE);
            community_more_img.setImageResource(R.drawable.ico_pullup);
            radio_defaul_community.setChecked(false);
            radio_more_community.setChecked(true);
            // Only row 0 is unchecked before the ids are applied; rows from 1 on keep whatever
            // check they arrived with. For example, beans A(checked), B and C with isDefaul
            // ["B","C"] end with A unchecked and B and C checked.
            if (communityDataBeans.size() > 0){
                communityDataBeans.get(0).setCheck(false);
            }

            try {
                JSONArray jsonArray = new JSONArray(isDefaul);
                for (int i =0 ; i <jsonArray.length(); i++){
                    for (int j =0 ; j< communityDataBeans.size(); j++){
                        // A String id is compared with jsonArray.get(i), so the array must hold
                        // ids as strings. Numeric entries never match.
                        if (communityDataBeans.get(j).getCommunityId().equals(jsonArray.get(i))) {
                            communityDataBeans.get(j).setCheck(true);
                        }
                    }
                }
                checkCommunityAdapter.notifyDataSetChanged();
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    private void initView(){
        community_listview = findViewById(R.id.community_listview);
        community_listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                Log.i("uploadFile", "onItemClick,position: " + position);
                // Each tap flips the bean's flag in place, so several rows can be checked at once
                // even though each row shows a radio button. The send handler later reads these
                // flags.
                CommunityDataBean communityDataBean = communityDataBeans.get(position);
                if (communityDataBean.isCheck()){
                    communityDataBeans.get(position).setCheck(false);
                } else{
                    communityDataBeans.get(position).setCheck(true);
                }
                checkCommunityAdapter.notifyDataSetChanged();
            }
        });
        community_more_img = findViewById(R.id.community_more_img);
        community_defaul = findViewById(R.id.community_defaul);
        community_defaul.setOnClickListener(this);
        community_defaul_text = findViewById(R.id.community_defaul_text);
        // get(0) needs a non-empty list. Row 0's name is shown first, then replaced by the first
        // checked row's name in the loop below; with A unchecked and B checked, B is shown.
        community_defaul_text.setText(communityDataBeans.get(0).getCommunityName());
        community_more = findViewById(R.id.community_more);
        community_more.setOnClickListener(this);
        radio_defaul_community = findViewById(R.id.radio_defaul_community);
        // Default mode is the starting state. getMoreCommunity may switch to more mode after
        // initView returns.
        radio_defaul_community.setChecked(true);
        radio_defaul_community.setOnClickListener(this);
        radio_more_community = findViewById(R.id.radio_more_community);
        radio_more_community.setOnClickListener(this);
        line_more_community = findViewById(R.id.line_more_community);
        line_more_community.setOnClickListener(this);
        line_defaul_community = findViewById(R.id.line_defaul_community);
        line_defaul_community.setOnClickListener(this);
        for (int i = 0; i < communityDataBeans.size(); i++) {
            if (communityDataBeans.get(i).isCheck()) {
                community_defaul_text.setText(communityDataBeans.get(i).getCommunityName());
                break;
            }
        }

    }

    private void setCustomActionBar() {
        //自定义actionbar
        ActionBar.LayoutParams lp = new ActionBar.LayoutParams(ActionBar.LayoutParams.MATCH_PARENT,
                ActionBar.LayoutParams.MATCH_PARENT , Gravity.CENTER);
        View mActionBarView = LayoutInflater.from(this).inflate(R.layout.rich_editor_actionbar_menu, null);
        rich_editor_title = mActionBarView.findViewById(R.id.rich_editor_title);
        rich_editor_back = mActionBarView.findViewById(R.id.rich_editor_back);
        rich_editor_back.setOnClickListener(this);
        rich_editor_send = mActionBarView.findViewById(R.id.rich_editor_send);
        rich_editor_send.setOnClickListener(this);
        rich_editor_actionbar = mActionBarView.findViewById(R.id.rich_editor_actionbar);
        // Without a configured navigation colour the bar uses a fixed hex colour. A configured
        // value must be a string Color.parseColor accepts, or it throws.
        if(Config.navigationColor == null) {
            rich_editor_actionbar.setBackgroundColor(Color.parseColor("#16b4bd"));
        } else {
            rich_editor_actionbar.setBackgroundColor(Color.parseColor(Config.navigationColor));
        }
        ActionBar actionBar = getSupportActionBar();
        actionBar.setCustomView(mActionBarView, lp);
        // With DISPLAY_SHOW_CUSTOM as the only option, the home icon and title stay hidden, so
        // only the inflated bar is shown.
        actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
        actionBar.setDisplayShowCustomEnabled(true);
        actionBar.setDisplayShowHomeEnabled(false);
        actionBar.setDisplayShowTitleEnabled(false);
        setChangeActionBar();
    }
    /**
     * Reuses the editor's action bar layout, relabelling its title and send button for this
     * screen.
     */
    public void setChangeActionBar(){
        rich_editor_title.setText(getString(R.string.editor_select_community));
        rich_editor_send.setText(getString(R.string.sure));
    }

    public void addAdapter(){
        checkCommunityAdapter = new CheckCommunityAdapter(this);
        community_listview.setAdapter(checkCommunityAdapter);
    }
    @RequiresApi(api = Build.VERSION_CODES.KITKAT)
    @Override
    public void onClick(View v) {

        int id = v.getId();

        // The row, its wrapper and the radio all act as the same default choice. Each switches the
        // radios over and collapses the list if it is open.
        if (id == R.id.community_defaul || id == R.id.line_defaul_community || id == R.id.radio_defaul_community) {
            if (radio_more_community.isChecked()){
                radio_more_community.setChecked(false);
                radio_defaul_community.setChecked(true);
            }
            if (community_listview.isShown()){
                community_listview.setVisibility(View.INVISIBLE);
                community_more_img.setImageResource(R.drawable.ico_pushdown);
            }
        } else if (id == R.id.community_more || id == R.id.line_more_community || id == R.id.radio_more_community) {
            if (radio_defaul_community.isChecked()){
                radio_defaul_community.setChecked(false);
                radio_more_community.setChecked(true);
            }
            if (!community_listview.isShown()){
                community_listview.setVisibility(View.VISIBLE);
                community_more_img.setImageResource(R.drawable.ico_pullup);
            }else{
                community_listview.setVisibility(View.INVISIBLE);
                community_more_img.setImageResource(R.drawable.ico_pushdown);
            }
        } else if (id == R.id.rich_editor_back) {
            // Back discards this screen's edits: in more mode it returns the isDefaul it was
            // started with, not the current checks.
            if (radio_defaul_community.isChecked()){
                setResult(EditorExampleActivity.COMMUNITY_REQUEST_CODE);
                finish();
            } else{
                String  isDefaul = getIntent().getStringExtra("isDefaul");
                Intent data = new Intent();
                data.putExtra(SET_COMMUNITY, isDefaul);
                setResult(EditorExampleActivity.COMMUNITY_REQUEST_CODE, data);
                finish();
            }
        } else if (id == R.id.rich_editor_send) {
            if (radio_defaul_community.isChecked()){
                setResult(EditorExampleActivity.COMMUNITY_REQUEST_CODE);
                finish();
            } else{

                // Ids are appended in list order, one for each checked bean.
                for (int i =0 ; i< communityDataBeans.size() ; i++){
                    if (communityDataBeans.get(i).isCheck()){
                        choiseCommunityArray.put(communityDataBeans.get(i).getCommunityId());
                    }
                }
                // With nothing checked, a toast appears, no result is set and the screen stays
                // open.
                if (choiseCommunityArray.length() < 1){
                    Toast.makeText(this, getString(R.string.editor_community_choise_one), Toast.LENGTH_SHORT).show();
                } else{
                    Intent data = new Intent();
                    data.putExtra(SET_COMMUNITY, choiseCommunityArray.toString());
                    setResult(EditorExampleActivity.COMMUNITY_REQUEST_CODE, data);
                    finish();
                }
            }
        }
    }

    /**
     * An inner, non-static class, so it reads the activity's communityDataBeans directly. Each
     * notifyDataSetChanged above redraws from that list.
     */
    private class CheckCommunityAdapter extends BaseAdapter {
        private Context mContext;
        private LayoutInflater inflater;
        public CheckCommunityAdapter(Context context) {
            mContext = context;
            inflater = LayoutInflater.from(mContext);
        }

        @Override
        public int getCount() {
            return communityDataBeans != null ? communityDataBeans.size() : 0;
        }

        @Override
        public Object getItem(int position) {
            // Rows are looked up in communityDataBeans directly, as the item click listener does.
            return null;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder = null;
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.check_community_item, null);
                holder = new ViewHolder();
                holder.communityName = convertView.findViewById(R.id.community_name);
                holder.comunityIsCheck = convertView.findViewById(R.id.community_check_radio);
                convertView.setTag(holder);
            } else{
                holder = (ViewHolder) convertView.getTag();
            }
            CommunityDataBean communityDataBean = communityDataBeans.get(position);
            // The radio is set both ways on every bind because a recycled view keeps the previous
            // row's check.
            if (communityDataBean.isCheck()){
                holder.comunityIsCheck.setChecked(true);
            } else{
                holder.comunityIsCheck.setChecked(false);
            }
            holder.communityName.setText(communityDataBean.getCommunityName());
            return convertView;
        }

        class ViewHolder{
            TextView communityName;
            RadioButton comunityIsCheck;
        }
    }
}
