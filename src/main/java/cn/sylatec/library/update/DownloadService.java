/*
 * Downloads an APK in the background, choosing its url from intent extras. It writes the file to
 * the download directory, reports whole-percent progress, and then hands the file to the
 * installer. The "channel_url" is used when "is_aspirin" is set or when a HEAD probe returns 200;
 * otherwise "default_url" is downloaded. The work runs on the IntentService worker thread, so the
 * blocking network calls stay off the main thread.
 */
package cn.sylatec.library.update;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import cn.sylatec.library.info.AppInfo;
import cn.sylatec.library.update.util.InstallHelper;
import cn.sylatec.library.update.util.Logger;
import cn.sylatec.library.update.util.ProgressNotifier;
import cn.sylatec.library.update.util.StorageDirs;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class DownloadService extends IntentService {

    public DownloadService() {
        super("DownloadService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        boolean isAspirin = intent.getBooleanExtra("is_aspirin", false);
        String channelUrl = intent.getStringExtra("channel_url");

        // When is_aspirin is true the probe is skipped, so the channel url is downloaded without
        // being checked.
        if (isAspirin || checkUrlAvailable(channelUrl)) {
            downloadApk(this, channelUrl);
        } else {
            downloadApk(this, intent.getStringExtra("default_url"));
        }
    }

    /**
     * Redirects are not followed, so a 3xx answer counts as unavailable. Any exception, such as
     * one from a malformed url, also gives false.
     */
    private static boolean checkUrlAvailable(String url) {
        try {
            HttpURLConnection con = (HttpURLConnection) (new URL(url).openConnection());
            con.setInstanceFollowRedirects(false);
            con.setRequestMethod("HEAD");
            return (con.getResponseCode() == HttpURLConnection.HTTP_OK);
        } catch (Exception e) {
        }
        return false;
    }

    private void downloadApk(Context context, String url) {
        ProgressNotifier progress = new ProgressNotifier(context);
        HttpURLConnection c = null;
        InputStream in = null;
        FileOutputStream out = null;
        try {
            URL downloadUrl = new URL(url);
            c = (HttpURLConnection) downloadUrl.openConnection();
            c.setRequestMethod("GET");
            c.setDoOutput(false);
            c.setConnectTimeout(10 * 1000);
            c.setReadTimeout(10 * 1000);
            c.setRequestProperty("Connection", "Keep-Alive");
            c.setRequestProperty("Charset", "UTF-8");
            c.setRequestProperty("Accept-Encoding", "gzip, deflate");

            c.connect();
            // getContentLength returns -1 when the server sends no length, and that keeps the
            // reported percent at 0.
            final long contentLength = c.getContentLength();
            long downloadLength = 0;
            int curPercent = 0;
            int previousPercent = 0;
            in = c.getInputStream();
            File storageDir = StorageDirs.getDownloadDir(this);
            // The name is the text after the last slash, so ".../app-release.apk" gives
            // "app-release.apk". A name without ".apk" is replaced by the channel plus ".apk", or
            // has ".apk" appended when the channel is empty.
            String name = url.substring(url.lastIndexOf("/") + 1, url.length());
            if (!name.contains(".apk")) {
                String channel = AppInfo.getChannel(context);
                name = TextUtils.isEmpty(channel) ?
                        name + ".apk" :
                        channel + ".apk";
            }
            File apkFile = new File(storageDir, name);
            out = new FileOutputStream(apkFile);
            byte[] content = new byte[10240];
            int readSize;
            while ((readSize = in.read(content)) != -1) {
                downloadLength = downloadLength + readSize;
                out.write(content, 0, readSize);
                // The percent is computed as a long before the int cast. For example, 2,500,000 of
                // 5,000,000 bytes gives 50, and the notifier is called only when this whole
                // percent changes.
                curPercent = contentLength > 0 ? (int) (downloadLength * 100 / contentLength) : 0;
                if (curPercent != previousPercent) {
                    progress.update(curPercent, apkFile);
                }
                previousPercent = curPercent;
            }

            // Installation runs only after the stream is read to its end. Any exception skips it
            // and is only logged.
            InstallHelper.installApk(context, apkFile);
        } catch (Exception e) {
            Logger.error("download apk file error：" + e.getMessage());
        } finally {
            if (out != null) {
                try {
                    out.close();
                } catch (IOException e) {
                }
            }
            if (in != null) {
                try {
                    in.close();
                } catch (IOException e) {

                }
            }
        }
    }
}
