/*
 * Checks how NotchUtil turns the Huawei notch size into a four-slot padding array for each display
 * rotation, how the SDK level and brand choose whether a notch is read, and how it sets the
 * window's cutout mode. The HwNotchSizeUtil on the test classpath reports a notch 200 by 80, so 80
 * is the expected pad. Build.BRAND and SDK_INT are changed by reflection and put back after each
 * test.
 */
package cn.norrovia.utils;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Build;
import android.view.Surface;
import android.view.WindowManager;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class NotchUtilTest {
    /**
     * Built once per test instance, so every rotation below acts on the same display.
     */
    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
    /**
     * Saved before any test changes them so restoreBuild can put them back and later tests see the
     * real values.
     */
    private final String brand = Build.BRAND;
    private final int sdk = Build.VERSION.SDK_INT;

    @After
    public void restoreBuild() {
        ReflectionHelpers.setStaticField(Build.class, "BRAND", brand);
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", sdk);
    }

    private void rotate(int rotation) {
        // The default display's rotation decides which slots get the notch height.
        shadowOf(activity.getWindowManager().getDefaultDisplay()).setRotation(rotation);
    }

    @Test
    public void huaweiNotchPadsItsHeightOnTheSideTheRotationGives() {
        rotate(Surface.ROTATION_0);
        // At rotation 0 the 80 fills the first slot; at 90 it fills the second and fourth; at 180
        // it fills the third.
        assertArrayEquals(new int[]{80, 0, 0, 0}, NotchUtil.calcNotchPadding(activity, true, NotchUtil.HUAWEI));
        rotate(Surface.ROTATION_90);
        assertArrayEquals(new int[]{0, 80, 0, 80}, NotchUtil.calcNotchPadding(activity, true, NotchUtil.HUAWEI));
        rotate(Surface.ROTATION_180);
        assertArrayEquals(new int[]{0, 0, 80, 0}, NotchUtil.calcNotchPadding(activity, true, NotchUtil.HUAWEI));
        // With false as the second argument all four slots are zero.
        assertArrayEquals(new int[]{0, 0, 0, 0}, NotchUtil.calcNotchPadding(activity, false, NotchUtil.HUAWEI));
    }

    @Test
    public void beforeSdk28TheBrandPicksTheNotch() {
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", 27);
        rotate(Surface.ROTATION_0);
        // Upper-case "HUAWEI" gives padding and lower-case "huawei" below gives none, so the brand
        // match is case-sensitive.
        ReflectionHelpers.setStaticField(Build.class, "BRAND", "HUAWEI");
        assertArrayEquals(new int[]{80, 0, 0, 0}, NotchUtil.getNotchPadding(activity));
        ReflectionHelpers.setStaticField(Build.class, "BRAND", "huawei");
        assertArrayEquals(new int[]{0, 0, 0, 0}, NotchUtil.getNotchPadding(activity));
    }

    @Test
    public void onSdk35TheWindowKeepsOutOfTheCutout() {
        rotate(Surface.ROTATION_0);
        ReflectionHelpers.setStaticField(Build.class, "BRAND", "HUAWEI");
        // Without the SDK override, a HUAWEI brand still gives no padding and the cutout mode
        // reads NEVER.
        assertArrayEquals(new int[]{0, 0, 0, 0}, NotchUtil.getNotchPadding(activity));
        assertEquals(WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_NEVER,
                activity.getWindow().getAttributes().layoutInDisplayCutoutMode);
        // The new mode is written into the window attributes, where the assertion below reads it
        // back.
        NotchUtil.setDisplayCutoutMode(activity, WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES);
        assertEquals(WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES,
                activity.getWindow().getAttributes().layoutInDisplayCutoutMode);
    }
}
