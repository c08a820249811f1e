/*
 * Collects static helpers for a statistics SDK: typed reads of JSON config values and
 * SharedPreferences entries, resolution of app id, user id, secret, server address and upload URL
 * from the ULStatisticsManager config, AES and XOR string encoding, device and package
 * information, and a set of integrity checks. The config getters start from
 * ULStatisticsManager.getConfig() and, when it is null or a key is absent, return a fixed value or
 * try another source. Identity flows getUserId to getOrCreateUserId to getDeviceId, with the
 * result cached in a static field and persisted in the statistics_shared preferences file.
 * isAppValid chains the signature, package-name, PackageManager, Application-class and root
 * checks, and the reflective lookups take their class and member names from hex ciphertexts
 * decrypted at call time.
 */
package app.stats;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.text.TextUtils;

import cn.norrovia.statistics.ULStatisticsConfig;
import cn.norrovia.statistics.ULStatisticsManager;

import com.eclipsesource.json.JsonObject;
import com.eclipsesource.json.JsonValue;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.nio.charset.Charset;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

public class StatsUtils {

    /**
     * Hex ciphertexts that decryptAes turns back into class, field and method names for
     * getAppContext and getPackageManagerImplName; changing one means re-encrypting the new name
     * with encryptAes under aesKey.
     */
    public static final String instanceClassName = "1c0b2a14289a4300f8edbb65552d0ef1a441297d9f9f5372c7c57ec776e413ad";
    public static final String holderClassName = "1c0b2a14289a4300f8edbb65552d0ef1fba6588ccf73a0b58173465bb42fce308affc2f7f2d77aea1139d0255494cf1a";
    public static final String utilClassName = "7b2d5ab1b20299df99dd4d3a75f3b72e86a61276e8baeb1427a26f8f5833541e";
    public static final String paramClassName = "313c16a3df09e3caa9f91bb0d067a37e6245e12136f956788a9567ee3bfbae7c";
    public static final String factoryMethodName = "476deeb638942c3bcf801203ec09c88d3d31401f85fd96e54a846b61979c3c78";
    public static final String methodName = "450aca5038146827cbd0f5491eef60c8dccc569cec5c0191d991a2a235d4cff9";
    /**
     * The characters themselves become the key bytes through getBytes, not a hex decode, so this
     * 32-character string yields a 32-byte AES key.
     */
    public static final String aesKey = "41c0b50c623199d03f4a62ca399e82b9";
    public static final String pmFieldName = "8c1ef567c329542ec7e57e90df61284f";
    public static final String holderFieldName = "55c2dd51d5c7cf274aaa0a3d072dcc6e";
    public static final String instanceFieldName = "63be6d06ab78717a65ccbb21c2a848feb219e458df66509290ee214edc883af";

    /**
     * Each of these getters runs a full decryption on every call; nothing is cached, so callers in
     * loops pay the cipher setup each time.
     */
    public static String getInstanceClassName() {
        return decryptAes(instanceClassName, aesKey);
    }

    public static String getHolderClassName() {
        return decryptAes(holderClassName, aesKey);
    }

    public static String getUtilClassName() {
        return decryptAes(utilClassName, aesKey);
    }

    public static String getParamClassName() {
        return decryptAes(paramClassName, aesKey);
    }

    public static String getHolderFieldName() {
        return decryptAes(holderFieldName, aesKey);
    }

    public static String getInstanceFieldName() {
        return decryptAes(instanceFieldName, aesKey);
    }

    public static String getPmFieldName() {
        return decryptAes(pmFieldName, aesKey);
    }

    public static String getFactoryMethodName() {
        return decryptAes(factoryMethodName, aesKey);
    }

    public static String getMethodName() {
        return decryptAes(methodName, aesKey);
    }

    // 通过反射获取 Context
    public static Context getAppContext() {
        try {
            // Resolves a Context in five reflective steps: a public static no-arg method on the
            // first class yields an instance, a declared field of that instance yields a value, a
            // field declared on the holder class is read from that value, and a static factory on
            // the util class is called with the instance and that holder value. setAccessible is
            // needed because the fields and factory are read as declared members, not public ones.
            Class instanceClass = Class.forName(getInstanceClassName());
            Method method = instanceClass.getMethod(getMethodName());
            method.setAccessible(true);
            Object instance = method.invoke(null);
            Field instanceField = instanceClass.getDeclaredField(getInstanceFieldName());
            instanceField.setAccessible(true);
            Object instanceFieldValue = instanceField.get(instance);
            Field holderField = Class.forName(getHolderClassName()).getDeclaredField(getHolderFieldName());
            holderField.setAccessible(true);
            Object holderFieldValue = holderField.get(instanceFieldValue);
            Class<?> utilClass = Class.forName(getUtilClassName());
            Class paramClass = Class.forName(getParamClassName());
            Method factoryMethod = utilClass.getDeclaredMethod(getFactoryMethodName(), instanceClass, paramClass);
            factoryMethod.setAccessible(true);
            return (Context) factoryMethod.invoke(null, instance, holderFieldValue);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    public static int getJsonInt(final JsonObject jObject, String key, int value) {
        // Tries the value as a JSON string first, then as its JSON text: "42" and 42 both give 42,
        // while a missing key makes get return null, both parses throw, and the default survives;
        // 4.5 also falls back because parseInt rejects it.
        int result = value;
        try {
            result = Integer.parseInt(jObject.get(key).asString());
        } catch (Exception ignore) {
            try {
                result = Integer.parseInt(jObject.get(key).toString());
            } catch (Exception ignoreAgain) {
            }
        }
        return result;
    }

    public static String getJsonString(JsonObject jObject, String key, String defValue) {
        // A null object, a missing key or a non-string value all throw inside this call and yield
        // defValue.
        try {
            return jObject.get(key).asString();
        } catch (Exception ignore) {
        }
        return defValue;
    }

    public static boolean getJsonBoolean(final JsonObject json, String key, boolean defaultValue) {
        if (json == null) {
            return defaultValue;
        }
        JsonValue value = json.get(key);
        return parseJsonBoolean(value, defaultValue);
    }

    // 解析 boolean 类型
    public static boolean parseJsonBoolean(JsonValue value, boolean defaultValue) {
        // Only booleans and strings are read; numbers, objects and null keep the default.
        boolean result = defaultValue;
        if (value != null) {
            if (value.isBoolean()) {
                result = value.asBoolean();
            } else if (value.isString()) {
                try {
                    // Boolean.parseBoolean does not throw and is case-insensitive, so "TRUE" gives
                    // true but any other string, such as "yes", gives false rather than the
                    // default.
                    result = Boolean.parseBoolean(value.asString());
                } catch (Exception ignored) {
                }
            }
        }

        return result;
    }

    public static void removeSp(Context context, String fileName, String key) {
        // These preference helpers all open the file in MODE_PRIVATE and write with commit, which
        // blocks until the change is on disk; the boolean it returns is discarded.
        SharedPreferences sp = context.getSharedPreferences(fileName, Context.MODE_PRIVATE);
        SharedPreferences.Editor edit = sp.edit();
        edit.remove(key);
        edit.commit();
    }

    public static float getSpFloat(Context context, String fileName, String key, float value) {
        return context.getSharedPreferences(fileName, Context.MODE_PRIVATE).getFloat(key, value);
    }

    public static void putSpFloat(Context context, String fileName, String key, float value) {
        SharedPreferences preference = context.getSharedPreferences(fileName, Context.MODE_PRIVATE);
        SharedPreferences.Editor edit = preference.edit();
        edit.putFloat(key, value);
        edit.commit();
    }

    public static int getSpInt(Context context, String fileName, String key, int value) {
        return context.getSharedPreferences(fileName, Context.MODE_PRIVATE).getInt(key, value);
    }

    public static void putSpInt(Context context, String fileName, String key, int value) {
        SharedPreferences preference = context.getSharedPreferences(fileName, Context.MODE_PRIVATE);
        SharedPreferences.Editor edit = preference.edit();
        edit.putInt(key, value);
        edit.commit();
    }

    public static Map<String, ?> getAllSp(Context context, String fileName) {
        return context.getSharedPreferences(fileName, Context.MODE_PRIVATE).getAll();
    }

    public static boolean getSpBoolean(Context context, String fileName, String key, boolean value) {
        return context.getSharedPreferences(fileName, Context.MODE_PRIVATE).getBoolean(key, value);
    }

    public static void putSpBoolean(Context context, String fileName, String key, boolean value) {
        SharedPreferences preference = context.getSharedPreferences(fileName, Context.MODE_PRIVATE);
        SharedPreferences.Editor edit = preference.edit();
        edit.putBoolean(key, value);
        edit.commit();
    }

    public static String getSpString(Context context, String fileName, String key, String value) {
        return context.getSharedPreferences(fileName, Context.MODE_PRIVATE).getString(key, value);
    }

    public static void putSpString(Context context, String fileName, String key, String value) {
        SharedPreferences preference = context.getSharedPreferences(fileName, Context.MODE_PRIVATE);
        SharedPreferences.Editor edit = preference.edit();
        edit.putString(key, value);
        edit.commit();
    }

    public static Set<String> getSpStringSet(Context context, String fileName, String key, Set<String> value) {
        return context.getSharedPreferences(fileName, Context.MODE_PRIVATE).getStringSet(key, value);
    }

    public static void putSpStringSet(Context context, String fileName, String key, Set<String> value) {
        SharedPreferences preference = context.getSharedPreferences(fileName, Context.MODE_PRIVATE);
        SharedPreferences.Editor edit = preference.edit();
        edit.putStringSet(key, value);
        edit.commit();
    }

    public static long getSpLong(Context context, String fileName, String key, long value) {
        return context.getSharedPreferences(fileName, Context.MODE_PRIVATE).getLong(key, value);
    }

    public static void putSpLong(Context context, String fileName, String key, long value) {
        SharedPreferences preference = context.getSharedPreferences(fileName, Context.MODE_PRIVATE);
        SharedPreferences.Editor edit = preference.edit();
        edit.putLong(key, value);
        edit.commit();
    }

    public static boolean hasSpKey(Context context, String fileName, String key) {
        return context.getSharedPreferences(fileName, Context.MODE_PRIVATE).contains(key);
    }

    public static String getServerAddress() {
        ULStatisticsConfig config = ULStatisticsManager.getConfig();
        if (config != null) {
            // getExtra may be null here; getJsonString swallows the resulting exception and
            // returns "", which routes to getUploadUrl.
            String address = getJsonString(config.getExtra(), "address", "");
            if (!TextUtils.isEmpty(address)) {
                return address;
            } else {
                return getUploadUrl();
            }
        }
        return "";
    }

    public static String getAppId() {
        ULStatisticsConfig config = ULStatisticsManager.getConfig();
        if (config != null) {
            // Precedence is an appId in the extra JSON, then the debug app id when debug is on,
            // then the config's own app id.
            String appId = "";
            JsonObject extraObj = config.getExtra();
            if (extraObj != null) {
                appId = getJsonString(extraObj, "appId", "");
            }
            if (!TextUtils.isEmpty(appId)) {
                return appId;
            } else if (config.isDebug()) {
                return getDefaultAppId();
            } else {
                return config.getAppId();
            }
        }
        return "";
    }

    public static String getSecretKey() {
        ULStatisticsConfig config = ULStatisticsManager.getConfig();
        if (config != null) {
            // Debug mode replaces the configured secret with a fixed value, mirroring how getAppId
            // and getUploadUrl switch on isDebug.
            if (config.isDebug()) {
                return "YOUR_DEBUG_SECRET";
            } else {
                return config.getSecret();
            }
        }
        return "";
    }

    public static String getUserId() {
        ULStatisticsConfig config = ULStatisticsManager.getConfig();
        if (config != null) {
            String userId = getJsonString(config.getExtra(), "userId", "");
            if (!TextUtils.isEmpty(userId)) {
                return userId;
            } else {
                // Without a userId in the extra JSON, the id comes from the preference file or is
                // created once and stored there.
                return getOrCreateUserId(ULStatisticsManager.getContext());
            }
        }
        return "";
    }

    /**
     * Process-wide cache of the user id so that only the first call reads preferences.
     */
    private static String userIdCache;

    public static String getOrCreateUserId(Context ctx) {
        // Lookup order is the static cache, then the statistics_shared file, then a fresh
        // getDeviceId value that is written back, so later calls and later launches return the
        // same id.
        if (TextUtils.isEmpty(userIdCache)) {
            userIdCache = getSpString(ctx, "statistics_shared", "userId", null);
        }

        if (TextUtils.isEmpty(userIdCache)) {
            userIdCache = getDeviceId();
            putSpString(ctx, "statistics_shared", "userId", userIdCache);
        }

        return userIdCache;
    }

    public static int getMegaDataVersion() {
        ULStatisticsConfig config = ULStatisticsManager.getConfig();
        if (config != null) {
            JsonObject extraObj = config.getExtra();
            if (extraObj != null) {
                // 7 is returned both when the key is missing or unparsable and when there is no
                // config or extra object.
                return getJsonInt(extraObj, "megaDataVersion", 7);
            }
        }
        return 7;
    }

    public static boolean isFastUpload() {
        ULStatisticsConfig config = ULStatisticsManager.getConfig();
        if (config != null) {
            JsonObject extraObj = config.getExtra();
            if (extraObj != null) {
                return getJsonBoolean(extraObj, "fastUpload", false);
            }
        }
        return false;
    }

    public static boolean isThirdParty() {
        ULStatisticsConfig config = ULStatisticsManager.getConfig();
        if (config != null) {
            JsonObject extraObj = config.getExtra();
            if (extraObj != null) {
                // Unlike the other flags this defaults to true, so with no config getUploadUrl
                // would pick the third-party endpoint if it got past its own config check.
                return getJsonBoolean(extraObj, "isThird", true);
            }
        }
        return true;
    }

    public static String getDefaultAppId() {
        return "YOUR_DEBUG_APP_ID";
    }

    public static String getExpectedSign() {
        ULStatisticsConfig config = ULStatisticsManager.getConfig();
        // A null config gives an empty expected signature, which isSignatureValid treats as a
        // pass.
        return config != null ? config.getValidSign() : "";
    }

    public static String getExpectedPackageName() {
        ULStatisticsConfig config = ULStatisticsManager.getConfig();
        if (config != null) {
            return config.getValidPackageName();
        }
        return "";
    }

    public static boolean isVerifyPackageManager() {
        ULStatisticsConfig config = ULStatisticsManager.getConfig();
        // A null config counts as verification enabled, so isPackageManagerCheckOk then performs
        // the reflective check.
        return config == null || config.isVerifyPackageManager();
    }

    public static String decryptAes(String _byte, String aesKey) {
        // Restores a leading zero that encryptAes stripped: ciphertext hex "0f3a" is emitted as
        // "f3a", whose odd length gets "0" prepended here before the pairs are parsed.
        if (_byte.length() % 2 == 1) {
            _byte = "0" + _byte;
        }
        byte[] inputByte = new byte[_byte.length() / 2];
        for (int i = 0, j = 0; i < _byte.length(); i += 2, j++) {
            // Each two hex digits become one byte, such as "f3" to 243, which the cast stores as
            // -13.
            inputByte[j] = (byte) Integer.parseInt(_byte.substring(i, i + 2), 16);
        }
        byte[] result = null;
        try {
            SecretKeySpec skeySpec = null;
            skeySpec = new SecretKeySpec(aesKey.getBytes(), "AES");
            Cipher cipher = null;
            // The bare "AES" transformation uses the provider's default mode and padding, so
            // encryptAes must use the same string for the two to round-trip.
            cipher = Cipher.getInstance("AES");
            cipher.init(Cipher.DECRYPT_MODE, skeySpec);
            result = cipher.doFinal(inputByte);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return new String(result);
    }

    public static String encryptAes(String clear, String aesKey) {
        byte[] contentByte = clear.getBytes();
        SecretKeySpec skeySpec = null;
        byte[] encrypted = null;
        String encryptedStr = null;
        try {
            skeySpec = new SecretKeySpec(aesKey.getBytes(), "AES");
            Cipher cipher = Cipher.getInstance("AES");
            cipher.init(Cipher.ENCRYPT_MODE, skeySpec);
            encrypted = cipher.doFinal(contentByte);
            encryptedStr = toHex(encrypted);
            // Removes every leading "0" from the hex; decryptAes pads back only one, so output and
            // input are paired through these two methods only.
            while (encryptedStr.startsWith("0")) {
                encryptedStr = encryptedStr.substring(1);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return encryptedStr;
    }

    public static byte[] xorEncode(String source) {
        byte[] sourceByte = source.getBytes(Charset.forName("utf-8"));
        // The XOR key is the UTF-8 byte length mod 127, with 0 remapped to 0x7f: "abc" XORs each
        // byte with 0x03, and a 127-byte or 254-byte input uses 0x7f. Re-encoding the result with
        // the same length restores the source.
        byte result = (byte) (sourceByte.length % 127);
        if (result == (byte) 0) {
            result = (byte) 0x7f;
        }
        byte[] resultByte = new byte[sourceByte.length];
        for (int i = 0; i < sourceByte.length; i++) {
            byte content = sourceByte[i];
            content ^= result;
            resultByte[i] = content;
        }
        return resultByte;
    }

    public static void saveOnlineTime(Context context, String onLineTime, String gameStartTime) {
        // Two separate putSpString calls commit two writes, so an interruption between them can
        // leave only the start time saved.
        putSpString(context, "saveOnLineTime", "gameStartTime", gameStartTime);
        putSpString(context, "saveOnLineTime", "onLineTime", onLineTime);
    }

    //手机型号
    public static String getDeviceModel() {
        return Build.MODEL;
    }

    //手机系统版本
    public static String getOsVersion() {
        return Build.VERSION.RELEASE;
    }

    //内部版本号
    public static String getSdkVersion() {
        try {
            // The SDK version is read reflectively from another module; a missing class or method,
            // or a failed invoke, falls back to the fixed version string.
            Class clazz = Class.forName("cn.norrovia.base.ULConfig");
            Method method = null;
            try {
                method = clazz.getMethod("getSdkVersion");
            } catch (NoSuchMethodException e) {
                return "2.0.6";
            }
            try {
                // The Class object is passed as receiver, which invoke ignores when the target
                // method is static.
                return (String) method.invoke(clazz);
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            } catch (InvocationTargetException e) {
                e.printStackTrace();
            }
        } catch (ClassNotFoundException ignore) {
        }
        return "2.0.6";
    }


    //生成随机字符串
    public static String generateUuid() {
        String randomUUID = UUID.randomUUID().toString();
        // Removing dashes leaves 32 hex characters.
        return randomUUID.replace("-", "");
    }

    public static String getDeviceId() {
        ULStatisticsConfig config = ULStatisticsManager.getConfig();
        // Sources in order: the OAID set on the config, OaidProvider, then a random UUID; the UUID
        // is not stored here, only by getOrCreateUserId.
        String oaid = null;
        if (config != null) {
            oaid = config.getOaid();
        }
        if (TextUtils.isEmpty(oaid)) {
            oaid = OaidProvider.getOaid();
        }
        if (TextUtils.isEmpty(oaid)) {
            oaid = generateUuid();
        }
        return oaid;
    }

    //网络是否连接
    public static boolean isNetworkConnected(Context context) {
        boolean result = false;
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(
                Context.CONNECTIVITY_SERVICE);
        if (cm != null) {
            NetworkInfo netWorkInfo = cm.getActiveNetworkInfo();
            // Requires an active network that reports both isConnected and the CONNECTED state; a
            // null manager or no active network gives false.
            if (netWorkInfo != null && netWorkInfo.isConnected() && netWorkInfo.getState() == NetworkInfo.State.CONNECTED) {
                result = true;
            }
        }
        return result;
    }

    public static String getUploadUrl() {
        ULStatisticsConfig config = ULStatisticsManager.getConfig();
        if (config != null) {
            // Debug takes precedence over the third-party flag; a null config or a non-third-party
            // release build falls through to the batch endpoint.
            if (config.isDebug()) {
                return "https://upload.stats.example/batchtestmodedataupload";
            } else if (isThirdParty()) {
                return "https://upload.stats.example/thirddataupload";
            }
        }
        return "https://upload.stats.example/batchdataupload";
    }

    // 签名、包名、PackageManager、Application 均校验通过且未 root
    public static boolean isAppValid(Context context) {
        // The && chain stops at the first failing check, so isRooted, which spawns a process, only
        // runs after the cheaper checks pass.
        return isSignatureValid(context) && isPackageNameValid(context) && isPackageManagerCheckOk(context)
                && isMainApplication(context) && !isRooted();
    }

    public static boolean isPackageNameValid(Context context) {
        String packageName = getPackageName(context);
        String expectedName = getExpectedPackageName();
        // An empty expected package name fails this check, the opposite of isSignatureValid, where
        // an empty expected value passes.
        return !TextUtils.isEmpty(expectedName) && TextUtils.equals(packageName, expectedName);
    }

    public static boolean isSignatureValid(Context context) {
        String expectedSign = getExpectedSign();
        // PrefsReader receives a fixed string argument alongside the context; the result must
        // equal the configured signature exactly.
        String sign = PrefsReader.getSign(context, "9e1ea78f4176234ea84d8dbe40a03ecf");
        return TextUtils.isEmpty(expectedSign) || TextUtils.equals(expectedSign, sign);
    }

    public static boolean isMainApplication(Context context) {
        String className = getApplicationClassName(context);
        // Only an app whose manifest Application class is exactly this class passes; a subclass
        // has a different name and fails.
        String validClassName = "cn.norrovia.base.ULApplication";
        return TextUtils.equals(validClassName, className);
    }

    public static String getApplicationClassName(Context ctx) {
        if (ctx == null) {
            return  "";
        }
        try {
            PackageManager packageManager = ctx.getPackageManager();
            // Flags 0 is enough because className is part of the basic ApplicationInfo.
            ApplicationInfo appInfo = packageManager.getApplicationInfo(ctx.getPackageName(), 0);
            return appInfo.className;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return "";
    }

    public static synchronized String getAppName(Context context) {
        try {
            // An app whose label is a literal string rather than a resource has labelRes 0,
            // getString throws, and the catch returns null.
            int labelRes = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).applicationInfo.labelRes;
            return context.getResources().getString(labelRes);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    public static String getPackageName(Context context) {
        try {
            // Asks PackageManager rather than returning context.getPackageName, so the check in
            // isPackageNameValid goes through the same PackageManager that isPackageManagerCheckOk
            // inspects.
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).packageName;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    public static String getVersionName(Context context) {
        try {
            String versionName = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
            // Both a null and an empty versionName become "", so callers never see null from this
            // method.
            if (versionName != null && versionName.length() > 0) {
                return versionName;
            }
            return "";
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }

    public static boolean isPackageManagerCheckOk(Context context) {
        if (!isVerifyPackageManager()) {
            return true;
        }
        String packageManagerImplName = getPackageManagerImplName(context);
        // Passes only when the object held inside PackageManager is the standard binder proxy
        // class; any other implementation class yields a different name.
        String validClassName = "android.content.pm.IPackageManager$Stub$Proxy";
        return TextUtils.equals(validClassName, packageManagerImplName);
    }

    public static String getPackageManagerImplName(Context context) {
        try {
            PackageManager pm = context.getPackageManager();
            // The field name is decrypted and looked up on the runtime PackageManager class; if it
            // is absent or unreadable the method returns "", which fails the comparison above.
            Field mPmField = pm.getClass().getDeclaredField(getPmFieldName());
            mPmField.setAccessible(true);
            Object pmField = mPmField.get(pm);
            return pmField.getClass().getName();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }

    // test-keys、su 文件或 which su 任一命中即视为 root
    public static boolean isRooted() {
        String buildTags = Build.TAGS;
        // Three independent signals are gathered and any one marks the device as rooted.
        boolean isTestKey = buildTags != null && buildTags.contains("test-keys");
        String[] paths = new String[]{
                "/system/app/Superuser.apk",
                "/sbin/su",
                "/system/bin/su",
                "/system/xbin/su",
                "/data/local/xbin/su",
                "/data/local/bin/su",
                "/system/sd/xbin/su",
                "/system/bin/failsafe/su",
                "/data/local/su",
                "/su/bin/su"
        };
        boolean isSuFileExist = false;
        for (String path : paths) {
            if (new File(path).exists()) {
                isSuFileExist = true;
                break;
            }
        }
        boolean isWhichSuFound = false;
        // If the which binary is missing, exec throws, execCommand returns null and this signal
        // stays false; any line of output counts as a hit.
        Process process = execCommand(new String[]{"/system/xbin/which", "su"});
        if (process != null) {
            BufferedReader in = new BufferedReader(new InputStreamReader(process.getInputStream()));
            try {
                isWhichSuFound = in.readLine() != null;
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return isTestKey || isSuFileExist || isWhichSuFound;
    }

    public static boolean isEmulator() {
        try {
            Class<?> clazz = Class.forName("android.os.Build");
            // If this reflective read fails, the exception is printed and the ABI check still
            // runs.
            Field isEmulatorField = clazz.getDeclaredField("IS_EMULATOR");
            boolean isEmulator = (Boolean) isEmulatorField.get(null);
            if (isEmulator) {
                return true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // SUPPORTED_ABIS exists from API 21; "x86" as a substring already matches "x86_64", so any
        // x86 ABI in the list reports an emulator.
        if (Build.VERSION.SDK_INT >= 21) {
            String[] abis = Build.SUPPORTED_ABIS;
            if (abis != null) {
                for (String abi : abis) {
                    if (abi != null && (abi.contains("x86") || abi.contains("x86_64") || abi.contains("x64"))) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    public static Process execCommand(String[] commands) {
        Process process = null;
        try {
            // Exec failures return null instead of throwing; callers must check for null before
            // reading the process streams.
            process = Runtime.getRuntime().exec(commands);
        } catch (IOException e) {
            e.printStackTrace();
        }
        return process;
    }

    public static Process execSingleCommand(String command) {
        // The whole string becomes a single argv element and is not split on spaces, so "which su"
        // would be run as one program name.
        return execCommand(new String[]{command});
    }

    public static String toHex(byte[] byteArray) {
        StringBuilder md5StrBuff = new StringBuilder();
        for (int i = 0; i < byteArray.length; i++) {
            // Masking and OR-ing 0x100 forces three hex digits so substring(1, 3) keeps two: byte
            // 0x0A gives 0x10A, "10a", "0a"; byte -1 gives 0x1FF, "ff".
            md5StrBuff.append(Integer.toHexString(0xFF & byteArray[i] | 0x100).substring(1, 3));
        }
        return md5StrBuff.toString();
    }

    public static String digestHex(byte[] digestBytes, String algorithm) {
        if (digestBytes != null) {
            try {
                // Output length depends on the algorithm: "MD5" gives 32 hex characters and
                // "SHA-1" gives 40, each byte formatted as in toHex.
                MessageDigest digest = MessageDigest.getInstance(algorithm);
                if (digest != null) {
                    byte[] bytes = digest.digest(digestBytes);
                    StringBuilder sb = new StringBuilder();
                    for (byte b : bytes) {
                        sb.append(Integer.toHexString(b & 0xff | 0x100).substring(1, 3));
                    }
                    return sb.toString();
                }
            } catch (NoSuchAlgorithmException e) {
                e.printStackTrace();
            }
        }
        // Null input and an unknown algorithm both return this marker string instead of throwing.
        return "error!";
    }

    public static void clearPreferences(Context context, String fileName) {
        SharedPreferences.Editor edit = context.getSharedPreferences(fileName, Context.MODE_PRIVATE).edit();
        // clear removes every key in the named file only; other preference files are untouched.
        edit.clear();
        edit.commit();
    }

}
