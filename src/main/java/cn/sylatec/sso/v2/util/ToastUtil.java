/*
 * Shows short toasts from a text or a string resource; the resource overload resolves the text and
 * goes through the string one, so an empty resource string shows nothing too.
 */
package cn.sylatec.sso.v2.util;

import android.content.Context;
import android.text.TextUtils;
import android.widget.Toast;

/**
 * Short toasts. A null context or an empty text shows nothing.
 */
public class ToastUtil {

    public static void showToast(Context context, int textRes) {
        if (context != null) {
            showToast(context, context.getString(textRes));
        }
    }

    public static void showToast(Context context, String text) {
        if (context != null && !TextUtils.isEmpty(text)) {
            // The application context is used so the toast keeps no reference to the calling
            // screen.
            Toast.makeText(context.getApplicationContext(), text, Toast.LENGTH_SHORT).show();
        }
    }
}
