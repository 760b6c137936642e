/*
 * Builds and launches the system package-installer intent for a downloaded APK file. installApk
 * first records the current version name through UpdatePrefs.saveOldVersion, so a later update
 * request can report it as the previous version. It then starts the intent from
 * createInstallIntent.
 */
package cn.sylatec.library.update.util;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.support.v4.content.FileProvider;

import java.io.File;
import java.io.IOException;

public class InstallHelper {
    private static Uri makeFileUri(File file) {
        Logger.debug(file.toString());
        try {
            String[] command = {"chmod", "644", file.toString()};
            new ProcessBuilder(command).start();
        } catch (IOException ignored) {

        }
        Uri uri = Uri.fromFile(file);
        Logger.debug(uri.toString());
        return uri;
    }

    public static void installApk(Context context, File file) {
        UpdatePrefs.saveOldVersion(context);
        context.startActivity(createInstallIntent(context, file));
    }

    /**
     * 适配android 7.0
     */
    public static Intent createInstallIntent(Context context, File file) {
        Intent install = new Intent("android.intent.action.VIEW");
        install.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        Uri uri;
        // Above API 23 a FileProvider content URI under the package name plus ".update.provider"
        // is used, together with a read grant for the receiving app.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.M) {
            uri = FileProvider.getUriForFile(context, context.getPackageName() + ".update.provider", file);
            install.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        } else {
            uri = makeFileUri(file);
        }
        install.setDataAndType(uri, "application/vnd.android.package-archive");
        return install;
    }

}
