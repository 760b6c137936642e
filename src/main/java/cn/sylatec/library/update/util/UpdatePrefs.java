package cn.sylatec.library.update.util;

import android.content.Context;
import android.text.TextUtils;

import cn.sylatec.library.info.AppInfo;
import cn.sylatec.sso.v2.util.SsoUtils;

public class UpdatePrefs {

    /**
     * A manual check always counts as "manual". Otherwise it is "update" once update.UpdatePrefs is
     * initialized. A saved old version or an SSO login also means "update". Only with neither does
     * it report "install".
     */
    public static String getUpdateType(Context context, boolean isManualCheck) {
        if (isManualCheck) {
            return "manual";
        }

        boolean initialized = cn.sylatec.library.update.UpdatePrefs.getInitialized();
        if (initialized) {
            return "update";
        }

        String oldVersion = getOldVersion(context);
        if (TextUtils.isEmpty(oldVersion)
                && !SsoUtils.isLoggedIn(context)) {
            return "install";
        } else {
            return "update";
        }
    }

    public static void saveOldVersion(final Context context) {
        context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE)
                .edit()
                .putString(OLD_VERSION, AppInfo.getVersionName(context))
                .apply();
    }

    /**
     * Returns "" when installApk has never saved a version.
     */
    public static String getOldVersion(Context context) {
        return context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE)
                .getString(OLD_VERSION, "");
    }

    /**
     * An empty value becomes "unknown", so the prev_version parameter is never empty.
     */
    public static String getOldVersionOrUnknown(Context context) {
        String oldVersion = getOldVersion(context);
        if (TextUtils.isEmpty(oldVersion)) {
            oldVersion = "unknown";
        }

        return oldVersion;
    }


    private static final String PREF_NAME = "dxy_update";
    private static final String OLD_VERSION = "dxy_update_old_version";
}
