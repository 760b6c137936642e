package cn.sylatec.sso.v2.util;

import android.content.Context;
import android.text.TextUtils;
import android.widget.Toast;

/**
 * Short toasts. A null context or an empty text shows nothing. The callers' names (error, hint,
 * notice...) all show the same plain toast.
 */
public class ToastUtil {

    public static void showToast(Context context, int textRes) {
        if (context != null) {
            showToast(context, context.getString(textRes));
        }
    }

    public static void showToast(Context context, String text) {
        if (context != null && !TextUtils.isEmpty(text)) {
            Toast.makeText(context.getApplicationContext(), text, Toast.LENGTH_SHORT).show();
        }
    }

    public static void show(Context context, int textRes) {
        showToast(context, textRes);
    }

    public static void show(Context context, String text) {
        showToast(context, text);
    }

    public static void showText(Context context, String text) {
        showToast(context, text);
    }

    public static void showError(Context context, int textRes) {
        showToast(context, textRes);
    }

    public static void showError(Context context, String text) {
        showToast(context, text);
    }

    public static void showErrorToast(Context context, int textRes) {
        showToast(context, textRes);
    }

    public static void showSuccess(Context context, int textRes) {
        showToast(context, textRes);
    }

    public static void showHint(Context context, int textRes) {
        showToast(context, textRes);
    }

    public static void showHint(Context context, String text) {
        showToast(context, text);
    }

    public static void showNotice(Context context, int textRes) {
        showToast(context, textRes);
    }

    public static void showNotice(Context context, String text) {
        showToast(context, text);
    }

    public static void showInfo(Context context, int textRes) {
        showToast(context, textRes);
    }
}
