/*
 * Holds the update module's static switches and reads two kinds of settings. The channel name
 * comes from the manifest meta-data key "dxy_app_channel" and is cached in a static field. Boolean
 * flags live in a private SharedPreferences file and can only ever be set to true.
 */
package cn.sylatec.library.update;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.text.TextUtils;

public class UpdatePrefs {

    // Shared preferences
    private static String PREFS_NAME = "dxy_update_shared_preferences";

    private static boolean initialized = false;
    private static String channelCache;

    //总开关
    public static boolean enabled = true;
    public static boolean updateChecked = false;


    public static String getChannel(Context context) {
        if (TextUtils.isEmpty(channelCache)) {
            channelCache = readMetaData(context, "dxy_app_channel");
        }
        // An empty or missing meta-data value is not cached, so it is read again on every call,
        // and "General" is returned.
        if (TextUtils.isEmpty(channelCache)) {
            return "General";
        }
        return channelCache;
    }

    public static void putFlag(Context context, String key) {
        context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)
                .edit()
                .putBoolean(key, true)
                .apply();
    }

    public static boolean getInitialized() {
        return initialized;
    }

    /**
     * A flag that was never written reads as false.
     */
    public static boolean getFlag(Context context, String key) {
        return context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).getBoolean(key, false);
    }

    private static String readMetaData(Context context, String metaName) {
        String metaData = "";
        if (context == null) {
            return metaData;
        }
        try {
            ApplicationInfo appInfo = context.getPackageManager().getApplicationInfo(
                    context.getPackageName(), PackageManager.GET_META_DATA);
            // Bundle.getString gives null when the key is absent, so the result can be "" or null.
            if (appInfo.metaData != null) {
                metaData = appInfo.metaData.getString(metaName);
            }
        } catch (PackageManager.NameNotFoundException e) {
        }
        return metaData;
    }

}
