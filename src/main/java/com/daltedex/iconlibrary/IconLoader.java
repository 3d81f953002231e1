/*
 * Loads an installed app's launcher icon through PackageManager. On Android O and later, an
 * adaptive icon whose mask is missing or not convex, or any adaptive icon on a Sony-branded
 * device, is replaced by a plain bitmap rendering. The Context overload only checks its input and
 * forwards to the PackageManager overload, which does the lookup and the conversion. There the
 * context is used only for resources when a bitmap is built. The result is null when the package
 * is unknown or loading the icon runs out of memory.
 */
package com.daltedex.iconlibrary;

import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.drawable.AdaptiveIconDrawable;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.text.TextUtils;

public class IconLoader {

    /**
     * 获取应用的本地图标
     *
     * @param context     context
     * @param packageName 包名
     * @return 图标Drawable
     */
    public static Drawable getAppIcon(Context context, String packageName, int iconWidth, int iconHeight) {
        if (context == null || TextUtils.isEmpty(packageName)) return null;

        return getAppIcon(context, context.getPackageManager(), packageName, iconWidth, iconHeight);
    }

    public static Drawable getAppIcon(Context context, PackageManager packageManager, String packageName, int iconWidth, int iconHeight) {
        if (packageManager == null || TextUtils.isEmpty(packageName)) return null;

        Drawable icon = null;

        try {
            icon = packageManager.getApplicationIcon(packageName);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        } catch (OutOfMemoryError error) {
            error.printStackTrace();
        }

        // The SDK check comes before instanceof, so AdaptiveIconDrawable is only referenced on
        // Android O and later, where that class exists.
        if (icon != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.O && icon instanceof AdaptiveIconDrawable) {

            AdaptiveIconDrawable adaptiveIcon = (AdaptiveIconDrawable) icon;

            Path iconMask = adaptiveIcon.getIconMask();
            if (iconMask == null || !iconMask.isConvex() || isSonyDevice()) {
                icon = new BitmapDrawable(context.getResources(), toBitmap(adaptiveIcon, iconWidth, iconHeight));
            }
        }
        return icon;
    }

    private static Bitmap toBitmap(Drawable drawable, int iconWidth, int iconHeight) {
        // A zero size falls back to the intrinsic size. For example, a request of 0 by 96 on a 108
        // by 108 icon gives a 108 by 96 bitmap, and the drawable is stretched to fill it.
        int width = iconWidth == 0 ? drawable.getIntrinsicWidth() : iconWidth;
        int height = iconHeight == 0 ? drawable.getIntrinsicHeight() : iconHeight;
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        drawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
        drawable.draw(canvas);
        return bitmap;
    }

    /**
     * 是否为Sony设备
     *
     * @return true 问Sony设备 false 不为Sony设备
     */
    private static boolean isSonyDevice() {
        // Case is ignored, so "SONY" and "sony" both match.
        return "Sony".equalsIgnoreCase(Build.BRAND) || "Sony".equalsIgnoreCase(Build.MANUFACTURER);
    }
}
