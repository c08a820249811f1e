/*
 * Works out how far content must be inset to clear a display notch, using vendor reflection or
 * system properties chosen by Build.BRAND. getNotchPadding is the entry point. On API 28 and later
 * it only sets the window to keep layout out of the cutout and returns zero padding. Otherwise it
 * picks a notch type and detection result for the brand and passes them to calcNotchPadding, which
 * turns a notch size and the display rotation into a {left, top, right, bottom} array. The vendor
 * helpers catch their failures and fall back to false, 0 or {0,0}.
 */
package cn.norrovia.utils;

import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.util.Log;
import android.view.Display;
import android.view.Surface;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

/**
 * 刘海屏适配
 */
public class NotchUtil {

	/**
	 * Notch type codes passed to calcNotchPadding; Xiaomi has no constant and uses the literal 4.
	 */
	public static final int NONE = 0;// 无刘海

	public static final int VIVO = 1;// vivo刘海

	public static final int HUAWEI = 2;// 华为刘海

	public static final int OPPO = 3;// oppo刘海

	/**
	 * Feature id passed to the vivo isFeatureSupport call in hasNotchAtVivo.
	 */
	public static final int VIVO_NOTCH_FLAG = 0x00000020;// vivo刘海flag

	/**
	 * 判断设备是否是 OPPO 刘海
	 *
	 * @return 刘海：true
	 */
	public static boolean hasNotchAtOppo(Context context) {
		// True only when the package manager reports this system feature string.
		return context.getPackageManager().hasSystemFeature(
				"com.oppo.feature.screen.heteromorphism");
	}

	/**
	 * 判断是否 vivo 刘海
	 *
	 * @param context
	 * @return 刘海：true
	 */
	public static boolean hasNotchAtVivo(Context context) {
		// Since the result is returned from finally, the method always returns normally; any
		// lookup or invoke failure leaves it false.
		boolean ret = false;
		try {
			ClassLoader cl = context.getClassLoader();
			Class clz = cl.loadClass("android.util.FtFeature");
			Method get = clz.getMethod("isFeatureSupport", int.class);
			// isFeatureSupport is called as a static method, so the receiver argument is ignored.
			ret = (boolean)get.invoke(clz, VIVO_NOTCH_FLAG);
		} catch (ClassNotFoundException e) {
			Log.e("Notch", "hasNotchAtVivo ClassNotFoundException");
		} catch (NoSuchMethodException e) {
			Log.e("Notch", "hasNotchAtVivo NoSuchMethodException");
		} catch (Exception e) {
			Log.e("Notch", "hasNotchAtVivo Exception");
		} finally {
			return ret;
		}
	}

	public static boolean hasNotchAtXiaomi() {
		// Always false, so the Xiaomi branch of getNotchPadding never produces padding.
		return false;
	}

	/**
	 * dp和px转换，保持统一
	 * @param context the application context
	 * @param dpValue
	 * @return
	 */
	public static int dpToPx(Context context, float dpValue) {
		float scale = context.getResources().getDisplayMetrics().density;
		// Adds 0.5 before truncating so the result rounds to nearest: 10 dp at density 2.75 gives
		// 27.5 + 0.5 = 28.
		return (int) (dpValue * scale + 0.5f);
	}

	/**
	 * 获取手机品牌
	 *
	 * @return
	 */
	public static String getBrand() {
		return Build.BRAND;
	}

	/**
	 *  获取设置的旋转角度
	 */
	public static int getRotation(Activity activity){
		// A null activity is treated as natural orientation.
		if (activity == null) {
			return 0;
		}
		Display display = activity.getWindowManager().getDefaultDisplay();
		// Maps Surface rotation constants to degrees; ROTATION_0 and any other value give 0.
		switch (display.getRotation()) {
			case Surface.ROTATION_90: return 90;
			case Surface.ROTATION_180: return 180;
			case Surface.ROTATION_270: return 270;
			default: return 0;
		}
	}

	/**
	 *	根据旋转角度和正竖屏模式计算刘海应该填充的区域
	 *
	 * @return 刘海填充尺寸 {left, top, right, bottom}
	 */
	public static int[] getNotchPadding(Activity activity){
		// Besides returning zeros, this branch changes the window's attributes as a side effect.
		if (Build.VERSION.SDK_INT >= 28) {
			WindowManager.LayoutParams lp = activity.getWindow().getAttributes();
			lp.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_NEVER;
			activity.getWindow().setAttributes(lp);
			return new int[]{0, 0, 0, 0};
		}

		boolean hasNotch = false;
		int notchType = NONE;

		String brand = getBrand();
		if ("vivo".equals(brand)) {
			notchType = VIVO;
			hasNotch = hasNotchAtVivo(activity);
		} else if ("HUAWEI".equals(brand)) {
			notchType = HUAWEI;
			hasNotch = hasNotchAtHuawei(activity);
		} else if ("OPPO".equals(brand)) {
			notchType = OPPO;
			hasNotch = hasNotchAtOppo(activity);
		} else if ("Xiaomi".equals(brand)) {
			notchType = 4; // 小米
			hasNotch = hasNotchAtXiaomi();
		} else {
			// Unmatched brands get the VIVO type but keep hasNotch false, so calcNotchPadding
			// returns {0, 0, 0, 0}.
			notchType = VIVO;
		}
		return calcNotchPadding(activity, hasNotch, notchType);
	}

	/**
	 * 获取华为刘海的尺寸
	 */
	public static int[] getHuaweiNotchSize(Context context){
		// Fallback used whenever the Huawei class or method cannot be reached; callers read index
		// 1.
		int[] ret = new int[]{0,0};
		try {
			ClassLoader cl = context.getClassLoader();
			Class clz = cl.loadClass("com.huawei.android.util.HwNotchSizeUtil");
			Method get = clz.getMethod("getNotchSize");
			ret = (int[])get.invoke(clz);
		} catch (ClassNotFoundException e) {
			Log.e("Notch", "getNotchSizeAtHuawei ClassNotFoundException");
		} catch (NoSuchMethodException e) {
			Log.e("Notch", "getNotchSizeAtHuawei NoSuchMethodException");
		} catch (Exception e) {
			Log.e("Notch", "getNotchSizeAtHuawei Exception");
		} finally {
			return ret;
		}
	}
	
	/**
	 * 获取Oppo刘海大小
	 */
	public static int getOppoNotchSize() {
		// 通过反射调用oppo的系统能力:getSystemProperty("ro.oppo.screen.heteromorphism", "");
		int ret = 0;
		// getSystemProperty yields an empty string on failure, which returns 0 here.
		String info = getSystemProperty("ro.oppo.screen.heteromorphism");
		if (info.length() == 0){
			return ret;
		}
		// Takes the text after the first colon, splits it on commas and parses the second item: a
		// value of "p:12,80" gives "12,80", then "80", so 80. A non-numeric item makes parseInt
		// throw, which is not caught.
		String[] splitInfo = info.split(":");
		if (splitInfo.length <= 1) {
			return ret;
		}
		String[] cornerInfo = splitInfo[1].split(",");
		if (cornerInfo.length <= 1) {
			return ret;
		}
		ret = Integer.parseInt(cornerInfo[1]);
		return ret;
	}
	/**
	 * 通过反射调用系统能力:getSystemProperty("ro.oppo.screen.heteromorphism", "");
	 */
	public static String getSystemProperty(String key) {
		String className = "android.os.SystemProperties";
		try {
			Class<?> systemPropertiesClass = Class.forName(className);
			Method getMethod = systemPropertiesClass.getMethod("get", String.class);
			// The reflective get is invoked on this instance; any failure in lookup, construction
			// or invocation is logged and gives an empty string.
			Object object = systemPropertiesClass.newInstance();
			String info = (String) getMethod.invoke(object, key);
			return info;
		} catch (ClassNotFoundException | NoSuchMethodException | InstantiationException | IllegalAccessException
				| IllegalArgumentException | InvocationTargetException e) {
			Log.e("error", "get error() ", e);
		}
		return "";
	}

	/**
	 *	获取状态栏高度
	 */
	public static int getStatusBarHeight(Context context) {
		int ret = 0;
		// Looks the framework dimen up by name; a result of 0 means it was not found, and the
		// height stays 0.
		int resourceId = context.getResources().getIdentifier("status_bar_height",
				"dimen", "android");
		if (resourceId > 0) {
			ret = context.getResources().getDimensionPixelSize(resourceId);
		}
		return ret;
	}
	/**
	 * 判断是否是华为刘海手机
	 *
	 * @param context
	 * @return 刘海：true
	 */
	public static boolean hasNotchAtHuawei(Context context) {
		// Same reflective pattern as hasNotchAtVivo: the class-loading, lookup and invoke failures
		// are logged, and false is returned.
		boolean ret = false;
		try {
			ClassLoader cl = context.getClassLoader();
			Class clz = cl.loadClass("com.huawei.android.util.HwNotchSizeUtil");
			Method get = clz.getMethod("hasNotchInScreen");
			ret = (boolean)get.invoke(clz);
		} catch (ClassNotFoundException e) {
			Log.e("Notch", "hasNotchAtHuawei ClassNotFoundException");
		} catch (NoSuchMethodException e) {
			Log.e("Notch", "hasNotchAtHuawei NoSuchMethodException");
		} catch (Exception e) {
			Log.e("Notch", "hasNotchAtHuawei Exception");
		} finally {
			return ret;
		}
	}

	/**
	 *	根据刘海类型调整布局边距
	 */
	private static void adjustViewMargin(Activity activity, Boolean hasNotch, int notchType, ViewGroup root) {
		// 如果有刘海，让布局向内缩一点
		if (hasNotch) {
			// Root's layout params must be FrameLayout.LayoutParams, or the cast throws. Only the
			// side margins are set: 32 dp for vivo, the status bar height for Xiaomi, 80 px for
			// OPPO and the Huawei size at index 1. Top and bottom are zeroed.
			FrameLayout.LayoutParams lp;
			switch (notchType) {
				case VIVO:
					lp = (FrameLayout.LayoutParams) root.getLayoutParams();
					lp.leftMargin = dpToPx(activity, 32);
					lp.rightMargin = dpToPx(activity, 32);
					lp.topMargin = 0;
					lp.bottomMargin = 0;
					root.setLayoutParams(lp);
					break;

				case 4: // 小米
					lp = (FrameLayout.LayoutParams) root.getLayoutParams();
					int px = getStatusBarHeight(activity);
					lp.leftMargin = px;
					lp.rightMargin = px;
					lp.topMargin = 0;
					lp.bottomMargin = 0;
					root.setLayoutParams(lp);
					break;

				case OPPO:
					lp = (FrameLayout.LayoutParams) root.getLayoutParams();
					lp.leftMargin = 80;
					lp.rightMargin = 80;
					lp.topMargin = 0;
					lp.bottomMargin = 0;
					root.setLayoutParams(lp);
					break;

				case HUAWEI:
					int[] size = getHuaweiNotchSize(activity);
					lp = (FrameLayout.LayoutParams) root.getLayoutParams();
					lp.leftMargin = size[1];
					lp.rightMargin = size[1];
					lp.topMargin = 0;
					lp.bottomMargin = 0;
					root.setLayoutParams(lp);
					break;

				default:
					break;
			}
		}
	}

	/**
	 * hasNotch is a boxed Boolean, so passing null throws when it is unboxed in the if below.
	 */
	public static int[] calcNotchPadding(Activity activity, Boolean hasNotch, int notchType) {
		int notchSize = 0;
		// 如果有刘海，让布局向内缩一点
		if (hasNotch) {
			switch (notchType) {
				case VIVO:
					// dpToPx of 0 is (int) 0.5 = 0, so a vivo notch yields no padding.
					notchSize = dpToPx(activity, 0);
					break;

				case 4: // 小米
					// 暂不处理
					notchSize = 0;
					break;

				case OPPO:
					// Zero when the property is missing or has too few parts.
					notchSize = getOppoNotchSize();
					break;

				case HUAWEI:
					notchSize = getHuaweiNotchSize(activity)[1];
					break;

				default:
					// 当作无刘海
					break;
			}
		}
		int left = 0;
		int bottom = 0;
		int top = 0;
		int right = 0;
		int rotation = getRotation(activity);
		// Natural rotation pads left and 180 pads right; 90 and 270 pad top and bottom together.
		// For example, a Huawei size[1] of 80 at rotation 90 gives {0, 80, 0, 80}. Since the size
		// is never negative, the >= and > tests behave the same.
		switch (rotation) {
			case 0:
				left = notchSize;
				break;

			case 180:
				right = notchSize;
				break;

			case 270:
				if (notchSize >= 0) {
					top = notchSize;
					bottom = notchSize;
				}
				break;

			case 90:
				if (notchSize > 0) {
					top = notchSize;
					bottom = notchSize;
				}
				break;
		}

		System.out.println("rotation is " + rotation);

		return new int[]{left, top, right, bottom};
	}

	/**
	 *	在刘海屏手机上设置Activity显示时对 DisplayCutout 的模式
	 */
	public static void setDisplayCutoutMode(Activity activity, int mode) {
		// Below API 28 this does nothing, because the cutout mode field does not exist there.
		if (Build.VERSION.SDK_INT >= 28) {
			WindowManager.LayoutParams lp = activity.getWindow().getAttributes();
			lp.layoutInDisplayCutoutMode = mode;
			activity.getWindow().setAttributes(lp);
		}
	}
}
