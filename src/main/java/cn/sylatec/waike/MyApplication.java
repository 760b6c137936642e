/*
 * Prepares app-wide state at start: picks and creates the download folder, keeps its path in a
 * static field for other code, and initializes JsBridge in debug mode when the app is debuggable.
 */
package cn.sylatec.waike;

import android.app.Application;
import android.content.pm.ApplicationInfo;

import cn.sylatec.library.jsbridge.JsBridge;

import java.io.File;

/**
 * The app: keeps the folder that downloaded files go to.
 */
public class MyApplication extends Application {

    private static String downloadPath;

    @Override
    public void onCreate() {
        super.onCreate();
        // getExternalFilesDir gives null when external storage is unavailable, so the app's
        // internal files folder is used instead.
        File dir = getExternalFilesDir("download");
        if (dir == null) {
            dir = new File(getFilesDir(), "download");
        }
        dir.mkdirs();
        downloadPath = dir.getAbsolutePath();
        // 1 is the version of the pages bundled in assets/dxy_hybrid
        JsBridge.init(this, (getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0, 1);
    }

    /**
     * @return the existing, writable download folder, without a trailing separator
     */
    public static String getDownloadPath() {
        // Set in onCreate; null until that has run.
        return downloadPath;
    }
}
