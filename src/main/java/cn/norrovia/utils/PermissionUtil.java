/*
 * Runs a runtime permission request for an Activity, narrowing the requested list through a chain
 * of filters before calling Activity.requestPermissions with REQUEST_CODE. In order it keeps only
 * entries in ALL_PERMISSIONS, drops granted ones (clearing their stored count), drops those the
 * channel config avoids, drops once-only ones already counted and drops rate-limited ones asked
 * within 48 hours. Survivors then get their count increased and, if rate-limited, their request
 * time stored, both through CacheManager. Outcomes reach PermissionCallback only as messages, and
 * the completion message needs the Activity to forward onRequestPermissionsResult.
 */
package cn.norrovia.utils;

import android.Manifest;
import android.app.Activity;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Process;
import android.text.TextUtils;

import cn.norrovia.base.ULConfig;
import cn.norrovia.base.LogUtil;

import com.eclipsesource.json.JsonArray;
import com.eclipsesource.json.JsonObject;
import com.eclipsesource.json.JsonValue;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class PermissionUtil {
    private static final String TAG = "PermissionUtil";

    /**
     * onRequestPermissionsResult ignores results carrying any other code.
     */
    private static final int REQUEST_CODE = 1001;
    /**
     * Cache group holding each rate-limited permission's last request time in epoch milliseconds.
     */
    private static final String PERMISSION_CACHE_KEY = "ul_permission_cache";
    /**
     * Cache group holding how many times each permission has actually been requested; it grows on
     * every request and is cleared once the permission is granted.
     */
    private static final String REJECTED_COUNT_CACHE_KEY = "ul_rejected_permission_count_cache";

    //所有的系统预定义的敏感权限
    private static final String[] ALL_PERMISSIONS = {
            Manifest.permission.CAMERA,
            Manifest.permission.WRITE_CONTACTS,
            Manifest.permission.GET_ACCOUNTS,
            Manifest.permission.READ_CONTACTS,
            Manifest.permission.READ_CALL_LOG,
            Manifest.permission.READ_PHONE_STATE,
            Manifest.permission.CALL_PHONE,
            Manifest.permission.WRITE_CALL_LOG,
            Manifest.permission.USE_SIP,
            Manifest.permission.PROCESS_OUTGOING_CALLS,
            "com.android.voicemail.permission.ADD_VOICEMAIL",
            Manifest.permission.READ_CALENDAR,
            Manifest.permission.WRITE_CALENDAR,
            Manifest.permission.BODY_SENSORS,
            Manifest.permission.ACCESS_FINE_LOCATION,
            Manifest.permission.ACCESS_COARSE_LOCATION,
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.RECORD_AUDIO,
            Manifest.permission.READ_SMS,
            Manifest.permission.RECEIVE_WAP_PUSH,
            Manifest.permission.RECEIVE_MMS,
            Manifest.permission.RECEIVE_SMS,
            Manifest.permission.SEND_SMS
    };

    //不用管状态的权限
    private static String[] UNNECESSARY_PERMISSIONS = {
            Manifest.permission.READ_CALL_LOG,
            Manifest.permission.READ_PHONE_STATE,
            Manifest.permission.CALL_PHONE,
            Manifest.permission.WRITE_CALL_LOG,
            Manifest.permission.USE_SIP,
            Manifest.permission.PROCESS_OUTGOING_CALLS,
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE
    };

    //只申请一次的权限
    private static String[] ONCE_PERMISSIONS = {
            Manifest.permission.ACCESS_FINE_LOCATION,
            Manifest.permission.ACCESS_COARSE_LOCATION
    };

    static {
        // A non-empty config array replaces the default list entirely, while a missing or empty
        // one keeps it; every element must be a JSON string for asString to succeed.
        JsonArray a_sdk_unnecessary_dangerous_permissions = ULTool.getJsonArray(ULConfig.getConfig(), "a_sdk_unnecessary_dangerous_permissions", null);
        if (a_sdk_unnecessary_dangerous_permissions != null && a_sdk_unnecessary_dangerous_permissions.size() > 0) {
            UNNECESSARY_PERMISSIONS = new String[a_sdk_unnecessary_dangerous_permissions.size()];
            for (int i = 0; i < a_sdk_unnecessary_dangerous_permissions.size(); i++) {
                UNNECESSARY_PERMISSIONS[i] = a_sdk_unnecessary_dangerous_permissions.get(i).asString();
            }
        }

        // Same replace-or-keep rule for the once-only list.
        JsonArray a_sdk_once_request_dangerous_permissions = ULTool.getJsonArray(ULConfig.getConfig(), "a_sdk_once_request_dangerous_permissions", null);
        if (a_sdk_once_request_dangerous_permissions != null && a_sdk_once_request_dangerous_permissions.size() > 0) {
            ONCE_PERMISSIONS = new String[a_sdk_once_request_dangerous_permissions.size()];
            for (int i = 0; i < a_sdk_once_request_dangerous_permissions.size(); i++) {
                ONCE_PERMISSIONS[i] = a_sdk_once_request_dangerous_permissions.get(i).asString();
            }
        }
    }


    private Activity activity;
    private PermissionCallback callback;

    private PermissionUtil() {

    }

    private PermissionUtil(Activity activity, PermissionCallback callback) {
        this.activity = activity;
        this.callback = callback;
    }

    /**
     * 校验时需要避免申请的权限
     */
    private List<String> filterAvoidedPermissions(List<String> permissions) {
        // Works on a copy, so the caller's list is untouched. The channel's config entry is either
        // an array of permissions to drop or the string "all", which empties the list; any other
        // value changes nothing.
        if (permissions == null || permissions.isEmpty()) {
            return permissions;
        }

        List<String> permissionList = new ArrayList<>(permissions);

        String channelName = ULTool.getConfigString("channel_name", "default");
        JsonObject avoidPermissionsConfig = ULTool.getConfigJsonObject("o_sdk_channels_avoid_permissions", null);
        if (avoidPermissionsConfig == null || avoidPermissionsConfig.isEmpty()) {
            return permissionList;
        }

        JsonValue channelAvoid = avoidPermissionsConfig.get(channelName);
        if (channelAvoid == null) {
            return permissionList;
        }

        LogUtil.info(TAG, channelName + ":" + channelAvoid);

        if (channelAvoid.isArray()) {

            JsonArray array = channelAvoid.asArray();
            for (int i = 0; i < array.size(); i++) {
                String permission = ULTool.asString(array.get(i), "");

                if (TextUtils.isEmpty(permission)) {
                    continue;
                }

                if (permissionList.contains(permission)) {
                    // remove drops only the first match, which is enough because the list built by
                    // filterDangerousPermissions holds no duplicates.
                    permissionList.remove(permission);
                }

            }
        } else if (channelAvoid.isString()) {
            String strVal = channelAvoid.asString();
            if ("all".equals(strVal)) {
                LogUtil.debug(TAG, "所有权限都不申请");
                permissionList.clear();
            }
        }

        return permissionList;
    }

    /**
     * 过滤已授权的权限
     */
    private List<String> filterGrantedPermissions(List<String> permissions) {
        if (permissions == null || permissions.size() == 0) {
            return permissions;
        }

        List<String> availablePermissions = new ArrayList<>();
        for (String permission : permissions) {
            // Checks against this process's own pid and uid.
            int result = activity.checkPermission(permission, Process.myPid(), Process.myUid());
            if (result != PackageManager.PERMISSION_GRANTED) {
                availablePermissions.add(permission);
            } else {
                //清除统计
                if (CacheManager.getInstance().contains(activity, REJECTED_COUNT_CACHE_KEY, permission)) {
                    // Clearing the count lets a once-only permission be requested again if it is
                    // later revoked.
                    LogUtil.debug(TAG, "清空：" + permission);
                    CacheManager.getInstance().remove(activity, REJECTED_COUNT_CACHE_KEY, permission);
                }
            }
        }
        return availablePermissions;
    }

    /**
     * 过滤只需要申请一次的权限（已经申请过一次的）
     */
    private List<String> filterOncePermissions(List<String> permissions) {
        if (permissions == null || permissions.isEmpty()) {
            return permissions;
        }

        for (String permission : ONCE_PERMISSIONS) {
            int count = CacheManager.getInstance().getInt(activity, REJECTED_COUNT_CACHE_KEY, permission, 0);
            // A count above zero means the permission was requested at least once before. The list
            // is edited in place, which works because earlier filters hand over a fresh ArrayList
            // whenever it is non-empty.
            if (count > 0 && permissions.contains(permission)) {
                permissions.remove(permission);
            }
        }

        return permissions;
    }

    /**
     * 过滤掉非危险权限
     */
    private List<String> filterDangerousPermissions(List<String> permissions) {
        if (permissions == null || permissions.isEmpty()) {
            return permissions;
        }

        // Output follows the order of ALL_PERMISSIONS, not the input; duplicates collapse and
        // anything not in that array is dropped.
        List<String> dangerousPermissions = new ArrayList<>();
        for (String permission : ALL_PERMISSIONS) {
            if (permissions.contains(permission)) {
                dangerousPermissions.add(permission);
            }
        }

        return dangerousPermissions;
    }

    /**
     * 过滤有请求频率限制的权限的权限
     */
    private List<String> filterRateLimitedPermissions(List<String> permissions) {
        if (permissions == null || permissions.isEmpty()) {
            return permissions;
        }

        for (String rateLimitedPermission : UNNECESSARY_PERMISSIONS) {

            if (permissions.contains(rateLimitedPermission)) {
                long lastRequestTimestamp = CacheManager.getInstance().getLong(activity, PERMISSION_CACHE_KEY, rateLimitedPermission, 0);
                // A missing timestamp reads as 0, so the elapsed time is huge and the permission
                // passes. The window is 172800 s: a request made 10 hours ago (36000 s) is still
                // inside it and gets removed.
                boolean isOutRateLimited = ((System.currentTimeMillis() - lastRequestTimestamp) / 1000) > 48 * 60 * 60;
                if (!isOutRateLimited) {
                    //没有超出请求频率，无需再请求
                    permissions.remove(rateLimitedPermission);
                }
            }
        }
        return permissions;
    }

    /**
     * 获取当前manifest中申明的权限
     */
    private List<String> getManifestPermissions() {
        List<String> declaredPermissions = new ArrayList<>();
        PackageManager pm = activity.getPackageManager();
        try {
            // An unknown package name is logged, and the method returns an empty list.
            ApplicationInfo appInfo = pm.getApplicationInfo(activity.getPackageName(), PackageManager.GET_META_DATA);
            PackageInfo packageInfo = pm.getPackageInfo(appInfo.packageName, PackageManager.GET_PERMISSIONS);

            String[] permissions = packageInfo.requestedPermissions;
            if (permissions != null) {
                for (String permission : permissions) {
                    declaredPermissions.add(permission);
                }
            }
        } catch (PackageManager.NameNotFoundException e) {
            LogUtil.debug(TAG, "getCurrentPermissions:获取manifest申明权限异常");
        }
        return declaredPermissions;
    }

    public static PermissionUtil create(Activity activity, PermissionCallback callback) {
        return new PermissionUtil(activity, callback);
    }

    private void notifyCallback(String msg) {
        if (callback != null) {
            callback.onMessage(msg);
        }
    }

    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Grant results are not inspected; the callback only learns that the flow ended.
        if (requestCode == REQUEST_CODE) {
            notifyCallback("权限申请流程结束");
        }
    }

    /**
     * Asks for every permission the manifest requests, subject to the same filters.
     */
    public void requestPermissions() {
        List<String> declaredPermissions = getManifestPermissions();
        requestPermissions(declaredPermissions);
    }

    public void requestPermissions(List<String> someNeededPermissions) {
        String errorInfo = "";

        // do/while(false) lets each early failure break out to the single callback notification
        // below.
        do {
            if (activity == null) {
                errorInfo = "Activity is null";
                break;
            }

            //如果手机版本低于安卓6.0系统，不需要动态去获取权限
            if (Build.VERSION.SDK_INT < 23) {
                errorInfo = "安卓6.0以下无需申请权限";
                break;
            }

            //过滤出是危险权限的
            List<String> dangerousPermissions = filterDangerousPermissions(someNeededPermissions);

            //过滤已经申请成功的
            List<String> listNeedRequestFinal = filterGrantedPermissions(dangerousPermissions);

            //过滤需要避免的权限
            LogUtil.debug(TAG, "过滤需屏蔽权限:");
            listNeedRequestFinal = filterAvoidedPermissions(listNeedRequestFinal);
            for (String permission : listNeedRequestFinal) {
                LogUtil.debug(TAG, permission);
            }

            //过滤只申请一次且已申请过的权限
            LogUtil.debug(TAG, "过滤只申请一次且已申请一次的权限:");
            listNeedRequestFinal = filterOncePermissions(listNeedRequestFinal);
            for (String permission : listNeedRequestFinal) {
                LogUtil.debug(TAG, permission);
            }

            //过滤有请求频率限制的权限
            LogUtil.debug(TAG, "过滤有请求频率限制的权限的权限:");
            listNeedRequestFinal = filterRateLimitedPermissions(listNeedRequestFinal);
            for (String permission : listNeedRequestFinal) {
                LogUtil.debug(TAG, permission);
            }

            //增加计数
            LogUtil.debug(TAG, "增加计数的权限");
            // The count grows before the dialog is shown, whatever the user answers; that is what
            // makes a once-only permission skip the next run.
            for (String permission : listNeedRequestFinal) {
                LogUtil.debug(TAG, permission);
                int rejectedCount = CacheManager.getInstance().getInt(activity, REJECTED_COUNT_CACHE_KEY, permission, 0);
                CacheManager.getInstance().putInt(activity, REJECTED_COUNT_CACHE_KEY, permission, ++rejectedCount);
            }

            //记录上次请求的时间
            LogUtil.debug(TAG, "增加计时的权限");
            // Only rate-limited permissions get a timestamp; other permissions are never limited
            // by time.
            for (String rateLimitedPermission : UNNECESSARY_PERMISSIONS) {
                if (listNeedRequestFinal.contains(rateLimitedPermission)) {
                    LogUtil.debug(TAG, rateLimitedPermission);
                    CacheManager.getInstance().putLong(activity, PERMISSION_CACHE_KEY, rateLimitedPermission, System.currentTimeMillis());
                }
            }

            if (listNeedRequestFinal.size() != 0) {
                LogUtil.debug(TAG, "最终要申请的权限：" + listNeedRequestFinal);
                String[] realRequestPermissions = new String[listNeedRequestFinal.size()];
                listNeedRequestFinal.toArray(realRequestPermissions);
                // Activity.requestPermissions exists from API 23, which the earlier SDK check
                // ensures.
                activity.requestPermissions(realRequestPermissions, REQUEST_CODE);
            } else {
                errorInfo = "没有需要申请的权限";
            }

        } while (false);

        // On the success path errorInfo stays empty, so the callback hears nothing until
        // onRequestPermissionsResult.
        if (!TextUtils.isEmpty(errorInfo)) {
            notifyCallback(errorInfo);
        }
    }

    public void requestPermissions(String[] permissions) {
        if (permissions == null || permissions.length == 0) {
            notifyCallback("请求的权限列表不能为空");
            return;
        }

        // Arrays.asList is fixed-size, but filterDangerousPermissions copies a non-empty list into
        // an ArrayList, so later in-place removals are safe to run.
        requestPermissions(Arrays.asList(permissions));
    }

    /**
     * The only channel for outcomes; it receives either an error or status text or the end-of-flow
     * message.
     */
    public interface PermissionCallback {
        void onMessage(String msg);
    }
}
