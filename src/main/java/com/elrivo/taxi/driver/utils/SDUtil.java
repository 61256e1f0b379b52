/*
 * Manages folders and files under the external storage root. createDir builds a path below that
 * root and creates the folders, and the cache helpers point at a fixed cache subfolder to measure
 * or empty it. Paths are resolved only when storage reports as mounted; otherwise createDir
 * returns null, which flows on to its callers.
 */
package com.elrivo.taxi.driver.utils;

import android.graphics.Bitmap;
import android.os.Environment;
import android.text.TextUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

public class SDUtil {
    /**
     * Base folder name, used by createDir when no name is given; the cache folder is this name
     * plus _dirSubs.
     */
    private static String _dirName = "yiqiang";
    private static String _dirSubs = "/Acache";

    public static void clearAcache() {
        // Deletes only the direct entries of the cache folder. File.delete fails on a subfolder
        // that still holds files, so such folders stay.
        File[] flist = acacheFile().listFiles();
        if (flist != null && flist.length > 0) {
            for (int j = 0; j < flist.length; j++) {
                flist[j].delete();
            }
        }
    }

    //获取缓存目录已用大小
    public static String getAcache() {
        // Total bytes of the cache folder, formatted by UnitUtil.FileSize.
        return UnitUtil.FileSize(getDirSize(acacheFile()));
    }

    private static long getDirSize(File f) {//递归求取目录大小
        long size = 0;
        try {
            // If listing fails, for example on an unreadable folder, the exception is caught and
            // the size gathered so far is returned.
            File flist[] = f.listFiles();
            for (int i = 0; i < flist.length; i++) {
                if (flist[i].isDirectory()) {
                    size = size + getDirSize(flist[i]);
                } else {
                    size = size + getFileSize(flist[i]);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return size;
    }

    private static long getFileSize(File file) {
        long size = 0;
        try {
            if (file.exists()) {
                FileInputStream fis = new FileInputStream(file);
                size = fis.available();

                fis.close();
            }
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return size;
    }

    public static File acacheFile() {
        return createDir(_dirName + _dirSubs);
    }

    public static String acachePath() {
        return createDir(_dirName + _dirSubs).toString();
    }

    public static File createDir() {
        return createDir(null);
    }

    public static File createDir(String dir) {
        File file = null;
        try {
            if (isExistSD()) {
                File sdcardDir = Environment.getExternalStorageDirectory();//获取外部存储目录即 SDCard
                // A null or empty name falls back to the base folder, so createDir() returns that
                // folder itself.
                dir = TextUtils.isEmpty(dir) ? _dirName : dir;
                String path = sdcardDir.getPath() + "/" + dir;
                file = new File(path);
                if (!file.exists()) {
                    // mkdirs also creates any missing parent folders. Its result is not checked,
                    // so the returned File may not exist.
                    file.mkdirs();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return file;
    }

    public static String bitmapPath() {
        return createDir().toString();
    }

    public static File createFileOnSD(String name) {
        File file = null;
        try {
            // When storage is not mounted, createDir returns null and File then treats name as a
            // path relative to the working directory.
            file = new File(createDir(), name);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return file;
    }

    public static boolean isExistSD() {
        boolean isExist = false;
        try {
            isExist = Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
        } catch (Exception e) {
            e.printStackTrace();
        }
        return isExist;
    }

    public static String saveBitmap(int comprassRatio, String name, Bitmap bitmap) {
        String path = null;
        if (isExistSD()) {
            // Writes to a fixed path at the storage root, not inside the folder that createDir
            // builds.
            File f = new File("/sdcard/" + name + ".png");
            FileOutputStream fOs = null;
            try {
                fOs = new FileOutputStream(f);
                // Compresses as JPEG; comprassRatio is the quality on Bitmap.compress's 0 to 100
                // scale.
                bitmap.compress(Bitmap.CompressFormat.JPEG, comprassRatio, fOs);
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            } finally {
                if (fOs != null) {
                    try {
                        fOs.flush();
                        fOs.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
            // The path is returned whenever storage is mounted, even if opening or writing the
            // file failed.
            path = f.getAbsolutePath();
        }

        return path;
    }
}
