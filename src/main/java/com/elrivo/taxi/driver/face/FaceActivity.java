/*
 * Takes a photo of the driver's face with the system camera app and reports the saved file's path.
 * onCreate builds a small layout with a retry button and opens the camera right away on first
 * start. takePhoto picks a fresh file and keeps its path in mPath, which survives recreation
 * through the saved state. onActivityResult posts a FaceSuccessEvent on EventBus and closes the
 * screen only when the camera returned OK and the file has content.
 */
package com.elrivo.taxi.driver.face;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elrivo.taxi.driver.event.FaceSuccessEvent;
import com.elrivo.taxi.driver.face.util.FileUtil;

import java.io.File;

import org.greenrobot.eventbus.EventBus;

/**
 * 拍摄司机人脸照片，成功后通过 FaceSuccessEvent 发出照片路径
 */
public class FaceActivity extends Activity {
    /**
     * Request code that ties the camera result back to takePhoto.
     */
    private static final int REQUEST_FACE = 130;
    private String mPath;

    public static void startActivity(Context context) {
        context.startActivity(new Intent(context, FaceActivity.class));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setGravity(Gravity.CENTER);
        TextView tip = new TextView(this);
        tip.setText("请正对手机，拍摄您的正脸照片");
        Button btn = new Button(this);
        btn.setText("拍照");
        btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                takePhoto();
            }
        });
        root.addView(tip);
        root.addView(btn);
        setContentView(root);
        // Only a fresh start opens the camera; after recreation the saved path is restored
        // instead, so a capture already under way is not started twice.
        if (savedInstanceState == null) {
            takePhoto();
        } else {
            mPath = savedInstanceState.getString("path");
        }
    }

    private void takePhoto() {
        // A millisecond time stamp in the name gives each attempt its own file.
        File file = new File(FileUtil.getDir(), "face_" + System.currentTimeMillis() + ".jpg");
        mPath = file.getPath();
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // EXTRA_OUTPUT makes the camera write the full-size image into this file instead of
        // returning a small thumbnail in the result intent.
        intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(file));
        startActivityForResult(intent, REQUEST_FACE);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString("path", mPath);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The length check rejects an OK result that left the file empty or missing; on cancel or
        // failure the screen stays open so the button can retry.
        if (requestCode == REQUEST_FACE && resultCode == RESULT_OK && mPath != null && new File(mPath).length() > 0) {
            EventBus.getDefault().post(new FaceSuccessEvent(mPath));
            finish();
        }
    }
}
