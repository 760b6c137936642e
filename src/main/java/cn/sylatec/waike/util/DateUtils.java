/*
 * Cuts a date-time string down to its yyyy-MM-dd date, returning an empty string for empty or
 * unparseable input.
 */
package cn.sylatec.waike.util;

import android.text.TextUtils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Locale;

public class DateUtils {
    // 将以 yyyy-MM-dd 开头的时间字符串转换为 yyyy-MM-dd 格式，解析失败时返回空字符串
    public static String formatDate(String original) {
        // Returns "" for null as well as for an empty string, so callers never receive null.
        if (TextUtils.isEmpty(original)) {
            return "";
        }

        // A new formatter is made on each call, since SimpleDateFormat instances are not
        // thread-safe to share.
        SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA);
        String formatDate = "";
        try {
            // parse(String) reads only from the start and ignores trailing text, so a time after
            // the date is dropped. The format is lenient by default, so an out-of-range month or
            // day rolls into the next month or year instead of failing.
            formatDate = df.format(df.parse(original));
        } catch (ParseException e) {
            // On failure formatDate stays "", which is what the caller gets.
            e.printStackTrace();
        }
        return formatDate;
    }
}
