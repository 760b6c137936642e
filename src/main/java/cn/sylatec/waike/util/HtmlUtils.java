/*
 * Parses an HTML string with the platform Html parser. It passes the legacy mode flag on Android N
 * and later, and uses the older one-argument call below N.
 */
package cn.sylatec.waike.util;

import android.os.Build;
import android.text.Html;

/**
 * Turns an HTML string into styled text for a TextView.
 */
public class HtmlUtils {

    @SuppressWarnings("deprecation")
    public static CharSequence fromHtml(String html) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            return Html.fromHtml(html, Html.FROM_HTML_MODE_LEGACY);
        }
        return Html.fromHtml(html);
    }
}
