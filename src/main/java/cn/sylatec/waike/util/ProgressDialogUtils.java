/*
 * Shows a centred, cancelable wait dialog with an empty title and a message. When the user cancels
 * it, a toast says that loading goes on in the background.
 */
package cn.sylatec.waike.util;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.Gravity;
import android.widget.Toast;

/**
 * 异步请求的等待提示框
 */
public class ProgressDialogUtils {
    /**
     * Uses a default wait message with leading spaces.
     */
    public static ProgressDialog showProgressDialog(final Context context) {
        return showProgressDialog(context, "  请稍候...");
    }

    public static ProgressDialog showProgressDialog(final Context context, String msg) {
        // ProgressDialog.show already displays the dialog, so this must be called on the main
        // thread.
        ProgressDialog progressDialog = ProgressDialog.show(context, "", msg);
        progressDialog.getWindow().setGravity(Gravity.CENTER);
        // Canceling only closes the dialog and shows the toast: the work behind it is not stopped
        // here, which is what the toast tells the user.
        progressDialog.setCancelable(true);
        progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                Toast.makeText(context, "自动转入后台加载", Toast.LENGTH_SHORT).show();
            }
        });
        return progressDialog;
    }
}
