/*
 * Turns a millisecond timestamp into a day string, building a fresh SimpleDateFormat on every call
 * so no formatter is shared between threads.
 */
package cn.sylatec.sso.v2.util;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class DateFormatter {

    /** A time in milliseconds as yyyy-MM-dd. */
    public static String format(long time) {
        return new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA).format(new Date(time));
    }
}
