/*
 * Writes share images into the app's external cache directory under fixed names, so each call
 * overwrites the file from the previous one. One method encodes a drawable resource again as PNG,
 * and the other streams an HTTP download to disk. Both print and swallow exceptions. The resource
 * method returns the file even when writing failed, while the download method returns null on
 * failure.
 */
package cn.sylatec.library.share.image;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class ShareImageFile {

    /**
     * 从drawable资源中保存数据到缓存文件夹
     *
     * @param context    应用上下文
     * @param logoResIds 待保存到文件的图片资源文件
     * @return 输出文件对象
     */
    public static File saveResourceToCache(Context context, int logoResIds) {
        // The resource is decoded at full size, and the encoded file is never scaled. PNG is
        // lossless, so the quality value 70 has no effect on the output.
        Bitmap logo = BitmapFactory.decodeResource(context.getResources(), logoResIds);
        File cacheDir = context.getExternalCacheDir();
        File file = new File(cacheDir, "share_temp_1.png");
        FileOutputStream out = null;
        try {
            out = new FileOutputStream(file);
            logo.compress(Bitmap.CompressFormat.PNG, 70, out);
            out.flush();
            out.close();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (out != null) {
                try {
                    out.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return file;
    }

    /**
     * 从网络下载图片保存到缓存文件
     *
     * @param context  上下文
     * @param imageUrl 图片网络路径
     * @return 输出文件对象，下载失败时为 null
     */
    public static File downloadToCache(Context context, String imageUrl) {
        // Both methods depend on getExternalCacheDir, so the file's location follows whatever
        // directory that call returns.
        File cacheDri = context.getExternalCacheDir();
        File file = new File(cacheDri, "share_temp_2.jpg");
        FileOutputStream out = null;
        HttpURLConnection conn = null;
        InputStream stream = null;
        int bytesRead;
        byte[] buffer = new byte[1024];
        try {
            URL url = new URL(imageUrl);
            conn = (HttpURLConnection) url.openConnection();
            conn.setRequestMethod("GET");
            conn.connect();
            int statusCode = conn.getResponseCode();
            // Any status other than 200 returns null before the file is opened, so a file saved
            // earlier under this name is left as it was.
            if (statusCode == HttpURLConnection.HTTP_OK) {
                stream = conn.getInputStream();
            } else {
                return null;
            }

            out = new FileOutputStream(file);
            // Copies in 1 KB chunks until read returns a count that isn't positive.
            while ((bytesRead = stream.read(buffer)) > 0) {
                out.write(buffer, 0, bytesRead);
            }
            out.close();
            Log.d("test", "Image Saved in sdcard..");
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        } finally {
            if (out != null) {
                try {
                    out.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (stream != null) {
                try {
                    stream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (conn != null) {
                conn.disconnect();
            }
        }
        return file;
    }
}
