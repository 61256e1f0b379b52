/*
 * Shrinks a photo file before use. scal first reads only the image bounds. When both sides are at
 * least 1024 pixels, it decodes a subsampled bitmap, writes it as a quality-70 JPEG to a new file
 * from PhotoUtil and returns that file, or returns the source file if the write fails. Smaller
 * images come back unchanged, except that ones under 300 pixels on both sides give null.
 */
package com.elrivo.taxi.driver.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.util.Log;

import com.orhanobut.logger.Logger;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class ImageCompress {
    /** 图片允许的最大宽度 */
    private static final long fileMaxWidth = 1024;
    /** 图片允许的最大高度 */
    private static final long fileMaxHeight = 1024;
    /** 图片允许的最小宽度 */
    private static final long fileMinWidth = 300;
    /** 图片允许的最小高度 */
    private static final long fileMinHeight = 300;
    public static File scal(Uri fileUri) {

        String path = fileUri.getPath();
        File outputFile = new File(path);
        File tempFile = outputFile;
        long fileSize = outputFile.length();
        BitmapFactory.Options op = new BitmapFactory.Options();
        // Bounds-only decoding fills outWidth and outHeight without allocating pixels, so pic
        // holds no bitmap after this call.
        op.inJustDecodeBounds = true;
        Bitmap pic = BitmapFactory.decodeFile(outputFile.getAbsolutePath(), op);
        Logger.e(op.outHeight+"===="+op.outWidth+
                "path:=="+path+
                "fileSize ==" + fileSize);
        // 宽高都不小于最大值时才压缩
        if (op.outHeight >= fileMaxHeight && op.outWidth >= fileMaxWidth ) {
            // Aims for about 200 KB. A 3,276,800-byte file gives ratio = sqrt(16) = 4, so inSampleSize
            // is 4 and each side is decoded at a quarter. The decoder uses powers of two for the
            // sample size.
            double ratio = Math.sqrt(fileSize / (200f*1024));// 需要压缩到一定比例,200k
            op.outHeight = (int) (op.outHeight/ratio);
            op.outWidth = (int)(op.outWidth/ratio);//做压缩
            op.inSampleSize = (int)(ratio+0.5);//设置缩放比例
            // With bounds-only switched off, the second decode returns real pixels, sampled down
            // by inSampleSize.
            op.inJustDecodeBounds = false;
            pic = BitmapFactory.decodeFile(outputFile.getAbsolutePath(), op);
            // The compressed copy goes to a fresh file, so the source stays intact for the
            // fallback.
            outputFile = new File(PhotoUtil.createImageFile().getPath());
            FileOutputStream fos = null;
            try {
                fos = new FileOutputStream(outputFile);
                if (!pic.compress(Bitmap.CompressFormat.JPEG, 70,fos)) {
                    outputFile = tempFile;
                }
                fos.close();
            } catch (IOException e) {
                e.printStackTrace();
                // A copy that could not be written is not returned; the source stands.
                outputFile = tempFile;
            }
            Log.d("", "sss ok " + outputFile.length());
            if (!pic.isRecycled()) {
                pic.recycle();
            } else {
                tempFile = outputFile;
                outputFile = new File(PhotoUtil.createImageFile().getPath());
                PhotoUtil.copyFileUsingFileChannels(tempFile, outputFile);
            }
        } else {
            // Only when both sides are under 300 is the result null; an image of 200 by 800 is
            // returned as it is.
            if (op.outHeight <fileMinHeight && op.outWidth <fileMinWidth ) {

                Logger.e("height"+op.outHeight+":"+fileMinHeight+"width"+op.outWidth+":"+fileMinWidth);
                outputFile = null;
            }
        }
        return outputFile;
    }
}
