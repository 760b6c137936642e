/*
 * Builds coloured text for the login screens: highlight puts a value into a template and paints
 * every occurrence of it, and format builds the uplink-SMS tips on top of highlight, adding a span
 * for the message body.
 */
package cn.sylatec.sso.v2.util;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;

import cn.sylatec.sso.v2.R;

public class SSOTextFormatter {

    /**
     * Puts colorText into text's "%s" (if it has one) and colours every occurrence of colorText.
     */
    public static SpannableString highlight(Context context, String text, String colorText) {
        if (text == null) {
            text = "";
        }
        if (colorText == null) {
            colorText = "";
        }
        // Every "%s" is replaced, not only the first, e.g. "code %s sent to %s" with "123" becomes
        // "code 123 sent to 123".
        if (text.contains("%s")) {
            text = text.replace("%s", colorText);
        }
        SpannableString content = new SpannableString(text);
        // An empty colorText is skipped because indexOf("") matches at every position and the loop
        // would never advance.
        if (!TextUtils.isEmpty(colorText)) {
            int color = ContextCompat.getColor(context, R.color.sso_highlight);
            int start = text.indexOf(colorText);
            while (start >= 0) {
                content.setSpan(new ForegroundColorSpan(color), start, start + colorText.length(),
                        Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                // Searching on from the end of the last match colours non-overlapping occurrences:
                // in "code 123 sent to 123" the spans cover 5 to 8 and 17 to 20.
                start = text.indexOf(colorText, start + colorText.length());
            }
        }
        return content;
    }

    /**
     * The uplink instructions: send smsBody from phone to smsNumber, body and number highlighted.
     */
    public static CharSequence format(Context context, String phone, String smsBody, String smsNumber) {
        String text = context.getString(R.string.sso_uplink_tips, phone, smsBody, smsNumber);
        // The number is coloured everywhere it appears, through highlight.
        SpannableString content = highlight(context, text, smsNumber);
        int color = ContextCompat.getColor(context, R.color.sso_highlight);
        // Only the first occurrence of the body gets a span.
        int start = text.indexOf(smsBody);
        if (!TextUtils.isEmpty(smsBody) && start >= 0) {
            content.setSpan(new ForegroundColorSpan(color), start, start + smsBody.length(),
                    Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        return content;
    }
}
