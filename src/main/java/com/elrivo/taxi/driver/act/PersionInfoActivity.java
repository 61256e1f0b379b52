/*
 * Shows and edits the driver's profile. On each resume it requests the account details and fills
 * the name, phone, car number, sex, avatar and verification state from the response. A sex change
 * goes through a dialog that stores the choice in mSex before sending it, and the success branch
 * writes that same value into the cached User. An avatar change chains activity results: the image
 * comes from the gallery or the camera, is cropped, and the cropped bitmap is saved and uploaded,
 * with the returned image URL stored in the User. All requests share onComplete, which tells them
 * apart by the integer type passed to doRequest.
 */
package com.elrivo.taxi.driver.act;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.elrivo.taxi.driver.R;
import com.elrivo.taxi.driver.dialog.PhotoDialog;
import com.elrivo.taxi.driver.dialog.SexDialog2;
import com.elrivo.taxi.driver.entity.User;
import com.elrivo.taxi.driver.root.ReParam;
import com.elrivo.taxi.driver.root.RootActivity;
import com.elrivo.taxi.driver.utils.BitmapUtil;
import com.elrivo.taxi.driver.utils.IntentUtil;
import com.elrivo.taxi.driver.utils.PermissionUtil;
import com.elrivo.taxi.driver.utils.PhotoUtil;
import com.elrivo.taxi.driver.utils.ToastUtil;
import com.elrivo.taxi.driver.utils.UnitUtil;
import com.elrivo.taxi.driver.utils.UserUtil;
import com.elrivo.taxi.driver.widget.CircularImageView;

import java.io.File;
import java.util.Map;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

/**
 * 个人信息
 */
@ContentView(R.layout.activity_persion_info)
public class PersionInfoActivity extends RootActivity {

    @ViewInject(R.id.tvTitle)
    private TextView mTvTitle;
    @ViewInject(R.id.id_tv_name)
    private TextView mTvName;
    @ViewInject(R.id.id_tv_sex)
    private TextView mTvSex;
    @ViewInject(R.id.id_tv_phone)
    private TextView mTvPhone;
    @ViewInject(R.id.id_tv_authentication)
    private TextView mTvAuth;
    @ViewInject(R.id.id_tv_car_num)
    private TextView mTvCarNum;
    @ViewInject(R.id.id_iv_head_img)
    private CircularImageView mIvHead;

    private SexDialog2 mSexDialog;
    private PhotoDialog mPhotoDialog;
    private User user;
    /**
     * Holds the image source Uri. For the camera it is set before capture and read again in
     * onActivityResult, because the camera branch does not take its Uri from the returned Intent.
     */
    private Uri uri;
    /**
     * Local file of the cropped avatar. The crop result sets it and uploadPhoto reads it.
     */
    private String path;
    /**
     * Set by the photo dialog. When false, the returned Intent's data is ignored and the Uri
     * prepared for the camera is used instead.
     */
    private boolean isFromGallery = true;
    /**
     * Sex value sent by updateSex: 1 for men, 0 for women, as the dialog sets it. onComplete
     * copies it into the User on success, so it must still hold the sent value when the response
     * arrives.
     */
    private int mSex;

    /**
     * Request types passed to doRequest and matched in onComplete.
     */
    private final int doPersonInfo = 0;
    private final int doModifyAvatar = 1;
    private final int doModifySex = 2;

    @Override
    public void initData() {
        // Cached user; the avatar and sex branches change it and save it again with
        // UserUtil.updateUser.
        user = UserUtil.getUser(this);
        mTvTitle.setText("个人信息");
    }

    @Override
    public void onComplete(String result, int type) {
        switch (type) {
            case doPersonInfo:
                if (isSuccess(result)) {
                    Map data = getContent(result);
                    BitmapUtil.getIn().setB(mIvHead, getData(data, "avatar"), R.mipmap.ic_logo);
                    setSex(UnitUtil.toInt(getData(data, "sex")));
                    mTvName.setText(getData(data, "nickname"));
                    mTvPhone.setText(getData(data, "tel"));
                    mTvCarNum.setText(getData(data, "number"));
                    // The verification status sets both this label and the screen the
                    // authentication row opens. Codes not listed here, such as 3, leave the label
                    // unchanged.
                    mIsVerify = UnitUtil.toInt(getData(data, "is_verify"));
                    switch (mIsVerify) {
                        case 0:
                            mTvAuth.setText("未认证");
                            break;
                        case 1:
                            mTvAuth.setText("已认证");
                            break;
                        case 2:
                            mTvAuth.setText("认证中");
                            break;
                        case 4:
                            mTvAuth.setText("认证失败");
                            break;
                    }
                } else
                    ToastUtil.show(PersionInfoActivity.this, getStatecodeStr(result));
                break;
            case doModifyAvatar:
                if (isSuccess(result)) {
                    Map data = getContent(result);
                    // The server returns the uploaded image's URL, which becomes both the
                    // displayed avatar and the cached one.
                    String avatar = getData(data, "img_url");
                    BitmapUtil.getIn().setB(mIvHead, avatar, R.mipmap.ic_logo);
                    user.setAvatar(avatar);
                    UserUtil.updateUser(this, user);
                    ToastUtil.show(PersionInfoActivity.this, "修改成功");
                } else
                    ToastUtil.show(PersionInfoActivity.this, getStatecodeStr(result));
                break;
            case doModifySex:
                if (isSuccess(result)) {
                    // Stored as a string, so mSex 1 becomes "1".
                    user.setSex("" + mSex);
                    setSex(mSex);
                    UserUtil.updateUser(this, user);
                    ToastUtil.show(PersionInfoActivity.this, "修改成功");
                } else
                    ToastUtil.show(PersionInfoActivity.this, getStatecodeStr(result));
                break;
        }
    }

    @Override
    public void onFailure(String msg) {
        ToastUtil.show(PersionInfoActivity.this, msg);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every resume, so returning from edit screens such as ModifyInfoActivity
        // refreshes the fields.
        doRequest("https://api.example/driver/user/account/my_information");
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case PhotoUtil.REQUEST_PHOTO:
                    // A gallery pick returns the image in the Intent. A camera capture keeps the
                    // Uri that tvCamera prepared.
                    if (data != null && isFromGallery) {
                        uri = data.getData();
                    }
                    // A null Uri means neither source produced an image. The toast says there is
                    // no SD card for taking photos.
                    if (uri == null) {
                        ToastUtil.show(this, "您没有SD卡，无法拍照！");
                        return;
                    }
                    Uri mUri = uri;
                    // When PhotoUtil.isKitKat() is true, the Uri is resolved to a file path and
                    // wrapped again as a file Uri before cropping.
                    if (PhotoUtil.isKitKat()) {
                        String fromPath = PhotoUtil.getPath(this, uri);
                        mUri = Uri.fromFile(new File(fromPath));
                    }
                    // The crop screen reports back to this method with REQUEST_CROP.
                    PhotoUtil.startPhotoZoom(this, mUri);
                    break;
                case PhotoUtil.REQUEST_CROP:
                    if (data != null) {
                        try {
                            Bundle extras = data.getExtras();
                            if (extras != null) {
                                // The cropped image arrives as a Bitmap in the "data" extra. It is
                                // saved under a random name, and only a non-empty path leads to
                                // the upload.
                                Bitmap photo = extras.getParcelable("data");
                                path = PhotoUtil.saveBitmap(photo, UnitUtil.randName()).getPath();
                                if (!TextUtils.isEmpty(path))
                                    uploadPhoto();
                            }
                        } catch (Exception e) {
                            // If reading or saving the bitmap throws, the trace is printed and no
                            // upload happens.
                            e.printStackTrace();
                        }
                    }
                    break;
            }
        }
    }

    /**
     * 设置性别显示
     */
    private void setSex(int sex) {
        // Only 0 shows 女 (female); any other value, such as 1, shows 男 (male).
        if (sex == 0) {
            mTvSex.setText("女");
        } else {
            mTvSex.setText("男");
        }
    }

    private void uploadPhoto() {
        ReParam rp = new ReParam();
        rp.put("upfile", new File(path));
        // Sends the file with img_type 2 and the driver id, and the response is handled as
        // doModifyAvatar.
        rp.put("img_type", 2);
        rp.put("driver_id", UserUtil.getId(this));
        doRequest("https://api.example/user/system/upload_img", rp, doModifyAvatar, null, true);
    }

    private void updateSex() {
        ReParam rp = new ReParam();
        // Only the sex field is sent. The label changes only after onComplete sees success.
        rp.put("sex", mSex);
        doRequest("https://api.example/driver/user/account/edit_information", rp, doModifySex, null, true);
    }

    /**
     * Stays 0 until the info response sets it, so a tap before loading opens AuthenticateAct.
     */
    private int mIsVerify = 0;

    @Event(value = {R.id.id_rl_head_img, R.id.id_rl_name, R.id.id_rl_sex,
            R.id.id_rl_modify_pwd, R.id.id_rl_authentication, R.id.rlLeft})
    private void onClick(View view) {
        switch (view.getId()) {
            case R.id.id_rl_head_img:
                // Asks for photo permission each time the row is tapped. The dialog and its
                // listener are created once and reused.
                PermissionUtil.requstPhotoPermission(this);
                if (mPhotoDialog == null) {
                    mPhotoDialog = new PhotoDialog(this);
                    mPhotoDialog.setOnItemListeners(new PhotoDialog.OnItemListeners() {
                        @Override
                        public void tvPicture() {
                            isFromGallery = true;
                            PhotoUtil.getPhotoFromGallery(PersionInfoActivity.this);
                        }

                        @Override
                        public void tvCamera() {
                            isFromGallery = false;
                            uri = PhotoUtil.photoGraph(PersionInfoActivity.this, UnitUtil.randName());
                        }
                    });
                }
                mPhotoDialog.showCameraDialog(view);
                break;
            case R.id.id_rl_name://修改姓名

                // Passes request code 0, but no result for it is handled here; the refresh comes
                // from onResume.
                IntentUtil.jump(this, ModifyInfoActivity.class, 0);
                break;
            case R.id.id_rl_sex://修改性别
                if (mSexDialog == null) {
                    mSexDialog = new SexDialog2(PersionInfoActivity.this);
                    mSexDialog.setOnItemListeners(new SexDialog2.OnItemListeners() {
                        @Override
                        public void tvMen() {
                            mSex = 1;
                            updateSex();
                        }

                        @Override
                        public void tvWoMen() {
                            mSex = 0;
                            updateSex();
                        }
                    });
                }
                mSexDialog.showDialog(view);
                break;
            case R.id.id_rl_modify_pwd://修改密码
                IntentUtil.jump(this, ModifyPwdActivity.class);
                break;
            case R.id.id_rl_authentication://认证信息
                // Status 0 (unverified) opens the submission screen; every other status opens the
                // status screen.
                if (mIsVerify == 0)
                    IntentUtil.jump(this, AuthenticateAct.class);
                else
                    IntentUtil.jump(this,AuthStatusAct.class);
                break;
            case R.id.rlLeft:
                finish();
                break;
            default:
                break;
        }
    }
}
