/*
 * Gives the folder for face photos inside the app cache, preferring external cache, and can empty
 * it.
 */
package com.elrivo.taxi.driver.face.util;

import com.elrivo.taxi.driver.root.RootApp;

import java.io.File;

/**
 * 人脸照片的临时目录
 */
public class FileUtil {

    public static File getDir() {
        File base = RootApp.getContext().getExternalCacheDir();
        // getExternalCacheDir returns null when shared storage is unavailable, so internal cache
        // is the fallback.
        if (base == null) {
            base = RootApp.getContext().getCacheDir();
        }
        File dir = new File(base, "face");
        // mkdirs runs on every call and does nothing when the folder already exists.
        dir.mkdirs();
        return dir;
    }

    /**
     * 删除临时的人脸照片
     */
    public static void deleteDir() {
        File[] files = getDir().listFiles();
        if (files != null) {
            for (File f : files) {
                // Only entries directly in the folder are deleted; a subfolder that still has
                // content would stay.
                f.delete();
            }
        }
    }
}
