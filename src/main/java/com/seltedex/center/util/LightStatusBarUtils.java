/*
 * Switches status bar text and icons between dark and light according to the ROM.
 * setLightStatusBar asks RomUtils for a ROM type and routes to one handler; unknown types do
 * nothing. The MIUI and Flyme handlers reach vendor fields by reflection and return false when
 * that fails, which the dispatcher ignores. The OPPO handler edits the existing system UI
 * visibility bits, while the native handler replaces them with a single flag.
 */
package com.seltedex.center.util;

import android.app.Activity;
import android.os.Build;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

public class LightStatusBarUtils {
    /**
     * Bit toggled instead of SYSTEM_UI_FLAG_LIGHT_STATUS_BAR on OPPO between Lollipop and M.
     */
    private static final int SYSTEM_UI_FLAG_OP_STATUS_BAR_TINT = 0x00000010;

    /**
     * dark true asks for dark status bar content; false restores light content.
     */
    public static void setLightStatusBar(Activity activity, boolean dark) {
        // 根据RomUtils返回的ROM类型选择对应的设置方式
        switch (RomUtils.getLightStatausBarAvailableRomType()) {
            case RomUtils.MIUI:
                setMIUILightStatusBar(activity, dark);
                break;
            case RomUtils.FLYME:
                flymeSetStatusBarLightMode(activity, dark);
                break;
            case RomUtils.ANDROID_NATIVE:
                setAndroidNativeLightStatusBar(activity, dark);
                break;
            // Type 4 takes the same native path as ANDROID_NATIVE.
            case 4:
                setAndroidNativeLightStatusBar(activity, dark);
                break;
            case RomUtils.OPPO:
                setOPPOStatusTextColor(dark, activity);
                break;
            default:
                break;
        }
    }

    /**
     * Reads the current visibility bits first, so only the light-status bit changes and other
     * flags are kept. Below Honeycomb nothing is read or written, and only the window flag
     * applies.
     */
    private static void setOPPOStatusTextColor(boolean dark, Activity context) {
        Window window = context.getWindow();
        //允许绘制系统栏背景
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        int systemUiVisibility = 0;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            systemUiVisibility = window.getDecorView()
                    .getSystemUiVisibility();
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (dark) {
                systemUiVisibility |= View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR; // 设置状态栏黑色字体
            } else {
                systemUiVisibility &= ~View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR; // 恢复状态栏白色字体
            }
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            if (dark) {
                systemUiVisibility |= SYSTEM_UI_FLAG_OP_STATUS_BAR_TINT; // 设置状态栏黑色字体
            } else {
                systemUiVisibility &= ~SYSTEM_UI_FLAG_OP_STATUS_BAR_TINT; // 恢复状态栏白色字体
            }
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            window.getDecorView().setSystemUiVisibility(systemUiVisibility);
        }
    }

    /**
     * 设置小米状态栏字体为黑色
     */
    private static boolean setMIUILightStatusBar(Activity activity, boolean darkmode) {
        // From O, MIUI uses the platform flag and returns without the reflective path.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            setAndroidNativeLightStatusBar(activity, darkmode);
            return true;
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            Window window = activity.getWindow();
            if (darkmode) {
                window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            } else {
                window.addFlags(0);
            }
            // The light status flag takes effect only when the window draws system bar backgrounds
            // and is not translucent, so translucent status is cleared.
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            View decorView = window.getDecorView();
            decorView.setSystemUiVisibility(darkmode ? View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR : View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
        }
        // On M to N_MR1 the platform flag is set above, and the MIUI extra flag is applied here as
        // well; below M only this path runs. The flag is passed as both arguments to set dark
        // mode, and 0 with the flag to clear it.
        Class<? extends Window> clazz = activity.getWindow().getClass();
        try {
            Class<?> layoutParams = Class.forName("android.view.MiuiWindowManager$LayoutParams");
            Field darkModeFlag = layoutParams.getField("EXTRA_FLAG_STATUS_BAR_DARK_MODE");
            int darkModeFlagValue = darkModeFlag.getInt(layoutParams);
            Method setExtraFlags = clazz.getMethod("setExtraFlags", int.class, int.class);
            if (darkmode) {
                //状态栏透明且黑色字体
                setExtraFlags.invoke(activity.getWindow(), darkModeFlagValue, darkModeFlagValue);
            } else {
                //清除黑色字体
                setExtraFlags.invoke(activity.getWindow(), 0, darkModeFlagValue);
            }
            return true;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * 设置魅族状态栏字体为黑色
     */
    public static boolean flymeSetStatusBarLightMode(Activity activity, boolean dark) {
        // Flyme keeps its own flag bits in a field of WindowManager.LayoutParams. setAccessible
        // lets both the bit constant and that field be read even when they are not public.
        Window window = activity.getWindow();
        boolean result = false;
        if (window != null) {
            try {
                WindowManager.LayoutParams lp = window.getAttributes();
                Field darkFlag = WindowManager.LayoutParams.class
                        .getDeclaredField("MEIZU_FLAG_DARK_STATUS_BAR_ICON");
                Field meizuFlags = WindowManager.LayoutParams.class
                        .getDeclaredField("meizuFlags");
                darkFlag.setAccessible(true);
                meizuFlags.setAccessible(true);
                int bit = darkFlag.getInt(null);
                int value = meizuFlags.getInt(lp);
                if (dark) {
                    value |= bit;
                } else {
                    value &= ~bit;
                }
                // The changed params take effect only once setAttributes hands them back to the
                // window.
                meizuFlags.setInt(lp, value);
                window.setAttributes(lp);
                result = true;

            } catch (Exception e) {

            }
        }
        return result;
    }

    /**
     * Overwrites all system UI visibility flags with the single one chosen, so flags set earlier,
     * such as fullscreen or layout flags, are cleared.
     */
    private static void setAndroidNativeLightStatusBar(Activity activity, boolean dark) {
        View decor = activity.getWindow().getDecorView();
        if (dark) {
            decor.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        } else {
            decor.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
        }
    }
}
