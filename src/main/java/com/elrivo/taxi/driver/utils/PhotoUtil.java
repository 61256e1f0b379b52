/*
 * Starts camera, gallery and crop activities for results and turns the returned image Uris into
 * file paths. getPath tries, in order, a file Uri, a document id mapped to external storage, and a
 * MediaStore DATA lookup. When none of these yields a readable file, it copies the content into a
 * new file. New files go to the app's external pictures directory, or to the internal cache when
 * that is unavailable.
 */
package com.elrivo.taxi.driver.utils;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.DocumentsContract;
import android.provider.MediaStore;

import com.elrivo.taxi.driver.root.RootApp;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.channels.FileChannel;

/**
 * 拍照、相册选图(请求码120)与裁剪(请求码121)
 */
public class PhotoUtil {
    /**
     * Request codes for startActivityForResult; the camera and the gallery both report with 120,
     * so the caller tells them apart by its own state.
     */
    public static final int REQUEST_PHOTO = 120;
    public static final int REQUEST_CROP = 121;

    public static boolean isKitKat() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT;
    }

    /**
     * 把图片 Uri 解析成文件路径；内容没有文件时复制出一份
     */
    @TargetApi(Build.VERSION_CODES.KITKAT)
    public static String getPath(Context context, Uri uri) {
        if ("file".equalsIgnoreCase(uri.getScheme())) {
            return uri.getPath();
        }
        Uri query = uri;
        String selection = null;
        String[] args = null;
        // Picker document ids take the form type:id. External-storage documents map straight to a
        // path under the storage root, and media documents are looked up in the images table by
        // _ID.
        if (isKitKat() && DocumentsContract.isDocumentUri(context, uri)) {
            String[] split = DocumentsContract.getDocumentId(uri).split(":");
            if ("com.android.externalstorage.documents".equals(uri.getAuthority()) && split.length > 1) {
                return Environment.getExternalStorageDirectory() + "/" + split[1];
            }
            if ("com.android.providers.media.documents".equals(uri.getAuthority()) && split.length > 1) {
                query = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
                selection = MediaStore.Images.Media._ID + "=?";
                args = new String[]{split[1]};
            }
        }
        Cursor cursor = null;
        try {
            // The DATA column's path is used only when it is non-null and readable; otherwise, and
            // after any query error, the code falls through to copying the content.
            cursor = context.getContentResolver().query(query, new String[]{MediaStore.Images.Media.DATA}, selection, args, null);
            if (cursor != null && cursor.moveToFirst() && cursor.getString(0) != null && new File(cursor.getString(0)).canRead()) {
                return cursor.getString(0);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        // Streams the Uri's content into a fresh image file and returns its path, or null if
        // opening, reading or writing fails.
        File copy = createImageFile();
        try (InputStream in = context.getContentResolver().openInputStream(uri);
             OutputStream out = new FileOutputStream(copy)) {
            byte[] buf = new byte[8192];
            // read returns -1 at end of stream, which ends the loop.
            for (int n; (n = in.read(buf)) > 0; ) {
                out.write(buf, 0, n);
            }
            return copy.getPath();
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * 裁剪图片，结果 Bitmap 在 extras 的 "data" 中返回
     */
    public static void startPhotoZoom(Activity activity, Uri uri) {
        // Asks for a square 1:1 crop scaled to 300×300 px; with return-data set the result comes
        // back as a Bitmap rather than a file, under REQUEST_CROP.
        Intent intent = new Intent("com.android.camera.action.CROP");
        intent.setDataAndType(uri, "image/*");
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        intent.putExtra("crop", "true");
        intent.putExtra("aspectX", 1);
        intent.putExtra("aspectY", 1);
        intent.putExtra("outputX", 300);
        intent.putExtra("outputY", 300);
        intent.putExtra("return-data", true);
        activity.startActivityForResult(intent, REQUEST_CROP);
    }

    public static File saveBitmap(Bitmap bitmap, String name) {
        // A name without a dot gets ".jpg", so "avatar" becomes avatar.jpg; a name with any dot is
        // used as given.
        File file = new File(imageDir(), name.contains(".") ? name : name + ".jpg");
        try (FileOutputStream out = new FileOutputStream(file)) {
            // On a write error the stack trace is printed and the File is still returned, possibly
            // empty or partial.
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        } catch (IOException e) {
            e.printStackTrace();
        }
        return file;
    }

    public static void getPhotoFromGallery(Activity activity) {
        Intent intent = new Intent(Intent.ACTION_PICK);
        intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
        activity.startActivityForResult(intent, REQUEST_PHOTO);
    }

    /**
     * 拍照存入以 name 命名的文件，返回其 Uri；没有外部存储时返回 null
     */
    public static Uri photoGraph(Activity activity, String name) {
        File dir = activity.getExternalFilesDir(Environment.DIRECTORY_PICTURES);
        // With no external storage the camera is not started at all.
        if (dir == null) {
            return null;
        }
        dir.mkdirs();
        Uri uri = Uri.fromFile(new File(dir, name.contains(".") ? name : name + ".jpg"));
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
        activity.startActivityForResult(intent, REQUEST_PHOTO);
        return uri;
    }

    /**
     * 新的图片文件(尚未创建)
     */
    public static File createImageFile() {
        // Combines wall-clock milliseconds and nanoTime so two calls in the same millisecond are
        // unlikely to clash; the file itself is created only when written.
        return new File(imageDir(), "IMG_" + System.currentTimeMillis() + "_" + System.nanoTime() + ".jpg");
    }

    public static void copyFileUsingFileChannels(File source, File dest) {
        try (FileChannel in = new FileInputStream(source).getChannel();
             FileChannel out = new FileOutputStream(dest).getChannel()) {
            // Copies in.size() bytes starting at position 0; errors are printed and swallowed,
            // leaving dest as far as it got.
            out.transferFrom(in, 0, in.size());
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Context comes from the application, so this works without an activity; the directory is
     * created if missing.
     */
    private static File imageDir() {
        Context context = RootApp.getContext();
        File dir = context.getExternalFilesDir(Environment.DIRECTORY_PICTURES);
        if (dir == null) {
            dir = context.getCacheDir();
        }
        dir.mkdirs();
        return dir;
    }
}
