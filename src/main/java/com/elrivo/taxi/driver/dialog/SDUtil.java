/*
 * Static helpers for a folder on external storage. createDir builds a path under the storage root
 * and makes any missing directories. acacheFile and acachePath point to the Acache subfolder below
 * the base folder, and getAcache totals that subfolder's file sizes recursively and formats the
 * result through UnitUtil. The directory helpers first check that storage is mounted and return
 * null otherwise.
 */
package com.elrivo.taxi.driver.dialog;

import android.graphics.Bitmap;
import android.os.Environment;
import android.text.TextUtils;

import com.elrivo.taxi.driver.utils.UnitUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

/*****************************************************************
 Description: 文件夹具体操作工作类
 ******************************************************************/
public class SDUtil {
    /**
     * Base folder name, also used by createDir when no subpath is given; joined with _dirSubs it
     * forms the cache path.
     */
    private static String _dirName = "yiqiang";
    private static String _dirSubs = "/Acache";

    public static void clearAcache() {
        File dir = acacheFile();
        // A missing or unreadable directory yields a null list, which is treated like an empty
        // one.
        File[] flist = dir == null ? null : dir.listFiles();
        if (flist == null || flist.length <= 0) {
            return;
        }

        // Deletes each direct entry without descending into subdirectories.
        for (int j = 0; j < flist.length; j++) {
            flist[j].delete();
        }
    }

    public static String getAcache() {
        return UnitUtil.FileSize(getDirSize(acacheFile()));
    }

    /**
     * 获取目录文件大小
     */
    private static long getDirSize(File dir) {
        long size = 0;
        try {
            // A null dir, or a listing that returns null, throws inside the try, so that directory
            // contributes 0.
            File[] flist = dir.listFiles();

            for (int i = 0; i < flist.length; i++) {
                if (flist[i].isDirectory()) {
                    // Subdirectories recurse; for example, 10 and 20 byte files at the top plus a
                    // 5 byte file one level down total 35.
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

    /**
     * 取得文件大小
     */
    private static long getFileSize(File f) {
        long size = 0;
        try {
            if (f.exists()) {
                FileInputStream fis = new FileInputStream(f);
                // The size comes from the stream's available() count; a missing file leaves it at
                // 0.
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
        File dir = createDir(_dirName + _dirSubs);
        return dir == null ? null : dir.toString();
    }

    /******************************************************************
     * 1. 在SD卡上创建目录 *
     ******************************************************************/
    public static File createDir() {
        return createDir(null);
    }

    public static File createDir(String subs) {
        File dir = null;
        try {
            if (isExistSD()) {
                File sdcardDir = Environment.getExternalStorageDirectory();

                String name;
                // A null or empty subpath falls back to the base folder, so createDir() and
                // createDir("") both give <root>/yiqiang.
                if (TextUtils.isEmpty(subs)) {
                    name = _dirName;
                } else
                    name = subs;
                String path = sdcardDir.getPath() + "/" + name;
                dir = new File(path);
                if (!dir.exists()) {
                    // mkdirs also creates missing parent folders, so the nested Acache path is
                    // made in one call.
                    dir.mkdirs();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            dir = null;
        }

        return dir;
    }

    public static String bitmapPath() {
        File dir = createDir();
        return dir == null ? null : dir.toString();
    }

    public static File createFileOnSD(String fileName) {
        File file = null;
        try {
            // When storage is not mounted, createDir returns null and the File is built from the
            // name alone, relative to the working directory.
            file = new File(createDir(), fileName);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return file;
    }

    public static boolean isExistSD() {
        boolean bisExistSD = false;
        try {
            // Only the MEDIA_MOUNTED state counts as present; a read-only mount reports a
            // different state and gives false.
            bisExistSD = Environment.MEDIA_MOUNTED.equals(Environment
                    .getExternalStorageState());
        } catch (Exception e) {
            e.printStackTrace();
        }
        return bisExistSD;
    }

    /******************************************************************
     * 2. 将图片保存到sd存储卡
     ******************************************************************/
    public static String saveBitmap(int compressRate, String fileName,
                                    Bitmap bitmap) {
        String fullPath = null;
        if (isExistSD()) {
            // Writes to the fixed /sdcard/ path, not to the directory from createDir. For example,
            // fileName "a" gives /sdcard/a.jpg.
            File f = new File("/sdcard/" + fileName + ".jpg");
            // 声明一个输出流
            FileOutputStream fOs = null;
            try {
                fOs = new FileOutputStream(f);
                // compressRate is the JPEG quality passed to Bitmap.compress, from 0 to 100.
                bitmap.compress(Bitmap.CompressFormat.JPEG, compressRate, fOs);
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
            // A non-null return means storage was mounted; write errors are only logged.
            fullPath = f.getAbsolutePath();
        }
        return fullPath;
    }

}
