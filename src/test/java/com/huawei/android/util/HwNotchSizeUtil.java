package com.huawei.android.util;

/** The vendor class NotchUtil looks up on Huawei handsets: a notch 200 wide and 80 high. */
public class HwNotchSizeUtil {
    /**
     * Always true here, so every lookup sees a notch.
     */
    public static boolean hasNotchInScreen() {
        return true;
    }

    public static int[] getNotchSize() {
        return new int[]{200, 80};
    }
}
