/*
 * Lays out the app's storage folders under a sudaodriver directory on external storage and maps a
 * file kind plus a CacheType to one of them. The static block first builds every path string, then
 * creates any missing folders returned by the four getters. The getters go through matchTpye,
 * which returns the fixed external path when storage is mounted. Otherwise it shows a toast and
 * falls back to an app-private directory.
 */
package com.elrivo.taxi.driver.utils;

import android.os.Environment;

import com.elrivo.taxi.driver.R;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public final class NetCache {
 
    /**
     * Selects the branch in matchTpye: a download folder, a cache folder or the single temp
     * folder.
     */
    public enum CacheType {
        DOWNLOAD, // 下载
        CACHE,  //缓存
        TEMP
    }
 
 
    /*方法入口，都使用CacheType.,.或者type为null*/
 
    //扫描所有缓存文件夹
    public static final String ALL = null;
 
    //图片
    public static final String PICTURE = "Pictures";
 
    //视频
    public static final String VIDEO = "Movies";
 
    //外部存储分区
    public static String DZ_EXTERNAL_ROOT_DIR;
    //下载存储的主目录
    public static String DZ_DOWN_LOAD_ROOT_DIR;
    //视频缓存下载目录
    public static String VIDEO_DOWN_LOAD_DIR;
    //图片缓存下载目录
    public static String PICTURE_DOWN_LOAD_DIR;
    //应用缓存目录
    public static String DZ_CACHE_ROOT_DIR;
    //缓存图片目录 这里不进行区分
    public static String PICTURE_CACHE_DIR;
    public static String VIDEO_CACHE_DIR;
    public static String DZ_TEMP_DIR;
 
 
    //初始化目录
    static {
        // Order matters: each path builds on the one before it, and all must be set before the
        // getters below run, because matchTpye returns these fields.
        DZ_EXTERNAL_ROOT_DIR = Environment.getExternalStorageDirectory()+"/sudaodriver/";
        DZ_DOWN_LOAD_ROOT_DIR = DZ_EXTERNAL_ROOT_DIR +"download/";
        VIDEO_DOWN_LOAD_DIR = DZ_DOWN_LOAD_ROOT_DIR+ "video/";
        PICTURE_DOWN_LOAD_DIR = DZ_DOWN_LOAD_ROOT_DIR+"picture/";
        DZ_CACHE_ROOT_DIR =DZ_EXTERNAL_ROOT_DIR+"cache/";
        PICTURE_CACHE_DIR = DZ_CACHE_ROOT_DIR+"picture/";
        VIDEO_CACHE_DIR = DZ_CACHE_ROOT_DIR+"video/";
        DZ_TEMP_DIR= DZ_EXTERNAL_ROOT_DIR+"temp/";
        // Only these four folders are created; mkdirs also creates missing parents, so the
        // download and cache roots appear with them, while the video cache folder is not created
        // here.
        List<File> paths = new ArrayList<File>();
        paths.add(getVideoFromDownLoad());
        paths.add(getPicFromDownLoad());
        paths.add(getPicFromCache());
        paths.add(getTempFile());
        //初始化目录，无sdcard卡权限，挂载私有内存
        //拒绝所有权限后，程序就不能创建该文件夹并且新建文件了，但是删除操作是不受限制的
        //因此，私有缓存目录不需要多一个分类目录
        for (File path : paths) {
            if (!path.exists())
                path.mkdirs();
        }
        paths.clear();
    }
 
 
    public static File getTempFile() {
        return new File(matchTpye(ALL,CacheType.TEMP));
    }
 
    public static File getPicFromCache() {
        return new File(matchTpye(PICTURE,CacheType.CACHE));
    }
 
    public static File getPicFromDownLoad() {
        return new File(matchTpye(PICTURE,CacheType.DOWNLOAD));
    }
 
    public static File getVideoFromDownLoad() {
        return new File(matchTpye(VIDEO,CacheType.DOWNLOAD));
    }
 
 
    /**
     * 根据类型匹配目录
     */
    public static String matchTpye(String fileType,CacheType type){
        String dir = "";
        //没有sdcard权限，挂在私有内存目录
        if (!avaiableMedia()) {
            ToastUtil.show(GlobalUtils.getContext(),GlobalUtils.getString(R.string.sd_unavaiable));
            // getExternalFilesDir is null when no external storage is there; the app's own files dir stands in.
            File privateDir = GlobalUtils.getContext().getExternalFilesDir(fileType);
            // The fallback ignores type: with PICTURE it names the Pictures subfolder of the app's
            // external files dir, and with null it names the dir itself. Unlike the external
            // paths, it has no trailing slash.
            dir = (privateDir != null ? privateDir : GlobalUtils.getContext().getFilesDir()).getAbsolutePath();
        } else {
            switch (type) {
                case DOWNLOAD:
                    // A String switch compares with equals, so these cases match the PICTURE and
                    // VIDEO values, and any other kind gets the type's root folder.
                    switch (fileType) {
                        case PICTURE:
                            dir = PICTURE_DOWN_LOAD_DIR;
                            break;
                        case VIDEO:
                            dir = VIDEO_DOWN_LOAD_DIR;
                            break;
                        default:
                            dir = DZ_DOWN_LOAD_ROOT_DIR;
                            break;
                    }
                    break;
                case CACHE:
                    switch (fileType) {
                        case PICTURE:
                            dir = PICTURE_CACHE_DIR;
                            break;
                        case VIDEO:
                            dir = VIDEO_CACHE_DIR;
                            break;
                        default:
                            dir = DZ_CACHE_ROOT_DIR;
                            break;
                    }
                    break;
                // TEMP has one folder whatever the kind, which is why getTempFile can pass ALL.
                case TEMP:dir = DZ_TEMP_DIR;
                    break;
                default:
                    dir = DZ_EXTERNAL_ROOT_DIR;
                    break;
            }
        }
        return dir;
    }
 
 
    /*在SD卡上创建文件*/
    public static File createFileOnSD(String fileName){
        // Only a File object is made here and nothing is written, so the file exists only once a
        // caller writes to it.
        File file = null;
        try {
            //注意必须有sdcard权限，才能创建文件成功
            file = new File(DZ_EXTERNAL_ROOT_DIR, fileName);
        } catch (Exception e){
            e.printStackTrace();
        }
        return file;
    }
 
    //是否具有sdcard
    public static boolean avaiableMedia(){
        // Mounted means readable and writable; other states, such as mounted read-only, count as
        // unavailable.
        if (Environment.getExternalStorageState().equals(
              Environment.MEDIA_MOUNTED)) {
            return true;
        }
        return false;
    }
}
