/*
 * Helps with runtime permissions: checks one permission, tests a permission result array, and
 * shows a dialog after a refusal. In the dialog the user can open the app's system settings page
 * or give up, and either choice finishes the Activity.
 */
package cn.sylatec.waike.util;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.support.v7.app.AlertDialog;

import cn.sylatec.waike.R;

public class PermissionUtils {
    /**
     * 权限被拒绝时，弹出对话框引导用户手动设置权限
     */
    public static void showPermissionDialog(final Activity activity, int msgId) {
        // msgId is a string resource id passed to setMessage, so it must name a string.
        AlertDialog dialog = new AlertDialog.Builder(activity)
                .setTitle(R.string.permission_title)
                .setMessage(msgId)
                .setPositiveButton(R.string.permission_btn_setting, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The "package:" URI sends the settings screen to this app's own details
                        // page.
                        Intent intent = new Intent("android.settings.APPLICATION_DETAILS_SETTINGS");
                        intent.setData(Uri.parse("package:" + activity.getPackageName()));
                        // The settings screen starts in a new task, so returning from it does not
                        // go back into the finished Activity.
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        activity.startActivity(intent);
                        // The Activity finishes right after launching settings, so it is recreated
                        // and checks permissions again when the user comes back.
                        activity.finish();
                    }
                })
                .setNegativeButton(R.string.permission_btn_cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        activity.finish();
                    }
                })
                .create();
        // Set on the built dialog, so back and outside taps are ignored and one of the two buttons
        // must be pressed.
        dialog.setCancelable(false);
        dialog.show();
    }

    public static boolean hasPermission(Context context, String permission) {
        // Goes through ContextCompat, which also handles API levels before runtime permissions.
        return android.support.v4.content.ContextCompat.checkSelfPermission(context, permission) == PackageManager.PERMISSION_GRANTED;
    }

    public static boolean allGranted(int[] grantResults) {
        // An empty array, which Android gives when a permission request is interrupted, counts as
        // not granted.
        if (grantResults.length < 1) {
            return false;
        }

        // Returns false at the first denied entry. An array of only PERMISSION_GRANTED values
        // gives true.
        for (int result : grantResults) {
            // 权限被拒绝返回false
            if (result != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }

        return true;
    }
}
