/*
 * Asks the user for runtime permissions through ActivityCompat, first checking each one with
 * ContextCompat so that granted permissions are not requested again. The answer arrives later in
 * the calling Activity's onRequestPermissionsResult, tagged with the request code passed here. The
 * Activity must match those codes to know which request was answered.
 */
package com.elrivo.taxi.driver.utils;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;

import java.util.ArrayList;
import java.util.List;

/**
 * 动态获取权限
 */
public class PermissionUtil {
    /**
     * Request codes that the Activity's result callback compares to tell requests apart.
     */
    public static class RequestCode {
        public static final int LOCATION = 1;
        public static final int PHOTO = 2;
    }

    //检查是否有权限
    public static boolean isAccessPermission(Context context,String permission){
        // Any state other than granted, including denied, counts as not accessible.
        if(ContextCompat.checkSelfPermission(context,permission) != PackageManager.PERMISSION_GRANTED){
            return false;
        }
        return true;
    }

    public static void requestPermission(Activity act, String permisson, int requestCode){
        // When the permission is already granted no request is made, so no result callback
        // follows; the caller should check isAccessPermission itself.
        if(!isAccessPermission(act,permisson)){
            String[] permisons = new String[]{permisson};
            ActivityCompat.requestPermissions(act,permisons,requestCode);
        }
    }

    //请求定位  权限
    public static void requestLocationPermission(Activity act){
        if(!isAccessPermission(act,Manifest.permission.ACCESS_COARSE_LOCATION)){
            String[] permisons = new String[]{Manifest.permission.ACCESS_COARSE_LOCATION};
            ActivityCompat.requestPermissions(act,permisons,RequestCode.LOCATION);
        }
    }

    //请求音量  权限
    public static void requestVoicePermission(Activity act){
        if(!isAccessPermission(act,Manifest.permission.MODIFY_AUDIO_SETTINGS)){
            String[] permisons = new String[]{Manifest.permission.MODIFY_AUDIO_SETTINGS};
            ActivityCompat.requestPermissions(act,permisons,RequestCode.LOCATION);
        }
    }

    //请求图片权限
    public static void requstPhotoPermission(Activity act){
        // One request for all three: a request made while another is pending is cancelled.
        List<String> permisons = new ArrayList<>();
        //写入权限
        if(!isAccessPermission(act,Manifest.permission.WRITE_EXTERNAL_STORAGE)){
            permisons.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        }
        //读
        if(!isAccessPermission(act,Manifest.permission.READ_EXTERNAL_STORAGE)){
            permisons.add(Manifest.permission.READ_EXTERNAL_STORAGE);
        }
        //拍照
        if(!isAccessPermission(act,Manifest.permission.CAMERA)){
            permisons.add(Manifest.permission.CAMERA);
        }
        // If all three are already granted the list is empty and nothing is asked. Otherwise only
        // the missing ones go into one dialog under the PHOTO code.
        if(!permisons.isEmpty()){
            ActivityCompat.requestPermissions(act,permisons.toArray(new String[0]),RequestCode.PHOTO);
        }
    }
}
