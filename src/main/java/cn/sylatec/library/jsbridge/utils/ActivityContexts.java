package cn.sylatec.library.jsbridge.utils;

import android.content.Context;

import java.io.File;

public class ActivityContexts {

    /**
     * 上传前缩放图片的临时目录
     */
    public static String getTempImageDir(Context context) {
        File dir = new File(context.getCacheDir(), "upload_images");
        dir.mkdirs();
        return dir.getPath();
    }
}
