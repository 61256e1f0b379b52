/*
 * Runs the second registration step, where a driver uploads photos of documents and the car and
 * then completes registration. initData reads the car type, car id and driver id from the "mapkey"
 * extra and shows a tip that matches the car type. Tapping a document image stores its code in
 * mImageType and opens PhotoDialog. The camera or gallery result arrives in onActivityResult, is
 * compressed to a file whose path goes into path, and is then uploaded. onComplete uses the
 * request type to tell the responses apart: a successful upload decodes path into the image chosen
 * by mImageType, and a successful commit closes the screen.
 */
package com.elrivo.taxi.driver.act;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.elrivo.taxi.driver.R;
import com.elrivo.taxi.driver.dialog.PhotoDialog;
import com.elrivo.taxi.driver.root.ReParam;
import com.elrivo.taxi.driver.root.RootActivity;
import com.elrivo.taxi.driver.utils.ImageCompress;
import com.elrivo.taxi.driver.utils.PhotoUtil;
import com.elrivo.taxi.driver.utils.ToastUtil;
import com.elrivo.taxi.driver.utils.UnitUtil;

import java.io.File;
import java.util.Map;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

//快车,出租车,专车,旅游车注册2
@ContentView(R.layout.act_regist2)
public class Regist2Act extends RootActivity {

    /**
     * HTML text chosen from mCarType in initData, with the service name wrapped in a font tag.
     */
    private String mTip;
    /**
     * Values 1 to 4 select the tip text in initData.
     */
    private int mCarType;
    private String mCarId;
    private String mDriverId;

    /**
     * Code sent as img_type and used by setImg: 4 driver's license, 5 vehicle license, 6
     * qualification certificate, 7 insurance policy, 8 front-of-car photo. onClick sets it before
     * the photo dialog opens, and it is read again when the upload response arrives.
     */
    private int mImageType;
    /**
     * True after a gallery pick, in which case the result intent's data replaces uri. A camera
     * shot keeps the uri returned by photoGraph.
     */
    private boolean isFromGallery = true;
    /**
     * One parameter object shared by both requests. Each request clears it first so upload fields
     * do not carry into the commit.
     */
    private ReParam mReparam = new ReParam();

    /**
     * Request type codes passed to doRequest and handed back to onComplete so the two responses
     * can be told apart.
     */
    private final int doUploadPhoto = 100;
    private final int doCommit = 101;
    @ViewInject(R.id.ivDriverLicense)
    private ImageView mIvDriverLicense;
    @ViewInject(R.id.ivDrivingLicense)
    private ImageView mIvDrivingLicense;
    @ViewInject(R.id.ivQualificationCertificate)
    private ImageView mIvQualificationCertificate;
    @ViewInject(R.id.tvTypeTip)
    private TextView mTvTypeTip;
    @ViewInject(R.id.ivInsurancePolicy)
    private ImageView mIvInsurancePolicy;
    @ViewInject(R.id.ivPersoonCarPic)
    private ImageView mIvPersoonCarPic;
    @ViewInject(R.id.tvTitle)
    private TextView mTvTitle;


    @Override
    public void initData() {
        mTvTitle.setText(getResources().getString(R.string.register_2));
        // Expects a Map under "mapkey". getData reads car_type_id, car_id and driver_id from it.
        Map data = (Map)getIntent().getSerializableExtra("mapkey");

        mCarType = UnitUtil.toInt(getData(data, "car_type_id"));
        mCarId = getData(data, "car_id");
        mDriverId = getData(data, "driver_id");

        switch (mCarType) {
            case 1://快车
                mTip = "温馨提示:您现在正在注册速道平台<font color='#19b192'>快车服务</font>，请清晰拍摄并上传一下证件，以快速通过审核";
                break;
            case 2://出租车
                mTip = "温馨提示:您现在正在注册速道平台<font color='#19b192'>出租车服务</font>，请清晰拍摄并上传一下证件，以快速通过审核";
                break;
            case 3://专车
                mTip = "温馨提示:您现在正在注册速道平台<font color='#19b192'>专车服务</font>，请清晰拍摄并上传一下证件，以快速通过审核";
                break;
            case 4://旅游车
                mTip = "温馨提示:您现在正在注册速道平台<font color='#19b192'>旅游车服务</font>，请清晰拍摄并上传一下证件，以快速通过审核";
                break;
        }
        // fromHtml parses the font tag so the service name shows in the given color.
        mTvTypeTip.setText(Html.fromHtml(mTip));

    }

    /**
     * 请求成功回调
     * @param result :获取服务器返回的信息
     */
    @Override
    public void onComplete(String result ,int type) {
        switch (type) {
            case doUploadPhoto:
                ToastUtil.show(this,getStatecodeStr(result));
                if (isSuccess(result)) {
                    // The bitmap is decoded from the same compressed file that was uploaded, and
                    // only after the server reports success.
                    Bitmap bitmap = BitmapFactory.decodeFile(path);
                    setImg(bitmap);
                }
                break;
            case doCommit:
                ToastUtil.show(this,getStatecodeStr(result));
                // The toast shows the server status either way, but the screen closes only on
                // success.
                if (isSuccess(result)) {
                    finish();
                }
                break;
        }
    }

    /*
    * 请求失败回调
    * @param msg: 失败信息
    * */
    @Override
    public void onFailure(String msg) {
        ToastUtil.show(this,msg);
    }

    /**
     * 拍照或选照片回调的方法
     */
    private String path;
    /**
     * path holds the compressed file used for upload and display. uri holds the camera target, or
     * the gallery pick taken from the result intent.
     */
    private Uri uri;
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled picker or camera returns no result here and changes nothing.
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                case PhotoUtil.REQUEST_PHOTO://拍照或选照片返回
                    Uri mUri;
                    File file;
                    if (data != null) {
                        if (isFromGallery) {//选照片
                            this.uri = data.getData();
                        }
                    }
                    // When neither the camera nor the gallery supplied a uri, the toast reports a
                    // missing SD card and nothing is uploaded.
                    if (uri == null) {
                        ToastUtil.show(this,"您没有SD卡，无法拍照！");
                    }else {
                        // 在Android 4.4及以上系统中，需要对选取的相册内容的Uri进行解析
                        if (PhotoUtil.isKitKat()) {
                            // On KitKat and later, the picked uri is resolved to a file path by
                            // PhotoUtil.getPath and wrapped again as a file uri. Otherwise it is
                            // used directly.
                            String fromPath = PhotoUtil.getPath(this, uri);
                            mUri = Uri.fromFile(new File(fromPath));
                        } else {
                            mUri = uri;
                        }

                        // A null result shows the lower_picture message and skips the upload.
                        file = ImageCompress.scal(mUri);

                        if (file == null) {
                            Toast.makeText(this, getString(R.string.lower_picture), Toast.LENGTH_SHORT).show();
                        }else{
                            // Stored in the field because uploadPhoto and the later upload
                            // response both read path.
                            path = file.getPath();
                            if (!TextUtils.isEmpty(path)) {
                                uploadPhoto();
                            }
                        }
                    }
                    break;
            }
        }
    }

    /**
     * 把上传成功的照片显示到当前类型对应的image上
     * @param bitmap
     */
    private void setImg(Bitmap bitmap) {
        // Unknown codes leave every image unchanged.
        switch (mImageType) {
            case 4://驾驶证
                mIvDriverLicense.setImageBitmap(bitmap);
                break;
            case 5://行驶证
                mIvDrivingLicense.setImageBitmap(bitmap);
                break;
            case 6://资格证
                mIvQualificationCertificate.setImageBitmap(bitmap);
                break;
            case 7://保单
                mIvInsurancePolicy.setImageBitmap(bitmap);
                break;
            case 8://车头照
                mIvPersoonCarPic.setImageBitmap(bitmap);
                break;
        }
    }


    private PhotoDialog mPhotoDialog;
    /*
    * 拍照对话框
    * @param view
    */
    private void showPhotoDialog(View view) {
        // The dialog and its listeners are built once and reused. Each listener sets isFromGallery
        // before launching, so onActivityResult knows where to take uri from.
        if (mPhotoDialog == null) {
            mPhotoDialog = new PhotoDialog(this);
            mPhotoDialog.setOnItemListeners(new PhotoDialog.OnItemListeners() {
                /**
                 * 去拍照
                 */
                @Override
                public void tvCamera() {
                    isFromGallery = false;
                    // The returned uri is kept for onActivityResult, because camera results are
                    // read from it rather than from the intent.
                    uri = PhotoUtil.photoGraph(Regist2Act.this, UnitUtil.randName());
                }

                /**
                 * 从相册选择
                 */
                @Override
                public void tvPicture() {
                    isFromGallery = true;
                    PhotoUtil.getPhotoFromGallery(Regist2Act.this);
                }
            });
        }
        mPhotoDialog.showCameraDialog(view);
    }

    private void uploadPhoto() {
        // Cleared first so fields from an earlier request do not carry over.
        mReparam.clear();
        mReparam.put("driver_id", mDriverId);
        // The compressed file is sent as upfile, and img_type tells the server which document it
        // is.
        mReparam.put("upfile", new File(path));

        mReparam.put("car_id", mCarId);
        mReparam.put("img_type", mImageType);
        doRequest("https://api.example/user/system/upload_img", mReparam, doUploadPhoto);
    }

    private void doCommit() {
        mReparam.clear();
        mReparam.put("driver_id", mDriverId);
        mReparam.put("car_id", mCarId);
        // Sends only the driver and car ids. Nothing here checks which photos were uploaded.
        doRequest("https://api.example/common/register/finish", mReparam, doCommit);
    }


    /**
     * xUtils binds every listed id to this method. Each image first sets its code: tapping the
     * insurance policy sets 7, so the upload carries img_type 7 and setImg then fills
     * mIvInsurancePolicy.
     */
    @Event({R.id.rlLeft/*finish*/,R.id.btnCommitCheck/*完成*/,R.id.ivDriverLicense/*驾驶证*/,
            R.id.ivDrivingLicense/*行驶证*/,R.id.ivQualificationCertificate/*资格证*/,
            R.id.ivInsurancePolicy/*保单*/,R.id.ivPersoonCarPic/*车头照*/})
    private void onClick(View view) {
        switch (view.getId()) {
            case R.id.rlLeft:// 标题栏左侧退出
                finish();
                break;

            case R.id.btnCommitCheck:// 完成
                doCommit();
                break;

            case R.id.ivDriverLicense:// 驾驶证
                mImageType = 4;
                showPhotoDialog(view);
                break;

            case R.id.ivDrivingLicense:// 行驶证
                mImageType = 5;
                showPhotoDialog(view);
                break;

            case R.id.ivInsurancePolicy:// 保单
                mImageType = 7;
                showPhotoDialog(view);
                break;

            case R.id.ivPersoonCarPic:// 车头照
                mImageType = 8;
                showPhotoDialog(view);
                break;

            case R.id.ivQualificationCertificate:// 资格证
                mImageType = 6;
                showPhotoDialog(view);
                break;

            default:
                break;
        }
    }

}
