package cn.sylatec.library.update.util;

import android.content.Context;

import java.io.File;

public class StorageDirs {

    /**
     * The folder in the app's own files that downloaded APKs go to; the update FileProvider's
     * paths cover it.
     */
    public static File getDownloadDir(Context context) {
        File dir = new File(context.getFilesDir(), "update");
        dir.mkdirs();
        return dir;
    }
}
