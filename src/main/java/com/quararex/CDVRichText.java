/*
 * Cordova plugin for the writeArticle action: it opens EditorExampleActivity either empty or
 * filled with a saved draft, and reports the editor's result to the page. When draftId is 0 it
 * starts the editor at once. For any other id it runs GetArticleDetailAsyncTask against the draft
 * endpoint, and the handler it passes along acts on messages whose what is 101 by opening the
 * editor with the draft. Token, default community and community list are kept in fields between
 * calls and sent to the editor in a Bundle. Both launches use SEND_RICH_EDITOR_REQUEST_CODE, and
 * onActivityResult answers the saved callbackContext when the editor returns RESULT_OK.
 */
package com.quararex;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.quararex.bean.RichDraftBean;
import com.bridario.ps.R;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaInterface;
import org.apache.cordova.CordovaPlugin;
import org.apache.cordova.CordovaWebView;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.wordpress.android.editor.CommunityDataBean;

public class CDVRichText extends CordovaPlugin {

    private static String TAG = "CDVRichText";

    /**
     * Both editor launches share this request code. onActivityResult only reacts to results that
     * carry it.
     */
    public static final int SEND_RICH_EDITOR_REQUEST_CODE = 1001 ;
    /**
     * Each execute call overwrites this, so a result is delivered to the callback of the most
     * recent call.
     */
    private CallbackContext callbackContext;
    private CordovaPlugin plugin;
    private CordovaInterface cordovaObj;
    /**
     * Relative draft path. initialize prefixes a host to it once, and the full value is handed to
     * GetArticleDetailAsyncTask.
     */
    private String richTextArticleUrl = "/api/social/article/draft/";
    private String token = "";
    /**
     * Id of the community flagged community_default in the last list received. It stays empty when
     * no entry is flagged.
     */
    private String defaulCommunity = "";
    private List<CommunityDataBean> communityDataBeans = new ArrayList<>();

    @Override
    public void initialize(CordovaInterface cordova, CordovaWebView webView) {
        super.initialize(cordova, webView);
        Log.i("uploadFile", "initialize,richTextArticleUrl: " + cordova.getActivity().getPackageName());
        // The host depends on the app's package name: one specific package selects the first host,
        // and any other package selects the second.
        if (cordova.getActivity().getPackageName().equals("com.bridario.exedev")){
            richTextArticleUrl = "https://test.service.example:820" + richTextArticleUrl;
        }else {
            richTextArticleUrl = "https://api.service.example:820" + richTextArticleUrl;
        }
    }

    @Override
    public boolean execute(String action, JSONArray args, CallbackContext callbackContext) throws JSONException{

        this.callbackContext = callbackContext;

        // Any other action falls through, still returns true and never answers its callback.
        if (action.equals("writeArticle")){
            plugin = this;
            cordovaObj = cordova;

            // The first argument is a JSON string, not an object, so it is parsed here. A
            // malformed string throws JSONException out of execute.
            String data = args.getString(0);
            JSONObject jsonObject = new JSONObject(data);
            // A missing draftId counts as 0, which opens a blank editor.
            int draftId = 0;
            if (jsonObject.has("draftId")) {
                draftId = jsonObject.getInt("draftId");
            }

            // token, defaulCommunity and the community list live in fields. A call that leaves
            // them out reuses the values from the previous call; a new list brings its own default.
            if (jsonObject.has("token")){
                token = jsonObject.getString("token");
            }

            if (jsonObject.has("communities")){
                // Clearing first means a new list fully replaces the old one. If several entries
                // are flagged default, each is marked checked, but defaulCommunity ends up holding
                // the last flagged id.
                communityDataBeans.clear();
                defaulCommunity = "";
                JSONArray jsonArray = jsonObject.getJSONArray("communities");
                for (int j =0 ; j< jsonArray.length(); j++){
                    JSONObject jsonCommunity = jsonArray.getJSONObject(j);
                    String community_id = jsonCommunity.getString("community_id");
                    String community_name = jsonCommunity.getString("community_name");
                    // getString and getBoolean throw when a key is absent, so every community
                    // entry must carry all three keys.
                    boolean community_default = jsonCommunity.getBoolean("community_default");
                    CommunityDataBean communityDataBean = new CommunityDataBean();
                    communityDataBean.setCommunityId(community_id);
                    communityDataBean.setCommunityName(community_name);
                    communityDataBean.setDefaulCheck(community_default);
                    if (community_default) {
                        defaulCommunity = jsonCommunity.getString("community_id");
                        communityDataBean.setCheck(true);
                    } else{
                        communityDataBean.setCheck(false);
                    }
                    communityDataBeans.add(communityDataBean);
                }
            }

            Log.i(TAG, "action: " + action);
            // args carry the token, so only their count is logged
            Log.i(TAG, "args: " + args.length());

            // For example, draftId 0 opens an empty editor showing only placeholders. draftId 42
            // instead fetches draft 42 and opens the editor later from the handler.
            if (draftId == 0) {
                Intent intent = new Intent(cordova.getActivity(), EditorExampleActivity.class);
                Bundle bundle = new Bundle();
                bundle.putString("TITLE_PARAM", "");
                bundle.putString("CONTENT_PARAM", "");
                bundle.putString("TITLE_PLACEHOLDER_PARAM", cordova.getActivity().getString(R.string.example_post_title_placeholder));
                bundle.putString("CONTENT_PLACEHOLDER_PARAM", cordova.getActivity().getString(R.string.example_post_content_placeholder));
                bundle.putInt("EDITOR_PARAM", 1);
                bundle.putString("token", token);
                bundle.putString("defaulCommunity", defaulCommunity);
                // The cast holds because the field is always an ArrayList. Its beans must be
                // Serializable for the extras to be written.
                bundle.putSerializable("communities", (Serializable) communityDataBeans);
                intent.putExtras(bundle);
                 // Launching through cordova with this plugin as receiver routes the editor's
                 // result back to this plugin's onActivityResult.
                 cordovaObj.startActivityForResult(plugin, intent, SEND_RICH_EDITOR_REQUEST_CODE);
            } else {
                // draftId is passed as a string. The handler lets the task's response come back on
                // the handler's looper thread.
                GetArticleDetailAsyncTask getArticleDetailAsyncTask = new GetArticleDetailAsyncTask(cordova.getActivity(), richTextArticleUrl, draftId+"", token, handler);
                getArticleDetailAsyncTask.execute();
            }

        }
        return true;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        // Cancelled results and any other request codes are ignored, so the page gets no callback
        // for them.
        if (requestCode == SEND_RICH_EDITOR_REQUEST_CODE && resultCode == Activity.RESULT_OK) {
            JSONObject obj = new JSONObject();
            try {
                obj.put("event", intent.getStringExtra("event"));
                // The editor must return data as a JSON object string. If it does not parse, the
                // exception is printed and the callback is never answered.
                obj.put("data", new JSONObject(intent.getStringExtra("data")));
                Log.i("uploadFile", "obj: " + obj);
                callbackContext.success(obj);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Created with the no-argument constructor, so it runs on the looper of the thread that builds
     * the plugin. It acts only on what 101 and expects msg.obj to be the response body as a
     * String.
     */
    private Handler handler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 101){
                String richDraftText = (String) msg.obj;
                Log.i("uploadFile", "richDraftText: "+ richDraftText);
                RichDraftBean richDraftBean = new RichDraftBean();
                try {
                    JSONObject jsonObject = new JSONObject(richDraftText);
                    // A response without data is dropped: no editor opens and no callback fires.
                    if (jsonObject.has("data")){
                        // Fields missing from data go into the bundle as empty strings and stay
                        // unset in richDraftBean.
                        String title = "";
                        String content = "";
                        String cover_image = "";
                        JSONObject jsonData = jsonObject.getJSONObject("data");
                        if (jsonData.has("id")){
                            richDraftBean.setId(jsonData.getInt("id")) ;
                        }
                        if (jsonData.has("title")){
                            title = jsonData.getString("title");
                            richDraftBean.setTitle(title) ;
                        }
                        if (jsonData.has("content")){
                            content = jsonData.getString("content");
                            richDraftBean.setContent(content) ;
                        }
                        if (jsonData.has("cover_image")){
                            cover_image = jsonData.getString("cover_image");
                            richDraftBean.setCover_image(jsonData.getString("cover_image")) ;
                        }

                        Intent intent = new Intent(cordova.getActivity(), EditorExampleActivity.class);
                        Bundle bundle = new Bundle();
                        bundle.putString("TITLE_PARAM", title);
                        bundle.putString("CONTENT_PARAM", content);
                        bundle.putString("TITLE_PLACEHOLDER_PARAM", cordova.getActivity().getString(R.string.example_post_title_placeholder));
                        bundle.putString("CONTENT_PLACEHOLDER_PARAM", cordova.getActivity().getString(R.string.example_post_content_placeholder));
                        bundle.putInt("EDITOR_PARAM", 1);
                        bundle.putString("defaulCommunity", defaulCommunity);
                        bundle.putString("token", token);
                        bundle.putString("cover_image", cover_image);
                        bundle.putSerializable("richDraftBean", richDraftBean);
                        bundle.putSerializable("communities", (Serializable) communityDataBeans);
                        intent.putExtras(bundle);
                        // Same request code as the blank path, so onActivityResult treats both
                        // launches alike.
                        cordovaObj.startActivityForResult(plugin, intent, SEND_RICH_EDITOR_REQUEST_CODE);

                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                    // A draft that can't be read opens no editor, and the page hears so.
                    callbackContext.error(e.getMessage());
                }

            }
        }
    };

}
