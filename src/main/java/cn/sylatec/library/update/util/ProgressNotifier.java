package cn.sylatec.library.update.util;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.os.Build;
import android.support.v4.app.NotificationCompat;

import cn.sylatec.library.update.R;
import cn.sylatec.library.update.VersionUpdateReceiver;

import java.io.File;

/**
 * The update's notifications: the download's progress, which opens the installer once complete,
 * and the "later" reminder, whose tap starts the download.
 */
public class ProgressNotifier {

    private static final String CHANNEL_ID = "dxy_update";
    private static final int ID_PROGRESS = 0x7e01;
    private static final int ID_LATER = 0x7e02;

    private final Context context;
    private final NotificationManager manager;

    public ProgressNotifier(Context context) {
        this.context = context.getApplicationContext();
        manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            manager.createNotificationChannel(new NotificationChannel(CHANNEL_ID,
                    context.getString(R.string.dxy_app_update_channel), NotificationManager.IMPORTANCE_LOW));
        }
    }

    public void update(int percent, File apk) {
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, CHANNEL_ID)
                .setSmallIcon(android.R.drawable.stat_sys_download)
                .setContentTitle(context.getString(R.string.dxy_app_update_downloading, percent))
                .setProgress(100, percent, false)
                .setOngoing(percent < 100);
        if (percent >= 100) {
            builder.setSmallIcon(android.R.drawable.stat_sys_download_done)
                    .setContentTitle(context.getString(R.string.dxy_app_update_downloaded))
                    .setProgress(0, 0, false)
                    .setAutoCancel(true)
                    .setContentIntent(PendingIntent.getActivity(context, 0,
                            InstallHelper.createInstallIntent(context, apk), PendingIntent.FLAG_UPDATE_CURRENT));
        }
        manager.notify(ID_PROGRESS, builder.build());
    }

    public void showNotification(boolean isAspirin, String channelUrl, String defaultUrl) {
        PendingIntent download = PendingIntent.getBroadcast(context, 0,
                VersionUpdateReceiver.newIntent(context, isAspirin, channelUrl, defaultUrl),
                PendingIntent.FLAG_UPDATE_CURRENT);
        manager.notify(ID_LATER, new NotificationCompat.Builder(context, CHANNEL_ID)
                .setSmallIcon(android.R.drawable.stat_sys_download)
                .setContentTitle(context.getString(R.string.dxy_app_update_later_title))
                .setContentText(context.getString(R.string.dxy_app_update_later_text))
                .setAutoCancel(true)
                .setContentIntent(download)
                .build());
    }
}
