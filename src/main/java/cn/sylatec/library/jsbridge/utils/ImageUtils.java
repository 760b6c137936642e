/*
 * Turns image files into downsampled bitmaps and writes them out as smaller files, and can delete
 * one entry from a directory. resizeAndSaveImages drives the main path: it opens each file,
 * decodeSampledStream reads the whole stream and takes a power-of-two sample size from
 * getSampleOptions, and saveBitmap compresses the result to disk. saveBitmap recycles the bitmap
 * it is given, so callers must not reuse that bitmap afterwards.
 */
package cn.sylatec.library.jsbridge.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class ImageUtils {

    /**
     * The whole stream is buffered into memory because the bytes are decoded twice, once for
     * bounds and once for pixels. Any failure, including bytes that do not decode, yields null.
     */
    public static Bitmap decodeSampledStream(InputStream stream, int maxWidth, int maxHeight) {

        if (stream == null) {
            return null;
        }

        try {
            byte[] buffer = new byte[1024];
            ByteArrayOutputStream byteStream = new ByteArrayOutputStream();
            int length;
            while ((length = stream.read(buffer)) != -1) {
                byteStream.write(buffer, 0, length);
            }
            byte[] data = byteStream.toByteArray();
            byteStream.close();
            stream.close();

            if (data != null) {
                BitmapFactory.Options opts = ImageUtils.getSampleOptions(data, maxWidth, maxHeight);
                return BitmapFactory.decodeByteArray(data, 0, data.length, opts);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return null;
    }

    // Get decode options by source image size
    public static BitmapFactory.Options getSampleOptions(byte[] data, int maxWidth, int maxHeight) {

        BitmapFactory.Options options = new BitmapFactory.Options();
        // With this flag the decode only fills outWidth and outHeight and allocates no pixels.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeByteArray(data, 0, data.length, options);

        int imageWidth = options.outWidth;
        // Only the width is tested against the limit, but the scale comes from the longer side.
        // Example: 4000x3000 with maxWidth 1000 gives scale 0.25, exponent 2, inSampleSize 4. The
        // exponent is rounded, so 1200x900 with maxWidth 1000 (scale about 0.83) keeps sample size
        // 1.
        if (imageWidth > maxWidth) {
            int imageHeight = options.outHeight;
            double size = Math.max(imageHeight, imageWidth);
            double scale = maxWidth / size;
            int samplePow2 = (int) Math.round(Math.log(scale) / Math.log(0.5));
            options.inSampleSize = (int) Math.pow(2, samplePow2);
        } else {
            options.inSampleSize = 1;
        }

        // Cleared so the returned options perform a full pixel decode.
        options.inJustDecodeBounds = false;

        return options;
    }

    /**
     * Returns the written file's size in bytes, or 0 when the bitmap is null, the path is empty or
     * the file cannot be opened or written. The bitmap is recycled after writing whether or not
     * compression succeeded.
     */
    public static Long saveBitmap(Bitmap bitmap, String path, int quality, Bitmap.CompressFormat format) {
        try {
            if (bitmap != null && !TextUtils.isEmpty(path)) {
                File thumbnailFile = new File(path);

                FileOutputStream outputStream = new FileOutputStream(thumbnailFile);
                try {
                    boolean compressed = bitmap.compress(format, quality, outputStream);
                    if (compressed) {
                        outputStream.flush();
                    }
                } finally {
                    outputStream.close();
                }

                if (!bitmap.isRecycled()) {
                    bitmap.recycle();
                }

                return thumbnailFile.length();
            }
        } catch (FileNotFoundException e) {
            DebugLog.log("Sorry, the file can not be created. " + e.getMessage());
        } catch (IOException e) {
            DebugLog.log("IOException occurred when save upload file. " + e.getMessage());
        }
        return 0l;
    }

    /**
     * Follows the first entry of each directory downward and deletes only the first plain file or
     * empty directory it reaches, so one call removes one entry.
     */
    private static boolean deleteFileTree(File dir) {
        File[] children = dir.listFiles();
        if (children.length > 0) {
            File child = children[0];
            if (child.isDirectory()) {
                return deleteFileTree(child);
            } else {
                return child.delete();
            }
        } else {
            return dir.delete();
        }
    }

    /**
     * Returns false when the path cannot be listed or holds nothing; otherwise removes one entry
     * as deleteFileTree does.
     */
    public static boolean deleteFirstChild(String path) {
        File dir = new File(path);
        File[] children = dir.listFiles();
        if (children != null && children.length > 0) {
            if (children.length > 0) {
                File child = children[0];
                if (child.isDirectory()) {
                    return deleteFileTree(child);
                } else {
                    return child.delete();
                }
            }
        }
        return false;
    }

    /**
     * Each output uses the input's name under thumbImageFolder. PNG is kept when the text after
     * the first dot reads PNG in any case, and JPEG is used otherwise. A file that fails to open,
     * decode or save leaves its slot null and the loop continues.
     */
    public static String[] resizeAndSaveImages(String[] fileNames, String thumbImageFolder, int maxWidth, int maxHeight, int quality) {
        String[] result = new String[fileNames.length];
        FileInputStream fis = null;
        for (int i = 0; i < fileNames.length; i++) {
            String fullImageFileName = fileNames[i];
            try {
                fis = new FileInputStream(new File(fullImageFileName));
                Bitmap bitmap = ImageUtils.decodeSampledStream(fis, maxWidth, maxHeight);
                String imageFileName = fullImageFileName.substring(fullImageFileName.lastIndexOf('/') + 1);
                Bitmap.CompressFormat compressFormat;
                String targetImageFile;
                if (imageFileName.substring(imageFileName.indexOf('.') + 1).toUpperCase().trim().equals("PNG")) {
                    compressFormat = Bitmap.CompressFormat.PNG;
                    targetImageFile = thumbImageFolder + "/" + imageFileName;
                } else {
                    compressFormat = Bitmap.CompressFormat.JPEG;
                    targetImageFile = thumbImageFolder + "/" + imageFileName;
                }
                // A zero length, which saveBitmap also returns on every failure, leaves the slot
                // null.
                if (saveBitmap(bitmap, targetImageFile, quality, compressFormat) > 0) {
                    result[i] = thumbImageFolder + "/" + imageFileName;
                }
            } catch (Exception e) {

            } finally {
                // This close covers the exception path, and resetting to null stops a failed open
                // in the next iteration from closing this stream again.
                if (fis != null) {
                    try {
                        fis.close();
                        fis = null;
                    } catch (IOException e) {
                    }
                }
            }
        }
        return result;
    }
}
