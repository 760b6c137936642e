package cn.sylatec.library.update.util;

import android.util.Log;

public class Logger {

    private static final String TAG = "DXYUpdate";

    public static void info(String message) {
        Log.i(TAG, message);
    }

    public static void error(String message) {
        Log.e(TAG, message);
    }

    public static void debug(String message) {
        Log.d(TAG, message);
    }
}
