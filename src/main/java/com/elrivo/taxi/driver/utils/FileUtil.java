/*
 * Shrinks large images: it reads only the image bounds, then picks a power-of-two sample size that
 * brings the longest side to at most 1024 px. It decodes the image at that size and writes it as a
 * quality-80 JPEG next to the source, named "small_" plus the original name. The original path is
 * returned whenever no smaller copy is written.
 */
package com.elrivo.taxi.driver.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class FileUtil {
    /** 图片的最大边长 */
    private static final int MAX_SIDE = 1024;

    /**
     * 大图缩小后另存，返回新路径；小图或读不了的文件返回原路径
     */
    public static String getSmallerSizePath(String path) {
        BitmapFactory.Options op = new BitmapFactory.Options();
        op.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, op);
        int side = Math.max(op.outWidth, op.outHeight);
        // Images whose longest side is already at most 1024 px are kept as they are, with no
        // decode or copy.
        if (side <= MAX_SIDE) {
            return path;
        }
        op.inJustDecodeBounds = false;
        op.inSampleSize = 1;
        // Doubles the sample size until the subsampled longest side fits; e.g. a 4000 px side
        // tries 1 (4000), then 2 (2000), and stops at 4 (1000).
        while (side / op.inSampleSize > MAX_SIDE) {
            op.inSampleSize *= 2;
        }
        Bitmap b = BitmapFactory.decodeFile(path, op);
        if (b == null) {
            return path;
        }
        File src = new File(path);
        File out = new File(src.getParentFile(), "small_" + src.getName());
        try (FileOutputStream fos = new FileOutputStream(out)) {
            b.compress(Bitmap.CompressFormat.JPEG, 80, fos);
        } catch (IOException e) {
            return path;
        }
        return out.getPath();
    }
}
