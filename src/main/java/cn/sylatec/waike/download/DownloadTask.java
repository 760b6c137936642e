/*
 * Runs a FileDownloader on the AsyncTask worker thread and, back on the main thread, opens the
 * saved PDF if asked to. The downloader shows its own progress dialog and success or failure
 * toasts, so this task only decides, from the returned flag and the file on disk, whether to open
 * the file or report an error. The file path is the app download directory joined with the given
 * name, both here and in PdfHelper.
 */
package cn.sylatec.waike.download;

import android.content.Context;
import android.os.AsyncTask;

import cn.sylatec.waike.MyApplication;
import cn.sylatec.waike.R;
import cn.sylatec.waike.util.FileDownloader;
import cn.sylatec.waike.util.PdfHelper;
import cn.sylatec.waike.util.ToastUtils;

import java.io.File;

public class DownloadTask extends AsyncTask<String, Long, Boolean> {
    private FileDownloader downloader;
    private String fileName;
    private Context context;
    // 是否马上打开PDF
    private boolean openAfter;

    /**
     * The downloader must already exist: its constructor shows the progress dialog, so it is built
     * on the main thread before execute().
     */
    public DownloadTask(Context context, FileDownloader downloader, String fileName,
                        boolean openAfter) {
        this.downloader = downloader;
        this.context = context;
        this.fileName = fileName;
        this.openAfter = openAfter;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
    }

    @Override
    protected Boolean doInBackground(String... urls) {
        return doDownload(urls);
    }

    /**
     * Only the first URL is used and the rest are ignored. Calling execute() with no URL throws on
     * urls[0].
     */
    protected Boolean doDownload(String... urls) {
        String url = urls[0];
        // Blocks until the download ends, is cancelled or fails. The downloader reports each of
        // these itself through its handler.
        return downloader.downloadFile(url, MyApplication.getDownloadPath(), fileName);
    }

    @Override
    protected void onPostExecute(Boolean result) {
        handleResult(result);
    }

    /**
     * Runs on the main thread. A false result does nothing here, because the downloader's handler
     * has already toasted the failure or the user cancelled.
     */
    protected void handleResult(Boolean result) {
        super.onPostExecute(result);
        if (result) {
            // Checks again that the file exists before opening it: a true result with no file on
            // disk is reported as a download error.
            if (PdfHelper.isPdfDownloaded(fileName)) {
                if (openAfter) {
                    File file = new File(MyApplication.getDownloadPath() + File.separator + fileName);
                    PdfHelper.openPdf(context, file);
                }
            } else {
                ToastUtils.showToast(context, R.string.download_error);
            }
        }
    }
}
