/*
 * Works out a local file name for a PDF URL on a worker thread, then, on the main thread, opens a
 * copy already downloaded under that name or starts a download. Names for the image-host prefix
 * are guessed from the URL alone. Other URLs get a request whose Content-Disposition header
 * supplies the name. The name is cut to its last path part, and a missing or unusable name becomes
 * a millisecond timestamp plus ".pdf". A wait dialog stays up from construction until the name is
 * resolved.
 */
package cn.sylatec.waike.download;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.webkit.URLUtil;

import cn.sylatec.waike.MyApplication;
import cn.sylatec.waike.util.PdfHelper;
import cn.sylatec.waike.util.ProgressDialogUtils;

import java.io.File;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;

public class FileNameTask extends AsyncTask<Void, String, String> {
    private Context context;
    private String url;
    private ProgressDialog progressDialog;

    /**
     * Builds the dialog through ProgressDialogUtils, which already shows it, so the task must be
     * created on the main thread.
     */
    public FileNameTask(Context context, String url) {
        this.context = context;
        this.url = url;
        progressDialog = ProgressDialogUtils.showProgressDialog(this.context, "请稍候");
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        progressDialog.show();
    }

    @Override
    protected String doInBackground(Void... voids) {
        return resolveFileName(voids);
    }

    /**
     * Never returns null or an empty string: every failure path ends in the timestamp fallback at
     * the bottom.
     */
    protected String resolveFileName(Void... voids) {
        String redirectedName = null;
        // 图片服务器上的URL直接使用URLUtil.guessFileName提取文件名，否则使用HttpURLConnection读取Header中的文件名
        if (url.startsWith("http://img.cdn-host.example/")) {
            redirectedName = URLUtil.guessFileName(url, null, "application/pdf");

        } else {
            try {
                URL resUrl = new URL(url);
                // connect() sends the request, so the header read below comes from the first
                // response. An IOException leaves the name null and is handled by the fallback.
                HttpURLConnection con = (HttpURLConnection) resUrl.openConnection();
                con.connect();
                con.setInstanceFollowRedirects(false);
                String disposition = con.getHeaderField("Content-Disposition");
                if (!TextUtils.isEmpty(disposition) && disposition.contains("filename=")) {
                    // For the header attachment; filename="a.pdf", splitting on "filename=" gives
                    // element 1 as "a.pdf" with quotes, and removing the quotes and trimming
                    // leaves a.pdf.
                    redirectedName = disposition.split("filename=")[1].replace("filename=", "").replace("\"", "").trim();
                }
                con.disconnect();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        if (!TextUtils.isEmpty(redirectedName)) {
            // Strips any directory part from the server or URL name, so the saved file cannot land
            // outside the download directory.
            redirectedName = baseName(redirectedName);
        }

        // Covers a null name from a failed request, an empty name and a "." or ".." rejected by
        // baseName.
        if (TextUtils.isEmpty(redirectedName)) {
            // 如果没有提取到文件名，使用时间戳+扩展名命名文件
            redirectedName = System.currentTimeMillis() + ".pdf";
        }

        return redirectedName;
    }

    /**
     * Backslashes become slashes before the last element is taken, so "dir\sub\x.pdf" and
     * "dir/sub/x.pdf" both give "x.pdf". Returns null for "." or "..", and "" for a name that is
     * empty after trimming.
     */
    private static String baseName(String name) {
        String base = new File(name.replace('\\', '/')).getName().trim();
        if (".".equals(base) || "..".equals(base)) {
            return null;
        }
        return base;
    }

    @Override
    protected void onPostExecute(String filename) {
        handleFileName(filename);
    }

    /**
     * Dismisses the dialog first so it does not stay over the PDF viewer or the download dialog.
     */
    protected void handleFileName(String fileName) {
        super.onPostExecute(fileName);
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
        // Only the existence of the file under this name is checked, so any file already saved
        // with the name is opened instead of being downloaded again.
        if (PdfHelper.isPdfDownloaded(fileName)) {
            File file = new File(MyApplication.getDownloadPath() + File.separator + fileName);
            PdfHelper.openPdf(context, file);

        } else {
            PdfHelper.downloadPdf(context, fileName, url);
        }
    }
}
