/*
 * Shows short or long toasts from a string resource or plain text, and does nothing when the
 * context is null.
 */
package cn.sylatec.waike.util;

import android.content.Context;
import android.widget.Toast;

/**
 * 模块名称：Toast显示工具类
 */
public class ToastUtils {
    /**
     * Both showToast overloads use the short duration, one for a resource id and one for text.
     */
    public static void showToast(Context context, int resource) {
        showShortToast(context, resource);
    }


    public static void showToast(Context context, String msg) {
        showToastText(context, msg);
    }

    /*
     * 显示时间较长的Toast
     * */
    public static void showLongToast(Context context, String msg) {
        // The null checks make every method here a silent no-op without a context.
        if (context != null) {
            Toast.makeText(context, msg, Toast.LENGTH_LONG).show();
        }
    }

    /*
     * 显示时间较短的Toast
     * */
    public static void showShortToast(Context context, int resourceText) {
        // resourceText must be a string resource id, since it picks the resource overload of
        // Toast.makeText.
        if (context != null) {
            Toast.makeText(context, resourceText, Toast.LENGTH_SHORT).show();
        }
    }

    public static void showToastText(Context context, String msg) {
        // Same as showToast(Context, String), which calls this method.
        if (context != null) {
            Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
        }
    }
}
