/*
 * Downloads a URL to a file while a horizontal progress dialog shows bytes written and offers
 * cancel. downloadFile blocks and runs on a worker thread (see DownloadTask). It never touches UI
 * directly: it posts codes to DownloadHandler, which updates the dialog and shows toasts on the
 * thread that built this object. The downloading flag is shared by the worker loop, the cancel
 * button and the handler, and the cancel button also deletes the partly written file. One instance
 * serves one download, since the dialog is shown in the constructor and dismissed when the
 * download ends.
 */
package cn.sylatec.waike.util;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Message;

import cn.sylatec.waike.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.lang.ref.SoftReference;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 模块名称：Android文件下载模块
 */
public class FileDownloader {
    private Context context;
    private ProgressDialog progressDialog;
    private boolean downloading = true;//是否继续下载
    private DownloadHandler handler;
    /**
     * Set by downloadFile and read by the cancel button and the handler, so it points at the file
     * of the current download.
     */
    private File file;
    private int contentLength;

    /**
     * Must run on a thread with a Looper, in practice the main thread: the dialog is shown here
     * and the no-argument Handler binds to the current thread's Looper.
     */
    public FileDownloader(Context context) {
        this.context = context;
        showProgressDialog();
        handler = new DownloadHandler(this);
    }

    private void showProgressDialog() {
        progressDialog = new ProgressDialog(context);
        progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        progressDialog.setTitle(R.string.downloading);
        progressDialog.setIndeterminate(false);
        // Not cancelable by back or outside touch, so the negative button is the only way to stop
        // a download.
        progressDialog.setCancelable(false);

        progressDialog.setButton(ProgressDialog.BUTTON_NEGATIVE, context.getString(R.string.cancel), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // The worker loop sees this flag only after its next read, so one more chunk may
                // be written before it stops.
                downloading = false;
                deleteFile(file);
            }
        });
        progressDialog.show();
    }

    /**
     * Tolerates null and a missing file, because cancel can be pressed before downloadFile has set
     * the file or after the file was deleted.
     */
    private void deleteFile(File file) {
        if (file != null && file.exists()) {
            file.delete();
        }
    }

    /*
     * 下载文件，成功时返回true
     * */
    public boolean downloadFile(String downloadUrl, String saveDirPath, String fileName) {
        URL url;
        InputStream is;//输入流
        FileOutputStream fos;//文件流

        try {
            // The empty file is created before the request is sent, so it exists even when the
            // server then refuses. The handler deletes it on the -2 and -1 paths.
            file = new File(saveDirPath + File.separator + fileName);//建立一个新文件
            file.createNewFile();
            url = new URL(downloadUrl);
            HttpURLConnection conn = (HttpURLConnection) url.openConnection();//创建连接
            conn.setRequestMethod("GET");
            // Anything but 200 (including redirects that were not followed) is reported as code
            // -2, which shows the network error toast.
            if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
                Message msg = new Message();
                msg.what = -2;
                handler.sendMessage(msg);
                return false;
            }
            is = conn.getInputStream();
            fos = new FileOutputStream(file);
            byte[] buffer = new byte[4096];
            int len = 0;
            int readsSinceProgress = 0;
            // HttpURLConnection returns -1 here when the server sends no length.
            contentLength = conn.getContentLength();
            progressDialog.setMax(conn.getContentLength());
            // 循环读取，多次写入文件，直至读取完毕
            while ((len = is.read(buffer)) != -1) {
                fos.write(buffer, 0, len);

                // Checked after each write: on cancel the streams are closed and false returned
                // without a success message, and the cancel button has already deleted the file.
                if (!downloading) {
                    //停止下载 释放资源
                    fos.close();
                    is.close();
                    conn.disconnect();
                    return false;
                }

                // Trace: the counter starts at 0 and is incremented after the check, so the first
                // update goes out on the 12th read and then on every 11th read. An update also
                // goes out once the file size on disk equals the content length. FileOutputStream
                // has no buffer of its own, so file.length() counts every byte written.
                if (readsSinceProgress > 10 || file.length() == contentLength) {
                    Message msg = new Message();
                    msg.what = 2;
                    handler.sendMessage(msg);
                    readsSinceProgress = 0;
                }
                readsSinceProgress++;
            }
            fos.flush();
            fos.close();
            is.close();
            conn.disconnect();

        } catch (Exception e) {
            // Any failure, including a write error after cancel deleted the file, is sent as code
            // -1. The handler shows the error toast only if downloading is still true.
            System.out.println("exception=" + e.getMessage());
            Message msg = new Message();
            msg.what = -1;
            handler.sendMessage(msg);
            return false;

        }

        // Code 1 goes only to a completed loop, after the streams are closed.
        Message msg = new Message();
        msg.what = 1;
        handler.sendMessage(msg);
        return true;
    }

    /**
     * Static, with a soft reference to the downloader, so queued messages do not hold the
     * downloader strongly. If it is already collected, messages are dropped.
     */
    private static class DownloadHandler extends Handler {
        private SoftReference<FileDownloader> downloaderRef;

        public DownloadHandler(FileDownloader downloader) {
            this.downloaderRef = new SoftReference<>(downloader);
        }

        @Override
        public void handleMessage(Message msg) {
            FileDownloader downloader = downloaderRef.get();
            if (downloader == null) {
                return;
            }

            // Codes: 1 success, 2 progress, -1 exception, -2 bad HTTP status. The first three end
            // the download and set downloading to false.
            switch (msg.what) {
                case 1:
                    if (downloader.progressDialog != null) {
                        downloader.progressDialog.dismiss();
                    }
                    downloader.downloading = false;
                    ToastUtils.showToast(downloader.context, R.string.download_success);

                    break;

                case -1:
                    downloader.progressDialog.dismiss();
                    downloader.deleteFile(downloader.file);
                    // After a cancel, downloading is already false, so a failure caused by the
                    // cancel shows no error toast.
                    if (downloader.downloading) {
                        ToastUtils.showToast(downloader.context, R.string.download_error);
                    }
                    downloader.downloading = false;
                    break;

                case -2:
                    downloader.progressDialog.dismiss();
                    downloader.deleteFile(downloader.file);
                    downloader.downloading = false;
                    ToastUtils.showToast(downloader.context, R.string.network_error_try_again);
                    break;

                case 2:
                    // Reads the file size when the message is handled rather than when it was
                    // sent, so the bar can be slightly ahead of the message.
                    downloader.progressDialog.setProgress((int) downloader.file.length());
                    break;
            }
        }
    }
}
