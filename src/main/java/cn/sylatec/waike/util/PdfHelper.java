/*
 * Opens downloaded PDFs in the app's viewer, starts PDF downloads (asking first when not on Wi-Fi)
 * and checks whether a file name is already in the download directory. Downloads use a
 * FileDownloader and a DownloadTask with openAfter set, so a finished download opens in the
 * viewer, and the path is the same directory-plus-name join as in DownloadTask.
 */
package cn.sylatec.waike.util;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v7.app.AlertDialog;

import cn.sylatec.waike.MyApplication;
import cn.sylatec.waike.R;
import cn.sylatec.waike.activity.PDFViewActivity;
import cn.sylatec.waike.download.DownloadTask;

import java.io.File;

public class PdfHelper {
    // 使用内置PDF浏览器打开PDF文件
    public static void openPdf(Context context, File file) {
        Intent intent = new Intent(context, PDFViewActivity.class);
        // The viewer receives only the path string under the "pdf_path" key, not the File or a
        // URI.
        intent.putExtra("pdf_path", file.getPath());
        context.startActivity(intent);
    }

    // 下载PDF文件（下载完成后打开）
    public static void downloadPdf(final Context context, final String fileName, final String url) {
        // On Wi-Fi the download starts at once. On any other connection, or none, the user must
        // confirm first.
        if (NetworkUtils.isWifiConnected(context)) {
            FileDownloader downloader = new FileDownloader(context);
            new DownloadTask(context, downloader, fileName, true).execute(url);

        } else {
            AlertDialog.Builder builder = new AlertDialog.Builder(context);
            builder.setTitle(R.string.prompt)
                    .setMessage(R.string.download_msg)
                    .setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // The FileDownloader is built only after confirmation, so its progress
                            // dialog never appears if the user cancels.
                            FileDownloader downloader = new FileDownloader(context);
                            new DownloadTask(context, downloader, fileName, true).execute(url);
                        }
                    })
                    .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // do nothing
                        }
                    })
                    .show();
        }
    }

    // 判断PDF文件是否已下载至本地
    public static boolean isPdfDownloaded(String fileName) {
        // Only existence is tested: the size and content of the file are not checked.
        File file = new File(MyApplication.getDownloadPath() + File.separator + fileName);
        return file.exists();
    }
}
