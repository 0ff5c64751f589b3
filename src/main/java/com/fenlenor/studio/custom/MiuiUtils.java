/*
 * Decides whether the device runs MIUI by checking for the ro.miui.ui.version.name property,
 * keeping the answer in a static field so later calls skip the lookup. It also converts dp and sp
 * values to pixels using the system display metrics.
 */
package com.fenlenor.studio.custom;

import android.annotation.SuppressLint;
import android.content.res.Resources;
import android.os.Build;
import android.os.Environment;
import android.text.TextUtils;
import android.util.TypedValue;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.lang.reflect.Method;
import java.util.Properties;

class MiuiUtils {
    /**
     * Null until the first lookup finishes; a Boolean rather than a boolean, so an unset cache is
     * different from false.
     */
    private static Boolean miuiCache = null;
    private static final String MIUI_VERSION_PROP = "ro.miui.ui.version.name";
    private static Properties buildProps = new Properties();

    static boolean isMiui() {
        if (miuiCache != null)
            return miuiCache;

        // Below API 26 the system build.prop file is read directly; if opening it fails, nothing
        // is loaded and false is cached.
        if (Build.VERSION.SDK_INT < 26) {
            FileInputStream inputStream = null;
            try {
                inputStream = new FileInputStream(new File(Environment.getRootDirectory(), "build.prop"));
                buildProps.load(inputStream);
            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                try {
                    if (inputStream != null) {
                        inputStream.close();
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            miuiCache = buildProps.containsKey(MIUI_VERSION_PROP);

        } else {
            try {
                // On API 26 and above, SystemProperties.get is called through reflection; an empty
                // result or any exception caches false.
                @SuppressLint("PrivateApi")
                Method get = Class.forName("android.os.SystemProperties").getDeclaredMethod("get", String.class);
                String miui = (String) get.invoke(null, MIUI_VERSION_PROP);
                miuiCache = !TextUtils.isEmpty(miui);
            } catch (Exception e) {
                miuiCache = false;
            }
        }
        return miuiCache;
    }

    /**
     * Uses the system display metrics rather than an activity's, and truncates toward zero, so any
     * fractional pixel is dropped.
     */
    static int dpToPx(int dp) {
        return (int) (TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, Resources.getSystem().getDisplayMetrics()));
    }

    static int spToPx(int sp) {
        return (int) (TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, sp, Resources.getSystem().getDisplayMetrics()));
    }
}
