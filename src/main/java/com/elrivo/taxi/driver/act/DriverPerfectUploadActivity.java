/*
 * Collects a driver's registration documents and checks the driver's face against their ID card
 * before registration is finished. Tapping an image slot stores a type code in mImageType and
 * opens a camera or gallery picker; onActivityResult compresses the picture and uploads it, but an
 * ID-card picture first passes face detection and, once uploaded, goes to OCR to fill name and id.
 * The face slot opens FaceActivity, whose FaceSuccessEvent leads through detection, person lookup
 * or creation and face verification, which sets isMatch. Submitting needs isMatch, name and id,
 * then posts identity verification and, on success, the finish call. The async steps share state
 * through fields such as mImageType, path and personPath, so mImageType must be set before each
 * picker or face capture starts.
 */
package com.elrivo.taxi.driver.act;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.provider.Settings;
import android.text.Html;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.elrivo.taxi.driver.R;
import com.elrivo.taxi.driver.bean.UploadPicBean;
import com.elrivo.taxi.driver.dialog.PhotoDialog;
import com.elrivo.taxi.driver.entity.OrcEntity;
import com.elrivo.taxi.driver.entity.OrcResultBean;
import com.elrivo.taxi.driver.event.FaceSuccessEvent;
import com.elrivo.taxi.driver.face.FaceActivity;
import com.elrivo.taxi.driver.face.QcloudFrSDKUtils;
import com.elrivo.taxi.driver.face.util.FileUtil;
import com.elrivo.taxi.driver.root.ReParam;
import com.elrivo.taxi.driver.root.RootActivity;
import com.elrivo.taxi.driver.root.RootApp;
import com.elrivo.taxi.driver.utils.ImageCompress;
import com.elrivo.taxi.driver.utils.NetWorkUtil;
import com.elrivo.taxi.driver.utils.PhotoUtil;
import com.elrivo.taxi.driver.utils.ToastUtil;
import com.elrivo.taxi.driver.utils.UnitUtil;
import com.google.gson.Gson;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

/**
 * The layout comes from the xUtils ContentView annotation, the fields marked ViewInject are filled
 * from it, and the Event annotation binds onClick to the listed view ids.
 */
@ContentView(R.layout.activity_perfect_upload)
public class DriverPerfectUploadActivity extends RootActivity {

    public static String TAG = "DriverPerfectInfoActivity";
    @ViewInject(R.id.tvTitle)
    private TextView mTvTitle;
    @ViewInject(R.id.tvTypeTip)
    private TextView mTvTypeTip;

    /**
     * Real name read by ID-card OCR; it stays null until OCR succeeds and is reset to null when
     * OCR fails, and doAuth refuses to submit while it is null.
     */
    private String name;
    private String id;
    /**
     * Output uri chosen for the camera before launch; after a gallery pick, onActivityResult
     * replaces it with the returned uri.
     */
    private Uri uri;
    /**
     * Picture source of the last pick: it decides whether onActivityResult reads the uri from the
     * result intent, and whether a failed face detection offers a retake dialog.
     */
    private boolean isFromGallery = true;
    private String mTip;

    /**
     * Car type, car id and driver key passed in by startActivity; only mDriverId and mCarType are
     * read in this class.
     */
    private int mCarType;
    private String mCarId;
    private String mDriverId;
    /**
     * Reused for each photo upload and cleared at the start of uploadPhoto, so parameters from the
     * previous upload are not sent again.
     */
    private ReParam mReparam = new ReParam();

    @ViewInject(R.id.ivQualificationCertificate)
    private ImageView mIvQualificationCertificate;//身份证照片
    @ViewInject(R.id.ivDriverLicense)
    private ImageView mIvDriverLicense;//驾驶证照片
    @ViewInject(R.id.ivDrivingLicense)
    private ImageView mIvDrivingLicense;//行驶证照片
    @ViewInject(R.id.ivInsurancePolicy)
    private ImageView mIvInsurancePolicy;//保险单照片
    @ViewInject(R.id.ivPersoonCarPic)
    private ImageView mIvPersoonCarPic;

    /**
     * File path of the last compressed picture; uploadPhoto sends it, and setImg decodes it again
     * after a successful upload or OCR.
     */
    private String path;
    private PhotoDialog mPhotoDialog;
    /**
     * Image type sent as img_type and used to choose a slot: 3, 4, 5, 7 and 8 map to image views
     * in setImg, and 10 marks a face capture that DetectIfFaceTask sends to verification.
     */
    private int mImageType;

    /**
     * Tags passed with each doRequest call; onComplete switches on the same values to tell upload,
     * commit and auth responses apart.
     */
    private final int doUploadPhoto = 100;
    private final int doCommit = 101;
    private final int doAuth = 102;
    /**
     * Limits the extra type-7 upload in onComplete to the first non-ID-card upload response.
     */
    private boolean isFirst = true;

    /**
     * Extra keys written here must match the ones initData reads; carType selects the tip text
     * shown on the page.
     */
    public static void startActivity(Context from, int carType, String carId, String driverKey) {
        Intent it = new Intent(from, DriverPerfectUploadActivity.class);
        it.putExtra("car_type_id", carType);
        it.putExtra("car_id", carId);
        it.putExtra("driver_id", driverKey);
        from.startActivity(it);
    }

    @Override
    public void initData() {
        // Registered here and unregistered in onDestroy, so that FaceSuccessEvent from
        // FaceActivity reaches faceSuccessEvent.
        EventBus.getDefault().register(this);
        mTvTitle.setText("完善信息");
        mCarType = getIntent().getIntExtra("car_type_id", 0);
        mCarId = getIntent().getStringExtra("car_id");
        mDriverId = getIntent().getStringExtra("driver_id");
        // Only car types 1, 2 and 3 set mTip; each variant highlights a different service name in
        // a colored font span, which Html.fromHtml renders.
        switch (mCarType) {
            case 1:
                mTip = "温馨提示:您现在正在注册邀车平台<font color='#19b192'>快车服务</font>，请清晰拍摄并上传一下证件，以快速通过审核";
                break;
            case 2:
                mTip = "温馨提示:您现在正在注册邀车平台<font color='#19b192'>专车服务</font>，请清晰拍摄并上传一下证件，以快速通过审核";
                break;
            case 3:
                mTip = "温馨提示:您现在正在注册邀车平台<font color='#19b192'>拼车服务</font>，请清晰拍摄并上传一下证件，以快速通过审核";
                break;
        }
        mTvTypeTip.setText(Html.fromHtml(mTip));
    }

    /**
     * Runs on the main thread after FaceActivity reports a capture; isCamera is true, so a
     * detection with no face offers a retake. mImageType is still 10 from the face-slot click, so
     * the task takes the verification branch.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void faceSuccessEvent(FaceSuccessEvent faceSuccessEvent) {
        if (!NetWorkUtil.checkNet(this)) {
            showNetworkSettingDialog();
            return;
        }
        new DetectIfFaceTask(faceSuccessEvent.path, true).executeOnExecutor(((RootApp) getApplication()).getExecutor());
    }

    /**
     * Unregistering stops events from reaching the destroyed activity; the face package's
     * FileUtil.deleteDir is also called on each face verification result.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
        FileUtil.deleteDir();
    }

    /**
     * Handles server replies by tag. For uploads, type 3 continues to OCR, while other types show
     * the server message and the image; an auth success chains into doCommit, and a commit success
     * closes the page.
     */
    @Override
    public void onComplete(String result, int type) {
        switch (type) {
            case doUploadPhoto:
                if (mImageType == 3) {
                    // For the ID card the reply is parsed as UploadPicBean and a nonzero code only
                    // shows its msg, so OCR runs only after a successful upload.
                    UploadPicBean uploadPicBean = new Gson().fromJson(result,UploadPicBean.class);
                    if (uploadPicBean.code == 0) {
                        // A local that shadows the personPath field; it prefixes the returned
                        // img_url with a scheme so the OCR service receives a full URL, and the
                        // field is left unchanged.
                        String personPath = "http:" + uploadPicBean.getData().getImg_url();
                        doOcrRequest(personPath);
                    } else{
                        ToastUtil.show(this, uploadPicBean.msg);
                    }
                } else {
                    // The toast appears whatever the result; the slot image is set only when
                    // isSuccess holds, decoded from the same path that was uploaded.
                    ToastUtil.show(this, getStatecodeStr(result));
                    if (isSuccess(result)) {
                        Bitmap bitmap = BitmapFactory.decodeFile(path);
                        setImg(bitmap);
                    }
                    // The first non-ID-card response, success or not, sends the same file once
                    // more as type 7; that reply then fills the insurance slot on success, and
                    // mImageType stays 7 afterwards.
                    if (isFirst) {
                        isFirst = false;
                        mImageType = 7;
                        uploadPhoto();
                    }
                }
                break;
            case doCommit:
                ToastUtil.show(this, getStatecodeStr(result));
                if (isSuccess(result)) {
                    finish();
                }
                break;
            // Identity verification must succeed before the finish request is sent; on failure
            // only the server message is shown and registration is not finished.
            case doAuth:
                closeDialog();
                if (isSuccess(result)) {
                    doCommit();
                } else {
                    ToastUtil.show(this, getStatecodeStr(result));
                }
                break;
        }
    }

    /**
     * Request failures only log and toast the message; no field is reset, so the user can retry
     * the same action.
     */
    @Override
    public void onFailure(String result) {
        Log.i("http", result);
        ToastUtil.show(this, result);
    }

    /**
     * Turns a picked or captured picture into a compressed file, then either starts face detection
     * for the ID card or uploads it directly.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case PhotoUtil.REQUEST_PHOTO: {
                    // A gallery result carries its uri in data; a camera result keeps the uri
                    // prepared by tvCamera, so data is ignored when isFromGallery is false.
                    if (data != null && isFromGallery) {
                        uri = data.getData();
                    }
                    // A null uri means neither source produced a picture, and nothing is stored or
                    // sent.
                    if (uri == null) {
                        ToastUtil.show(this, "您没有SD卡，无法拍照！");
                        return;
                    }
                    Uri imgUri = uri;
                    // On KitKat and later the uri is converted to a file path through
                    // PhotoUtil.getPath and wrapped as a file uri before compression.
                    if (PhotoUtil.isKitKat()) {
                        String img_path = PhotoUtil.getPath(this, uri);
                        imgUri = Uri.fromFile(new File(img_path));
                    }
                    //压缩成小图
                    File smalImg = ImageCompress.scal(imgUri);
                    // ImageCompress.scal returns null when it cannot make the smaller image; the
                    // user sees a toast and path keeps its previous value.
                    if (smalImg == null) {
                        Toast.makeText(this, getString(R.string.lower_picture), Toast.LENGTH_SHORT).show();
                        return;
                    }
                    path = smalImg.getPath();
                    // ID-card pictures must show exactly one face before upload; DetectIfFaceTask
                    // uploads the picture itself on success, so the method returns here.
                    if (mImageType == 3) {
                        if (!NetWorkUtil.checkNet(this)) {
                            showNetworkSettingDialog();
                            return;
                        }
                        new DetectIfFaceTask(path, !isFromGallery).executeOnExecutor(((RootApp) getApplication()).getExecutor());
                        return;
                    }
                    if (mImageType == 7) {
                    }
                    // Only a non-empty path is uploaded; all other image types go straight to the
                    // server.
                    if (!TextUtils.isEmpty(path)) {
                        uploadPhoto();
                    }
                    break;
                }
            }
        }
    }


    /**
     * Chooses the image view from mImageType; any other code, such as 10, leaves every slot
     * unchanged.
     */
    private void setImg(Bitmap bitmap) {
        switch (mImageType) {
            case 4:
                mIvDriverLicense.setImageBitmap(bitmap);
                break;
            case 5:
                mIvDrivingLicense.setImageBitmap(bitmap);
                break;
            case 7:
                mIvInsurancePolicy.setImageBitmap(bitmap);
                break;
            case 8:
                mIvPersoonCarPic.setImageBitmap(bitmap);
                break;
            case 3:
                mIvQualificationCertificate.setImageBitmap(bitmap);
                break;
        }
    }

    /**
     * 显示拍照界面
     */
    private void showPhotoDialog(View v) {
        // The dialog and its listeners are made once and reused; each call only shows it anchored
        // at the tapped view.
        if (mPhotoDialog == null) {
            mPhotoDialog = new PhotoDialog(this);
            mPhotoDialog.setOnItemListeners(new PhotoDialog.OnItemListeners() {
                @Override
                public void tvCamera() {
                    // Marks the pick as a camera capture and keeps the output uri that
                    // onActivityResult reads, since the camera result may carry no data.
                    isFromGallery = false;
                    uri = PhotoUtil.photoGraph(DriverPerfectUploadActivity.this, UnitUtil.randName());
                }

                @Override
                public void tvPicture() {
                    // Marks the pick as a gallery selection, so onActivityResult takes the uri
                    // from the result intent.
                    isFromGallery = true;
                    PhotoUtil.getPhotoFromGallery(DriverPerfectUploadActivity.this);
                }
            });
        }
        mPhotoDialog.showCameraDialog(v);
    }

    /**
     * Posts the current path file with the driver id and mImageType; the reply comes back to
     * onComplete under doUploadPhoto.
     */
    private void uploadPhoto() {
        mReparam.clear();
        mReparam.put("driver_id", mDriverId);
        mReparam.put("upfile", new File(path));
        mReparam.put("img_type", mImageType);
        doRequest("https://api.example/user/system/upload_img", mReparam, doUploadPhoto);
    }

    /**
     * Sends no parameters; it is only reached from a successful doAuth reply.
     */
    private void doCommit() {
        doRequest("https://api.example/common/register/finish", doCommit);
    }


    /**
     * Each slot click sets mImageType before the picker opens, since the later async callbacks
     * read it to decide where the result goes.
     */
    @Event({R.id.ivDriverLicense, R.id.ivDrivingLicense, R.id.ivInsurancePolicy,
            R.id.ivPersoonCarPic, R.id.ivQualificationCertificate, R.id.btnCommitCheck,
            R.id.ivFace, R.id.rlLeft})
    private void onClick(View view) {
        switch (view.getId()) {
            case R.id.ivQualificationCertificate:
                // Once the face has matched, the ID card cannot be replaced, which keeps the
                // verified ID photo and the OCR name and id together.
                if (isMatch){
                    ToastUtil.showToast(DriverPerfectUploadActivity.this,"已经认证成功了");
                    return;
                }
                mImageType = 3;
                showPhotoDialog(view);
                break;
            case R.id.ivDriverLicense:
                mImageType = 4;
                showPhotoDialog(view);
                break;
            case R.id.ivDrivingLicense:
                mImageType = 5;
                showPhotoDialog(view);
                break;
            case R.id.ivInsurancePolicy:
                mImageType = 7;
                showPhotoDialog(view);
                break;
            case R.id.ivPersoonCarPic:
                mImageType = 8;
                showPhotoDialog(view);
                break;
            case R.id.btnCommitCheck:
                doAuth();
                break;
            case R.id.ivFace:
                // personPath is set only after an ID picture passes face detection and is cleared
                // when OCR fails, so face capture needs a usable ID photo first.
                if (personPath == null){
                    ToastUtil.showToast(this,"请先上传身份证");
                    return;
                }
                if(isMatch){
                    ToastUtil.showToast(DriverPerfectUploadActivity.this,"已经认证成功了");
                }else {
                    // Code 10 sends the later detection result into the face-verification branch
                    // instead of the ID-card upload.
                    mImageType = 10;
                    FaceActivity.startActivity(this);
                }
                break;
            case R.id.rlLeft:
                finish();
                break;
        }
    }

    /**
     * Submits the OCR name and id for verification only after the face has matched and both values
     * exist; a reply under doAuth then leads to doCommit.
     */
    private void doAuth() {
        if(!isMatch){
            ToastUtil.showToast(DriverPerfectUploadActivity.this,"人脸识别不成功，请重试!");
            return;
        }
        if (name == null || id == null) {
            ToastUtil.showToast(DriverPerfectUploadActivity.this, "身份证信息获取错误，请重新进行人脸识别!");
            return;
        }
        ReParam rp = new ReParam();
        rp.put("realname", name);
        rp.put("id_card", id);
        doRequest("https://api.example/driver/user/account/driver_verify", rp, doAuth, "数据提交中..", true);
    }

    /**
     * Path of the face capture being verified; CompFaceVerifyTask reads it when compared against a
     * person id.
     */
    private String facePath;
    /**
     * Set true only by a verification with confidence above 51 and false on a low score; onClick
     * and doAuth check it.
     */
    private boolean isMatch = false;
    @ViewInject(R.id.tv_face)
    private TextView tvFace;
    @ViewInject(R.id.ivFace)
    private ImageView ivFace;

    /**
     * Records in the application-wide path map which person id belongs to an ID-card image, so
     * checkIfExist can reuse it in later face checks without creating the person again.
     */
    private void saveKnownPersonIds(String imagePath, String personId) {
        RootApp app = ((RootApp) getApplication());
        if (app.getmPathToPersonId().containsKey(imagePath)) {
            app.getmPathToPersonId().remove(imagePath);
        }
        app.getmPathToPersonId().put(imagePath, personId);
    }

    /**
     * Runs face detection on a picture off the main thread and, if exactly one face is found,
     * continues the flow chosen by mImageType.
     */
    class DetectIfFaceTask extends AsyncTask<Void, Void, Boolean> {
        private JSONObject mResponse;

        private boolean mIsCamera = false;
        private String mImagePath = "";

        public DetectIfFaceTask(String path, boolean isCamera) {
            mImagePath = path;
            mIsCamera = isCamera;
        }

        @Override
        protected void onPostExecute(Boolean aBoolean) {
            super.onPostExecute(aBoolean);
            closeDialog();
            // mResponse stays null when the SDK call threw, which is reported as a detection
            // error.
            if (mResponse == null) {
                showTextDialog("检测不到人脸", "发起人脸检测出错", "好");
            } else {
                try {
                    if (mResponse.getInt("errorcode") == 0) {
                        JSONArray faceJsonArray = mResponse.getJSONArray("face");
                        // Exactly one face continues; more than one, or zero, leads to a retry
                        // dialog.
                        if (faceJsonArray != null && faceJsonArray.length() == 1) {
                            switch (mImageType) {
                                case 3:
                                    // mImagePath now holds the size-reduced path made in
                                    // doInBackground, so personPath points at that file.
                                    personPath = mImagePath;
                                    uploadPhoto();
                                    break;
                                case 10:
                                    facePath = mImagePath;
                                    // An ID-card path that already has a person id goes straight
                                    // to verification; the break inside the if stops a second task
                                    // from starting.
                                    String personId = checkIfExist(personPath);
                                    if (personId != null && !personId.equals("")) {
                                        new CompFaceVerifyTask(personId).executeOnExecutor(((RootApp) getApplication()).getExecutor());
                                        break;
                                    }
                                    // Falls back to a person id stored under the face path;
                                    // checkIfExist returns an empty string when neither path is
                                    // known.
                                    personId = checkIfExist(facePath);
                                    if (personId != null && !personId.equals("")) {
                                        new CompFaceVerifyTask(personId).executeOnExecutor(((RootApp) getApplication()).getExecutor());
                                        break;
                                    }
                                    // No stored id, so a person is created from the ID-card image
                                    // and verified against the face afterwards.
                                    new NewPersonTask().executeOnExecutor(((RootApp) getApplication()).getExecutor());
                                    break;
                            }
                            Log.i("人脸分析", "结果->" + personPath);
                        } else if (faceJsonArray != null && faceJsonArray.length() > 1) {
                            showTextDialog("检测到多张脸", "请重试", "好");
                        } else {
                            // Camera sources get a retake dialog that reopens capture according to
                            // mImageType; gallery picks get a plain message.
                            if (mIsCamera) {
                                showReCameraDialog();
                            } else {
                                showTextDialog("检测不到人脸", "请重试", "好");
                            }
                        }
                    } else {
                        if (mIsCamera) {
                            showReCameraDialog();
                        } else {
                            showTextDialog("检测不到人脸", "请重试", "好");
                        }
                    }
                } catch (JSONException e) {
                    showTextDialog("检测不到人脸", "发起人脸检测出错", "好");
                }
            }
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            createDialog("检测照片中..");
        }

        @Override
        protected void onCancelled(Boolean aBoolean) {
            closeDialog();
        }

        @Override
        protected Boolean doInBackground(Void... params) {
            // Replaces the path with a size-reduced file before detection; IOException and
            // JSONException are only printed, which leaves mResponse null.
            mImagePath = com.elrivo.taxi.driver.utils.FileUtil.getSmallerSizePath(mImagePath);
            try {
                mResponse = QcloudFrSDKUtils.getInstance().getSDK().DetectFace(mImagePath);
            } catch (IOException e) {
                e.printStackTrace();
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return null;
        }
    }

    /**
     * Creates a person for the ID-card image in the group userGroup, then starts face verification
     * with the resulting person id and records it under personPath.
     */
    class NewPersonTask extends AsyncTask<Void, Void, Boolean> {
        private JSONObject mResponse;
        private String mPersonId;

        @Override
        protected Boolean doInBackground(Void... params) {
            String mImagePath = com.elrivo.taxi.driver.utils.FileUtil.getSmallerSizePath(personPath);
            try {
                // The person id is the decimal hash of personPath, which can be negative, so the
                // same ID-card path always yields the same id.
                String personId = String.valueOf(personPath.hashCode());
                List<String> group = new ArrayList<>();
                group.add("userGroup");
                mResponse = QcloudFrSDKUtils.getInstance().getSDK().NewPerson(mImagePath, personId, group);
            } catch (IOException e) {
                e.printStackTrace();
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPreExecute() {
            createDialog("人脸识别中...");
        }

        @Override
        protected void onCancelled(Boolean aBoolean) {
            closeDialog();
        }

        @Override
        protected void onPostExecute(Boolean aBoolean) {
            //人脸检测 并且将相关联的信息保存起来
            closeDialog();
            if (mResponse == null) {
                showTextDialog("提示", "创建个体时出错，请重试", "好");
            } else {
                try {
                    int errorcode = mResponse.getInt("errorcode");
                    if (errorcode == 0) {
                        mPersonId = mResponse.getString("person_id");
                        Log.i("time", "返回的的pId：" + mPersonId);
                        // The verification task starts before the mapping is saved; both run on
                        // the main thread here.
                        new CompFaceVerifyTask(mPersonId).executeOnExecutor(((RootApp) getApplication()).getExecutor());
                        saveKnownPersonIds(personPath, mPersonId);
                    } else if (errorcode == -1302 || mResponse.getString("errormsg").equals("ERROR_PERSON_EXISTED")) {
                        mPersonId = String.valueOf(personPath.hashCode());
                        new CompFaceVerifyTask(mPersonId).executeOnExecutor(((RootApp) getApplication()).getExecutor());
                        saveKnownPersonIds(personPath, mPersonId);
                    } else {
                        showTextDialog("检测不到人脸", "请重试", "好");
                    }
                } catch (JSONException e) {
                    showTextDialog("提示", "Json解析出错，请重试", "好");
                }
            }
        }
    }

    /**
     * Compares the face capture at facePath with the given person id and sets isMatch from the
     * returned confidence.
     */
    class CompFaceVerifyTask extends AsyncTask<Void, Void, Boolean> {
        private JSONObject mResponse;
        private String personId = "";

        public CompFaceVerifyTask(String personId) {
            this.personId = personId;
        }

        @Override
        protected void onPostExecute(Boolean aBoolean) {
            super.onPostExecute(aBoolean);

            // The face package's FileUtil.deleteDir runs on every verification result, whether it
            // matched or not.
            FileUtil.deleteDir();
            closeDialog();
            if (mResponse == null) {
                showTextDialog("提示", "人脸对比时出错，请重试", "好");
            } else {
                try {
                    Log.i("人脸识别", "结果->" + mResponse.toString());
                    int errorcode = mResponse.getInt("errorcode");
                    if (errorcode == 0) {
                        double confidence = mResponse.getDouble("confidence");
                        // The confidence must be strictly above 51: 51.0 fails and opens the retry
                        // dialog, while 51.5 sets isMatch and marks the face slot as verified.
                        if (confidence > 51) {
                            isMatch = true;
                            ToastUtil.showToast(DriverPerfectUploadActivity.this, "恭喜您，人脸识别核对成功!");
                            ivFace.setImageResource(R.mipmap.face_success);
                            tvFace.setText("认证成功");
                        } else {
                            isMatch = false;
                            showFaceFailDialog();
                        }
                    } else {
                        showTextDialog("检测不到人脸", "请重试", "好");
                    }
                } catch (JSONException e) {
                    showTextDialog("提示", "Json解析出错，请重试", "好");

                }
            }
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            createDialog("人脸识别中...");
        }

        @Override
        protected void onCancelled(Boolean aBoolean) {
            closeDialog();
        }

        @Override
        protected Boolean doInBackground(Void... params) {
            // The face capture is reduced first; if FaceVerify throws, mResponse stays null and
            // onPostExecute shows the comparison error.
            String mImagePath = com.elrivo.taxi.driver.utils.FileUtil.getSmallerSizePath(facePath);
            try {
                mResponse = QcloudFrSDKUtils.getInstance().getSDK().FaceVerify(mImagePath, personId);
            } catch (IOException e) {
                e.printStackTrace();
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return null;
        }
    }

    /**
     * Returns the person id stored for a path or an empty string, never null for an unknown path;
     * callers check both cases.
     */
    private String checkIfExist(String imagePath) {
        RootApp app = ((RootApp) getApplication());
        if (app.getmPathToPersonId().containsKey(imagePath)) {
            return app.getmPathToPersonId().get(imagePath);
        }
        return "";
    }

    /**
     * Shows a message with one dismiss button and starts no other action.
     */
    protected void showTextDialog(final String title, final String content, final String btnText) {
        AlertDialog.Builder b = new AlertDialog.Builder(this);
        b.setMessage(content);
        b.setTitle(title);
        b.setPositiveButton(btnText, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        b.create().show();
    }

    /**
     * Offered after a failed camera detection: one button only dismisses, the other retries
     * through the capture path that mImageType selects.
     */
    protected void showReCameraDialog() {
        AlertDialog.Builder b = new AlertDialog.Builder(this);
        b.setMessage("光线太暗" + "\n" + "重新试试");
        b.setTitle("检测不到人脸");
        b.setPositiveButton("取消", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        b.setNegativeButton("重试", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                // Only 3 and 10 reach this dialog from DetectIfFaceTask, since the picture for
                // other types goes straight to upload.
                switch (mImageType) {
                    case 3:
                        showPhotoDialog(mIvQualificationCertificate);
                        break;
                    case 10:
                        FaceActivity.startActivity(DriverPerfectUploadActivity.this);
                        break;
                }
            }
        });
        b.create().show();

    }

    /**
     * Offered after OCR fails; retry reopens the picker for the ID slot, and mImageType is still 3
     * from that upload.
     */
    protected void showOrcFailDialog() {
        AlertDialog.Builder b = new AlertDialog.Builder(this);
        b.setMessage("无法获取身份证信息" + "\n" + "重新试试");
        b.setTitle("请检查您的身份证照");
        b.setPositiveButton("取消", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        b.setNegativeButton("重试", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                showPhotoDialog(mIvQualificationCertificate);
            }
        });
        b.create().show();

    }

    /**
     * Shown when confidence is too low; retry starts FaceActivity again with mImageType still 10.
     */
    protected void showFaceFailDialog() {
        AlertDialog.Builder b = new AlertDialog.Builder(this);
        b.setMessage("人脸识别核对失败,请重试");
        b.setTitle("匹配度太低");
        b.setPositiveButton("取消", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        b.setNegativeButton("重试", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                FaceActivity.startActivity(DriverPerfectUploadActivity.this);
            }
        });
        b.create().show();
    }

    /**
     * Opens the wireless settings screen when chosen; the face step must be started again
     * afterwards.
     */
    protected void showNetworkSettingDialog() {
        AlertDialog.Builder b = new AlertDialog.Builder(this);
        b.setMessage("网络连接出现问题，请检查您的网络设定后再重试");
        b.setTitle("网络不可用");
        b.setPositiveButton("设定", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                startActivity(new Intent(Settings.ACTION_WIRELESS_SETTINGS));
            }
        });
        b.setNegativeButton("好", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        b.create().show();
    }


    /**
     * Path of the ID-card image that passed face detection; it is used to create or find the
     * person and cleared when OCR fails.
     */
    private String personPath;

    //识别身份证信息
    private void doOcrRequest(String path) {
        // Sends the uploaded ID image URL to the OCR endpoint with a signed Authorization header,
        // then stores name and id from the first result entry.
        createDialog("身份证信息读取中..");
        RequestParams mParams = new RequestParams("https://service.image.myqcloud.com/ocr/idcard");
        mParams.addHeader("Authorization", QcloudFrSDKUtils.getInstance().getSign());
        mParams.addHeader("Content-Type", "application/json");

        OrcEntity entity = new OrcEntity("YOUR_APP_ID", "YOUR_BUCKET", "0", path);

        // The body is serialized with fastjson while the reply is parsed with Gson, so field names
        // in OrcEntity and OrcResultBean must match the service JSON for each library.
        String jsonStr = JSON.toJSONString(entity);

        mParams.setAsJsonContent(true);
        mParams.setBodyContent(jsonStr);

        x.http().post(mParams, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                closeDialog();
                Log.i("身份证识别结果", "" + result);
                OrcResultBean orcResultBean = new Gson().fromJson(result, OrcResultBean.class);
                // An empty result list returns after closing the dialog, leaving name, id and
                // personPath unchanged.
                if (orcResultBean.getResult_list().isEmpty()) return;
                if (orcResultBean.getResult_list().get(0).getCode() == 0) {
                    ToastUtil.showToast(DriverPerfectUploadActivity.this, "身份证信息获取成功");
                    name = orcResultBean.getResult_list().get(0).getData().getName();
                    id = orcResultBean.getResult_list().get(0).getData().getId();
                    // The qualified field name is needed because the parameter path shadows the
                    // field; the parameter is the URL and the field is the local file shown in the
                    // ID slot.
                    Bitmap bitmap = BitmapFactory.decodeFile(DriverPerfectUploadActivity.this.path);
                    setImg(bitmap);
                } else {
                    // Clearing name, id and personPath and restoring the placeholder forces a new
                    // ID photo before face capture or submit.
                    name = null;
                    id = null;
                    showOrcFailDialog();
                    personPath = null;
                    mIvQualificationCertificate.setImageResource(R.mipmap.identification_card);
                }
            }

            @Override
            public void onError(Throwable cause, boolean isOnCallback) {
                // Network errors reset the same state as a failed OCR code, so both cases lead to
                // the same retry dialog.
                closeDialog();
                name = null;
                id = null;
                showOrcFailDialog();
                personPath = null;
                mIvQualificationCertificate.setImageResource(R.mipmap.identification_card);
            }

            // Cancellation and finish need no handling, since onSuccess and onError already close
            // the loading dialog.
            @Override
            public void onCancelled(Callback.CancelledException e) {

            }

            @Override
            public void onFinished() {

            }
        });

    }
}
