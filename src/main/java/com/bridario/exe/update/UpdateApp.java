/*
 * Configures and starts an in-app update check through the update library's shared configuration.
 * putCheck builds a POST request carrying the package name, version name and CPU type. It
 * registers dialog creators, a JSON parser and callbacks on UpdateConfig. runUpdateApp calls
 * putCheck and then starts a check whose strategy shows every dialog and installs automatically.
 * The parser stores its result in the update field, and the cancel callback later reads that field
 * to decide between closing the activity and notifying the listener.
 */
package com.bridario.exe.update;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.util.Log;
import android.widget.Toast;

import com.bridario.exe.BuildConfig;
import com.bridario.exe.Device;
import com.bridario.exe.R;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;
import org.lzh.framework.updatepluginlib.UpdateBuilder;
import org.lzh.framework.updatepluginlib.UpdateConfig;
import org.lzh.framework.updatepluginlib.callback.EmptyCheckCB;
import org.lzh.framework.updatepluginlib.callback.EmptyDownloadCB;
import org.lzh.framework.updatepluginlib.model.CheckEntity;
import org.lzh.framework.updatepluginlib.model.HttpMethod;
import org.lzh.framework.updatepluginlib.model.Update;
import org.lzh.framework.updatepluginlib.model.UpdateParser;
import org.lzh.framework.updatepluginlib.strategy.UpdateStrategy;

public class UpdateApp {
    private Context context;
    private Activity activity;
    /**
     * Optional receiver for check-error, no-update and user-cancel events; each callback tests it
     * for null before calling it.
     */
    UpdateListener updateListener;
    ExeNeedInstallCreator exeNeedInstallCreator;
    public static String TAG = UpdateApp.class.getName();

    /**
     * Replaced by the JSON parser on each check and read by onUserCancel to see whether the
     * offered update was forced.
     */
    Update update;

    public interface UpdateListener {
        void onCheckError(int code, String errorMsg);
        void noUpdate();
        void onUserCancel();
    }

    /**
     * The activity serves as the Context for package and resource lookups and as the Activity that
     * is finished on a forced cancel or a download failure.
     */
    public UpdateApp(Activity activity, UpdateListener updateListener) {
        this.context = activity;
        this.activity = activity;
        this.updateListener = updateListener;
        exeNeedInstallCreator = new ExeNeedInstallCreator();

    }
    public void putCheck() {
        CheckEntity entity = new CheckEntity();
        // Builds whose application id equals the development id check against the test server; any
        // other id uses the production server.
        if ("com.bridario.exedev".equals(BuildConfig.APPLICATION_ID)) {
            entity.setUrl("https://test.upgrade-host.example:8006/Version/NativeUpgrade");
        } else {
            entity.setUrl("https://www.upgrade-host.example:8006/Version/NativeUpgrade");
        }
        // 创建请求需要的数据map
        Map<String, String> params = new HashMap<>();

        PackageManager packageManager = context.getPackageManager();
        PackageInfo packageInfo = null;
        try {
            packageInfo = packageManager.getPackageInfo(context.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        String appId = packageInfo.packageName;
        String app_version = packageInfo.versionName;
        String cpuType = Device.getCpuType();
        Log.e(TAG, "  cputype : "+cpuType);
        Log.e(TAG, "  app : "+appId +" version : "+app_version );
        // platform is always sent as "0"; appId, version and cpu come from the installed package
        // and the device.
        params.put("platform", "0");
        params.put("appId", appId);
        params.put("version", app_version);
        params.put("sign", "");
        params.put("cpu", cpuType);

        // 请求的数据
        entity.setParams(params);
        entity.setMethod(HttpMethod.POST);
        // These settings go into the library's shared configuration rather than into one request,
        // so runUpdateApp must call putCheck before starting a check.
        UpdateConfig
                .getConfig()
                .updateChecker(new ExeUpdateChecker())
                .updateDialogCreator(new ExeNeedUpdateCreator())
                .downloadDialogCreator(new ExeNeedDownloadCreator())
                .installDialogCreator(exeNeedInstallCreator)
                .checkEntity(entity)
                .jsonParser(new UpdateParser() {
                    @Override
                    public Update parse(String check) {
                        // A new Update wrapping the raw response is created on every parse and
                        // returned even when success or update is false or the JSON cannot be
                        // parsed; in those cases none of the setters below run.
                        update = new Update(check);
                        try {
                            JSONObject jsonObject = new JSONObject(check);
                            // Fields are filled only when both success and data.update are true;
                            // for example, {"success":true,"data":{"update":false}} returns the
                            // bare Update.
                            if (jsonObject.getBoolean("success")) {
                                JSONObject data = jsonObject.getJSONObject("data");
                                boolean isNeed = data.getBoolean("update");
                                if (isNeed) {
                                    // 这里对封装的第三方模型Update进行赋值
                                    update.setUpdateTime(System.currentTimeMillis());
                                    update.setUpdateUrl(data.getString("downloadUrl"));
                                    update.setVersionCode(data.getInt("versionCode"));
                                    update.setVersionName(data.getString("newVersion"));
                                    update.setUpdateContent(data.getString("updateLog"));
                                    update.setFileSize(data.getLong("size"));
                                    update.setForced(data.getBoolean("force"));
                                    update.setIgnore(false);
                                    Log.e("xxxx","update : "+update.toString());
                                }
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        return update;
                    }
                }).checkCB(new EmptyCheckCB() {
            @Override
            public void onCheckError(int code, String errorMsg) {
                Log.e(TAG, "更新失败");
                if (updateListener != null) {
                    updateListener.onCheckError(code, errorMsg);

                }

            }

            @Override
            public void onUserCancel() {

                // A forced update cannot be declined: cancelling it closes the activity instead of
                // reporting to the listener.
                if (update.isForced()) {
                    activity.finish();


                } else {
                    if (updateListener != null) {
                        updateListener.onUserCancel();

                    }

                }


            }

            @Override
            public void noUpdate() {
                if (updateListener != null) {
                    updateListener.noUpdate();

                }
            }
        }).downloadCB(new EmptyDownloadCB() {
            @Override
            public void onUpdateComplete(File apk) {


            }

            @Override
            public void onUpdateError(int code, String errorMsg) {

                // Any download error shows a network hint and then closes the activity, whether or
                // not the update was forced.
                Toast.makeText(context, context.getResources().getString(R.string.download_failure_check_net_zone), Toast.LENGTH_SHORT).show();

                Log.e(TAG, "onUpdateError");
                activity.finish();
            }
        });

    }

    /**
     * Order matters: putCheck must fill UpdateConfig before UpdateBuilder starts the check against
     * the activity.
     */
    public void runUpdateApp() {
        putCheck();
        UpdateBuilder.create().strategy(new UpdateStrategy() {

            @Override
            public boolean isShowUpdateDialog(Update update) {
                return true;
            }

            @Override
            public boolean isAutoInstall() {
                return true;
            }

            @Override
            public boolean isShowDownloadDialog() {
                return true;
            }

        }).check(activity);
    }


}
