/*
 * Shrinks a bitmap until its JPEG encoding fits a size budget in kilobytes, and returns the
 * encoded bytes; a null bitmap gives an empty array.
 */
package cn.sylatec.library.share.image;

import android.graphics.Bitmap;
import android.graphics.Matrix;

import java.io.ByteArrayOutputStream;

public class ImageCompressor {

    public static byte[] compressToSize(Bitmap src, boolean recycle, int sizeInKB) {
        ByteArrayOutputStream output = new ByteArrayOutputStream();
        if (src != null) {
            src.compress(Bitmap.CompressFormat.JPEG, 85, output);
            // JPEG output at quality 85 that already fits in sizeInKB*1024 bytes is returned as it
            // is. Otherwise the first scale factor is the byte ratio: for example, a 200 KB budget
            // with 400 KB of output scales each side by 0.5.
            if (sizeInKB * 1024 < output.toByteArray().length) {
                float size = sizeInKB * 1024f / output.toByteArray().length;
                Matrix localMatrix = new Matrix();
                localMatrix.setScale(size, size);
                Bitmap resizedBitmap = Bitmap.createBitmap(src, 0, 0, src.getWidth(), src.getHeight(), localMatrix, true);
                output.reset();

                if (recycle) {
                    src.recycle();
                }
                src = resizedBitmap;
                src.compress(Bitmap.CompressFormat.JPEG, 100, output);
                // Each pass shrinks both sides to 90% and encodes again at quality 100, until the
                // output is at most sizeInKB*1023 bytes. Intermediate bitmaps are always recycled,
                // but the caller's src is recycled only when recycle is true.
                while (output.toByteArray().length > sizeInKB * 1023) {
                    localMatrix = new Matrix();
                    localMatrix.setScale(0.9f, 0.9f);
                    resizedBitmap = Bitmap.createBitmap(src, 0, 0, src.getWidth(), src.getHeight(), localMatrix,
                            true);
                    output.reset();
                    src.recycle();
                    src = resizedBitmap;
                    src.compress(Bitmap.CompressFormat.JPEG, 100, output);
                }
                src.recycle();
            } else if (recycle) {
                src.recycle();
            }
        }
        byte[] bytes = output.toByteArray();
        try {
            output.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return bytes;
    }
}
