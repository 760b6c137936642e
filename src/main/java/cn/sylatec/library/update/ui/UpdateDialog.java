/*
 * Shows an update prompt for a DXYUpdateBean and starts the download service from it.
 * showUpdateDialog returns early unless the context is a live Activity, and also when an automatic
 * check meets a version the user ignored. Otherwise its three buttons do one of three things: pass
 * the bean's two URLs to startDownload, post a notification carrying them, or store the version's
 * ignore flag that later automatic checks read through UpdatePrefs.getFlag.
 */
package cn.sylatec.library.update.ui;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;

import cn.sylatec.library.update.DownloadService;
import cn.sylatec.library.update.R;
import cn.sylatec.library.update.UpdatePrefs;
import cn.sylatec.library.update.util.Logger;
import cn.sylatec.library.update.util.ProgressNotifier;
import cn.sylatec.library.update.model.DXYUpdateBean;

public class UpdateDialog {

    public static void startDownload(Context context, boolean isAspirinRequest, String
            channelUrl, String defaultUrl) {
        // Both URLs must be non-empty; if either is missing, nothing is started and only an error
        // is logged.
        if (TextUtils.isEmpty(channelUrl) || TextUtils.isEmpty(defaultUrl)) {
            Logger.error("channel url or default url is null");
            return;
        }

        // The intent is built on the application context, and its three extras carry the request
        // flag and both URLs to DownloadService.
        Intent intent = new Intent(context.getApplicationContext(), DownloadService.class);
        intent.putExtra("is_aspirin", isAspirinRequest);
        intent.putExtra("channel_url", channelUrl);
        intent.putExtra("default_url", defaultUrl);
        context.startService(intent);
    }

    /**
     * bean must be non-null, since its fields are read without a check; a manual check skips the
     * ignore test, so a user-started check still shows a version ignored earlier.
     */
    public static void showUpdateDialog(final Context context, final boolean isAspirinRequest,
                                        final boolean isManualCheck,
                                        final DXYUpdateBean bean) {
        // A dialog needs the window of a running Activity, so an application context or a
        // finishing Activity yields no dialog and no button callbacks.
        if (!isActivityAlive(context)) {
            return;
        }
        String msg = bean.message;
        final String version = bean.version;
        final String channelUrl = bean.channel_url;
        final String defaultUrl = bean.default_url;

        //非手动更新下，不显示被忽略的版本
        if (!isManualCheck && UpdatePrefs.getFlag(context, version)) {
            Logger.debug("ignore this version : " + version);
            return;
        }

        AlertDialog.Builder builder = new AlertDialog.Builder(context, R.style.DXYUpdateDialogTheme);
        builder.setTitle(context.getString(R.string.dxy_app_update_dialog_title, version));
        // Cancelling is turned off at the end of this chain, so the dialog closes only through one
        // of the three buttons.
        builder.setMessage(msg).setPositiveButton(R.string.dxy_app_update_btn_download, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                startDownload(context, isAspirinRequest, channelUrl, defaultUrl);
            }
        }).setNeutralButton(R.string.dxy_app_update_btn_later, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // The later option posts a notification carrying both URLs and clears
                // UpdatePrefs.enabled instead of starting the download.
                new ProgressNotifier(context).showNotification(true, channelUrl, defaultUrl);
                UpdatePrefs.enabled = false;
            }
        }).setNegativeButton(R.string.dxy_app_update_btn_ignore, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Stores the ignore flag under this exact version string, which the check above
                // reads on the next automatic check.
                UpdatePrefs.putFlag(context, version);
            }
        }).setCancelable(false).show();
    }

    private static boolean isActivityAlive(Context context) {
        return context instanceof Activity
                && !((Activity) context).isFinishing();
    }
}
