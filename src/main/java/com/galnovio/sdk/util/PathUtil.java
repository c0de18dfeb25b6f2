/*
 * Builds the file locations the SDK uses. The external-storage platform and project paths are
 * fixed when the class loads. The per-app cache paths stay null until init is called with a
 * Context, so callers such as LogoutControl depend on init having run.
 */
package com.galnovio.sdk.util;

import android.content.Context;
import android.os.Environment;

import java.io.File;

public class PathUtil {
    private static Context mContext;
    private static final String PLATFORM_NAME = "/GfanPlatform/";
    private static final String PROJECT_NAME = "GfanSDK/";
    private static final String PLATFORM_PATH = Environment
            .getExternalStorageDirectory().getAbsolutePath()
            + PLATFORM_NAME;
    private static final String PROJECT_PATH = PLATFORM_PATH + PROJECT_NAME;
    public static final String UUID = PLATFORM_PATH + "UUID";
    private static String CACHE_PATH;
    public static final String TENPAY_APK = PROJECT_PATH + "tenpay.apk";
    public static String FLOAT_PANEL_MENU;
    public static String AFFICHE_CONTENT;
    public static String AFFICHE_VERSION;

    public static void init(Context context) {
        mContext = context;
        File dir = context.getExternalFilesDir(null);
        // getExternalFilesDir returns null when external storage is unavailable, so the app's
        // internal files directory is used instead. The trailing slash lets file names be appended
        // directly.
        CACHE_PATH = (dir != null ? dir : context.getFilesDir()).getAbsolutePath() + "/";
        FLOAT_PANEL_MENU = CACHE_PATH+"float_menu";
        AFFICHE_CONTENT = CACHE_PATH + "affiche_content";
        AFFICHE_VERSION = CACHE_PATH + "affiche_version";
    }
}
