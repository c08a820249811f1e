/*
 * Checks which permissions PermissionUtil actually asks the system for. Normal and already granted
 * permissions are dropped, a channel's avoid list in ULConfig removes more or all of them, and
 * location and phone state are limited through CacheManager. Every message the util reports is
 * collected, so each early exit can be checked. After each test the avoid config is reset to an
 * empty object so the next test sees no channel rules.
 */
package cn.norrovia.utils;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.os.Build;

import cn.norrovia.base.ULConfig;

import com.eclipsesource.json.Json;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class PermissionUtilTest {
    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
    private final List<String> messages = new ArrayList<>();
    /**
     * messages::add records every text the util reports, in order.
     */
    private final PermissionUtil util = PermissionUtil.create(activity, messages::add);

    @After
    public void dropChannelConfig() {
        ULConfig.getConfig().set("o_sdk_channels_avoid_permissions", Json.object());
    }

    /**
     * Returns null when no new request reached the activity, which is detected by comparing with
     * the request recorded before the call.
     */
    private String[] request(String... permissions) {
        ShadowActivity shadow = shadowOf(activity);
        ShadowActivity.PermissionsRequest before = shadow.getLastRequestedPermission();
        util.requestPermissions(permissions);
        ShadowActivity.PermissionsRequest last = shadow.getLastRequestedPermission();
        return last == null || last == before ? null : last.requestedPermissions;
    }

    @Test
    public void onlyDangerousUngrantedPermissionsAreRequested() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        // INTERNET is dropped and granted CAMERA is skipped; the array sent lists READ_CONTACTS
        // before RECORD_AUDIO, not in the input order.
        assertArrayEquals(new String[]{Manifest.permission.READ_CONTACTS, Manifest.permission.RECORD_AUDIO},
                request(Manifest.permission.RECORD_AUDIO, Manifest.permission.INTERNET,
                        Manifest.permission.CAMERA, Manifest.permission.READ_CONTACTS));
        // These two result calls add only one end message, as the single-entry list below shows.
        util.onRequestPermissionsResult(1001, null, null);
        util.onRequestPermissionsResult(7, null, null);
        assertEquals(List.of("权限申请流程结束"), messages);
    }

    @Test
    public void aChannelAvoidsItsListOrAll() {
        ULConfig.getConfig().set("o_sdk_channels_avoid_permissions",
                Json.parse("{\"default\":[\"android.permission.CAMERA\"],\"other\":[\"android.permission.READ_SMS\"]}"));
        assertArrayEquals(new String[]{Manifest.permission.READ_SMS},
                request(Manifest.permission.CAMERA, Manifest.permission.READ_SMS));
        // The string "all" in place of a list withholds every permission, so no request is made
        // and the util reports there is nothing to ask.
        ULConfig.getConfig().set("o_sdk_channels_avoid_permissions", Json.parse("{\"default\":\"all\"}"));
        assertNull(request(Manifest.permission.CAMERA));
        assertEquals(List.of("没有需要申请的权限"), messages);
    }

    @Test
    public void locationIsAskedOnceAndPhoneStateOncePer48Hours() {
        // Both are asked the first time, phone state first.
        assertArrayEquals(new String[]{Manifest.permission.READ_PHONE_STATE, Manifest.permission.ACCESS_FINE_LOCATION},
                request(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.READ_PHONE_STATE));
        // A second call asks for neither: location has already been asked once and phone state
        // within the 48-hour window.
        assertNull(request(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.READ_PHONE_STATE));

        // Backdating the stored phone-state time to 49 hours ago puts it outside the window, so
        // only phone state is asked again.
        CacheManager.getInstance().putLong(activity, "ul_permission_cache", Manifest.permission.READ_PHONE_STATE,
                System.currentTimeMillis() - 49L * 60 * 60 * 1000);
        assertArrayEquals(new String[]{Manifest.permission.READ_PHONE_STATE},
                request(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.READ_PHONE_STATE));
    }

    @Test
    public void emptyListMissingActivityAndOldAndroidAreReported() {
        util.requestPermissions(new String[0]);
        // A null activity is reported through the callback rather than thrown.
        PermissionUtil.create(null, messages::add).requestPermissions(new String[]{Manifest.permission.CAMERA});
        int sdk = Build.VERSION.SDK_INT;
        // Level 22 is below Android 6.0, where the util reports that no request is needed; the
        // finally block restores the level even if the call throws.
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", 22);
        try {
            util.requestPermissions(new String[]{Manifest.permission.CAMERA});
        } finally {
            ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", sdk);
        }
        // The order matches the three calls: empty list, missing activity, old Android.
        assertEquals(List.of("请求的权限列表不能为空", "Activity is null", "安卓6.0以下无需申请权限"), messages);
    }
}
