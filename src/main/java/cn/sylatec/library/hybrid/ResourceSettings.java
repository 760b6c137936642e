/*
 * Keeps hybrid resource state in preferences: which location to load from ("App" by default, or
 * "SDCard"), the bundled resource version and the installed downloaded version, both 0 until set.
 */
package cn.sylatec.library.hybrid;

import android.content.Context;

import cn.sylatec.library.hybrid.resource.PreferenceUtils;

public class ResourceSettings {

    private static final String KEY_PATH = "hybrid_resource_path";
    private static final String KEY_VERSION_APP = "hybrid_version_app";
    private static final String KEY_VERSION_SDCARD = "hybrid_version_sdcard";

    /**
     * 为true时从测试目录加载资源
     */
    public static boolean forceAssets;

    public static String getResourcePath(Context context) {
        return (String) PreferenceUtils.getPreference(context, KEY_PATH, "App");
    }

    public static void setResourcePath(Context context, String path) {
        PreferenceUtils.savePreference(context, KEY_PATH, path);
    }

    /**
     * The int cast relies on the value under this key having been stored by setAppVersion; the
     * same holds for getSdCardVersion and setSdCardVersion.
     */
    public static int getAppVersion(Context context) {
        return (int) PreferenceUtils.getPreference(context, KEY_VERSION_APP, 0);
    }

    public static void setAppVersion(Context context, int version) {
        PreferenceUtils.savePreference(context, KEY_VERSION_APP, version);
    }

    public static int getSdCardVersion(Context context) {
        return (int) PreferenceUtils.getPreference(context, KEY_VERSION_SDCARD, 0);
    }

    public static void setSdCardVersion(Context context, int version) {
        PreferenceUtils.savePreference(context, KEY_VERSION_SDCARD, version);
    }
}
