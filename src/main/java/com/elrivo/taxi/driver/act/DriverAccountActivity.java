/*
 * Edits the driver's profile: avatar, nickname, sex and age. startActivity passes a raw response
 * string, which initData parses to prefill the views; the sex and age views use their tags to mark
 * that a value is present. Tapping the avatar opens a camera/gallery sheet, and onActivityResult
 * resolves the picked image, compresses it and uploads it. On a successful upload the avatar is
 * redrawn, saved into the stored User and a UserInfoEvent is posted. The right-hand button sends
 * nickname, sex and age, then posts UserInfoEvent and closes on success.
 */
package com.elrivo.taxi.driver.act;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.elrivo.taxi.driver.R;
import com.elrivo.taxi.driver.entity.User;
import com.elrivo.taxi.driver.event.UserInfoEvent;
import com.elrivo.taxi.driver.root.ReParam;
import com.elrivo.taxi.driver.root.RootActivity;
import com.elrivo.taxi.driver.utils.ImageCompress;
import com.elrivo.taxi.driver.utils.PermissionUtil;
import com.elrivo.taxi.driver.utils.PhotoUtil;
import com.elrivo.taxi.driver.utils.ToastUtil;
import com.elrivo.taxi.driver.utils.UnitUtil;
import com.elrivo.taxi.driver.utils.UserUtil;
import com.elrivo.taxi.driver.widget.ActionSheetDialog;
import com.elrivo.taxi.driver.widget.SelectAgeDialog;
import com.elrivo.taxi.driver.widget.SelectSexDialog;
import com.elrivo.taxi.driver.wxapi.GlideCircleTransform;
import com.bumptech.glide.Glide;

import java.io.File;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

/**
 * 修改个人资料
 */
@ContentView(R.layout.activity_driver_account)
public class DriverAccountActivity extends RootActivity {
    
    public static String TAG = DriverAccountActivity.class.getSimpleName();

    @ViewInject(R.id.parent)
    LinearLayout parent;
    @ViewInject(R.id.iv_head)
    ImageView ivHead;
    @ViewInject(R.id.et_nickname)
    EditText etNickname;
    @ViewInject(R.id.tv_sex)
    TextView tvSex;
    @ViewInject(R.id.tv_age)
    TextView tvAge;
    @ViewInject(R.id.tvRight)
    private TextView tvRight;
    @ViewInject(R.id.tvTitle)
    private TextView mTvTitle;


    /**
     * Image source: either the camera target returned by PhotoUtil.photoGraph or the gallery
     * result stored in onActivityResult.
     */
    Uri uri;

    /**
     * Request tags; onComplete switches on them.
     */
    private final int doModifyAvatar = 1;
    private final int doModifyInfo = 2;
    private Bitmap head;
    /**
     * Stored user, loaded in initData; a successful upload writes the new avatar URL into it.
     */
    private User user;
    /**
     * Records which sheet option was chosen last, so onActivityResult knows whether the result
     * Intent's data should replace uri.
     */
    private boolean isFromGallery = true;

    /**
     * result is the raw response string that initData parses with getContent.
     */
    public static void startActivity(Context context, String result) {
        Intent intent = new Intent(context, DriverAccountActivity.class);
        intent.putExtra("result", result);
        context.startActivity(intent);
    }

    @Override
    public void initData() {
        mTvTitle.setText("个人资料");
        tvRight.setText("完成");
        tvRight.setVisibility(View.VISIBLE);
        tvRight.setTextColor(getResources().getColor(R.color.common_text_yellow));
        // Loaded here so that the avatar upload can save the new URL back to storage.
        user = UserUtil.getUser(this);

        String result = getIntent().getStringExtra("result");
        Map data = getContent(result);

        //头像
        Glide
                .with(this)
                .load("http:" + getData(data, "avatar"))
                .placeholder(R.mipmap.btn_modify_head)
                .transform(new GlideCircleTransform(this))
                .into(ivHead);

        //昵称
        if (!(getData(data, "nickname") + "").equals("")) {
            // The nickname field is filled only when the data holds a non-empty value.
            etNickname.setText(getData(data, "nickname"));
        }
        //性别
        setSex(UnitUtil.toInt(getData(data, "sex")));
        if (!(UnitUtil.toInt(getData(data, "sex")) + "").equals("")) {
            setSex(UnitUtil.toInt(getData(data, "sex")));
        }
        //年龄
        if (!(getData(data, "age") + "").equals("")) {
            // The tag marks age as set; updateInfo sends age only when this tag is non-null.
            tvAge.setText(getData(data, "age"));
            tvAge.setTag(getData(data, "age"));
        }
    }

    /**
     * 0 shows 女 and any other value shows 男; the int is kept as the tag, which updateInfo checks
     * for null.
     */
    private void setSex(int sex) {
        //性别，0 女  1 男
        if (sex == 0) {
            tvSex.setText("女");
        } else {
            tvSex.setText("男");
        }
        tvSex.setTag(sex);
    }

    @Event({R.id.rlLeft, R.id.ll_sex, R.id.ll_age, R.id.tvRight, R.id.ll_edit_avater})
    private void onClick(View view) {
        switch (view.getId()) {
            case R.id.rlLeft:
                finish();
                break;
            case R.id.ll_edit_avater:
                showSelectPhoto();
                break;
            case R.id.ll_sex:
                showChooseSexDialog();
                break;
            case R.id.ll_age:
                showChooseAgeDialog();
                break;
            case R.id.tvRight:
                //修改资料
                updateInfo();
                break;
        }
    }

    /**
     * Requires a nickname: with an empty field it only shows a toast and sends nothing. Sex and
     * age are added only when their tags are set.
     */
    private void updateInfo() {
        ReParam rp = new ReParam();

        //只要等于空则不调接口
        if (!etNickname.getText().toString().equals("")) {
            //昵称
           rp.put("nickname",etNickname.getText().toString());
            //性别 //1:男@0 女
           if (tvSex.getTag() != null) {

                // Sex is taken from the label text, not the tag: "男" sends "1" and anything else
                // sends "0". This works whether the tag came from setSex (an int) or from the
                // dialog (a String).
                rp.put("sex", tvSex.getText().toString().equals("男") ? "1" : "0");
            }

            if (tvAge.getTag() != null) {
                rp.put("age", tvAge.getText().toString());
            }

            // No loading message is passed, unlike ConfirmOrderAct.
            doRequest("https://taxi.example/driver/user/account/edit_information", rp, doModifyInfo, null, true);
        } else {
            ToastUtil.showToast(this, "请输入昵称");
        }
    }

    /**
     * Uploads the compressed image with img_type 2 and the driver's id; onComplete handles the
     * reply under doModifyAvatar.
     */
    private void uploadPhoto(File file) {
        ReParam rp = new ReParam();
        rp.put("upfile", file);
        rp.put("img_type",2);
        rp.put("driver_id", UserUtil.getId(this));

        doRequest("https://taxi.example/user/system/upload_img", rp, doModifyAvatar, null, true);
    }

    /**
     * 选择性别dialog
     */
    private void showChooseSexDialog() {
        SelectSexDialog selectSexDialog = new SelectSexDialog(DriverAccountActivity.this);
        selectSexDialog.setOnChooseSexListener(new SelectSexDialog.OnChooseSexListener() {
            @Override
            public void chooseSex(String sex) {
                // Setting the tag as well as the text marks sex as chosen for updateInfo.
                tvSex.setText(sex);
                tvSex.setTag(sex);
            }
        });
        selectSexDialog.showAtLocation(parent, Gravity.BOTTOM, 0, 0);
    }

    /**
     * 选择年龄dialog
     */
    private void showChooseAgeDialog() {
        SelectAgeDialog selectAgeDialog = new SelectAgeDialog(DriverAccountActivity.this);
        selectAgeDialog.setOnChooseAgeListener(new SelectAgeDialog.OnChooseAgeListener() {
            @Override
            public void chooseAge(String age) {
                // The tag marks age as chosen, so updateInfo will send it.
                tvAge.setText(age);
                tvAge.setTag(age);
            }
        });
        selectAgeDialog.showAtLocation(parent, Gravity.BOTTOM, 0, 0);

    }

    /**
     * 弹出底部框
     */
    private void showSelectPhoto() {
        // Asks for photo permissions before the sheet is shown.
        PermissionUtil.requstPhotoPermission(this);
        // The sheet cannot be dismissed by the cancel action or by an outside touch.
        new ActionSheetDialog(this)
                .builder()
                .setCancelable(false)
                .setCanceledOnTouchOutside(false)
                .addSheetItem("拍照", ActionSheetDialog.SheetItemColor.Blue,
                        new ActionSheetDialog.OnSheetItemClickListener() {
                            @Override
                            public void onClick(int which) {
                                // The camera path keeps its target uri from photoGraph, because
                                // onActivityResult ignores the result Intent's data when
                                // isFromGallery is false.
                                isFromGallery = false;

                                uri = PhotoUtil.photoGraph(DriverAccountActivity.this, UnitUtil.randName());
                            }
                        })
                .addSheetItem("从相册选择", ActionSheetDialog.SheetItemColor.Blue,
                        new ActionSheetDialog.OnSheetItemClickListener() {
                            @Override
                            public void onClick(int which) {
                                // The gallery path gets its uri from the result Intent in
                                // onActivityResult.
                                isFromGallery = true;

                                PhotoUtil.getPhotoFromGallery(DriverAccountActivity.this);
                            }
                        }).show();

    }

    @Override
    public void onComplete(String result, int type) {
        // Logs every response, whichever request it answers.
        Log.i("上传图片", "" + result);
        switch (type) {
            case doModifyAvatar:
                if (isSuccess(result)) {
                    Map data = getContent(result);
                    // img_url is loaded with the same "http:" prefix that initData uses.
                    String avatar = getData(data, "img_url");

                    Glide
                            .with(this)
                            .load("http:" + avatar)
                            .placeholder(R.mipmap.btn_modify_head)
                            .transform(new GlideCircleTransform(this))
                            .into(ivHead);

                    // Saves the new avatar into the stored user so the change persists outside
                    // this screen.
                    user.setAvatar(avatar);
                    UserUtil.updateUser(this, user);

                    ToastUtil.show(this, "修改成功");

                    // Tells subscribers to the default EventBus that user info has changed.
                    EventBus.getDefault().post(new UserInfoEvent());

                } else {
                    ToastUtil.show(this, getStatecodeStr(result));
                }
                break;
            case doModifyInfo:
                if (isSuccess(result)) {
                    EventBus.getDefault().post(new UserInfoEvent());
                    finish();
                } else {
                    ToastUtil.show(this, getStatecodeStr(result));
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void onFailure(String msg) {
        ToastUtil.show(this, msg);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only RESULT_OK is handled; a cancelled pick or shot does nothing.
        if (resultCode == RESULT_OK) {

            // A gallery result replaces uri; for the camera, uri is still the one set when the
            // shot was requested.
            if (data != null && isFromGallery) {
                uri = data.getData();
            }
            // A null uri at this point is reported with the no-SD-card message.
            if (uri == null) {
                ToastUtil.show(this, "您没有SD卡，无法拍照！");
            } else {

                File file = null;

                Uri mUri;

                // When PhotoUtil.isKitKat() is true, the uri is resolved to a file path and
                // rebuilt as a file URI; otherwise it is passed on as is.
                if (PhotoUtil.isKitKat()) {
                    String fromPath = PhotoUtil.getPath(this, uri);
                    mUri = Uri.fromFile(new File(fromPath));
                } else {
                    mUri = uri;
                }

                // A null result from scaling shows the lower_picture message instead of uploading.
                file = ImageCompress.scal(mUri);

                if (file == null) {
                    Toast.makeText(this, getString(R.string.lower_picture), Toast.LENGTH_SHORT).show();
                } else {
                    uploadPhoto(file);
                }
            }
        }
    }

}
