/*
 * Robolectric tests of the two sign-up paths and the later profile completion, run against
 * backend() through the real screens. One path is RegistAct then Regist2Act. The other is
 * DriverRegisterActivity, DriverInputCodeActivity, DriverSetPwdActivity, MainActivity,
 * DriverPerfectInfoActivity and DriverPerfectUploadActivity. Each next screen is built from the
 * intent the previous one started, taken with nextStarted. Helpers write PNG files, answer the
 * gallery or camera request, fill the code boxes and wait for a toast or an alert.
 * backend().failNext makes the next call to a path fail with status 500 or 200 so error messages
 * can be checked, and the action is then repeated to show it recovers.
 */
package com.elrivo.taxi.driver;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.v4.app.DialogFragment;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.elrivo.taxi.driver.act.DriverInputCodeActivity;
import com.elrivo.taxi.driver.act.DriverPerfectInfoActivity;
import com.elrivo.taxi.driver.act.DriverPerfectUploadActivity;
import com.elrivo.taxi.driver.act.DriverRegisterActivity;
import com.elrivo.taxi.driver.act.DriverSetPwdActivity;
import com.elrivo.taxi.driver.act.RegistAct;
import com.elrivo.taxi.driver.act.Regist2Act;
import com.elrivo.taxi.driver.dialog.BottomDialog;
import com.elrivo.taxi.driver.face.FaceActivity;
import com.elrivo.taxi.driver.utils.UserUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Map;

import static com.elrivo.taxi.driver.JobSupport.backend;
import static com.elrivo.taxi.driver.JobSupport.click;
import static com.elrivo.taxi.driver.JobSupport.failed;
import static com.elrivo.taxi.driver.JobSupport.newPhone;
import static com.elrivo.taxi.driver.JobSupport.nextStarted;
import static com.elrivo.taxi.driver.JobSupport.type;
import static com.elrivo.taxi.driver.JobSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.LEGACY)
public class SignUpJobTest {

    /** A 400x300 picture, dark on the left (or on the right), with text after the image data. */
    static File photo(String name, boolean mirrored, String text) throws IOException {
        // Row-major pixels: index i lies at x = i % 400 and y = i / 400, so 120000 entries fill
        // 400 by 300.
        int[] pixels = new int[400 * 300];
        for (int i = 0; i < pixels.length; i++) {
            // Reads as (x < 200) != mirrored. With x = 50, the unmirrored picture gets DKGRAY and
            // the mirrored one WHITE; with x = 250 it is the other way round.
            pixels[i] = i % 400 < 200 != mirrored ? Color.DKGRAY : Color.WHITE;
        }
        File f = new File(RuntimeEnvironment.getApplication().getFilesDir(), name);
        try (FileOutputStream out = new FileOutputStream(f)) {
            Bitmap.createBitmap(pixels, 400, 300, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
            // The text is written after the whole PNG stream, so the image part is unchanged and
            // the text travels in the same file; an empty string adds nothing.
            out.write(text.getBytes(StandardCharsets.UTF_8));
        }
        return f;
    }

    /** Taps the image view, picks camera or gallery in PhotoDialog and answers with the picture. */
    static void pick(Activity act, int viewId, File picture, boolean camera) throws IOException {
        click(act, viewId);
        // The photo dialog is a PopupWindow, so its buttons are found through the latest popup's
        // content view.
        ViewGroup sheet = (ViewGroup) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        sheet.findViewById(camera ? R.id.tvPhoto : R.id.tvPicture).performClick();
        // The request the activity just made for a result, whose intent must be echoed back in
        // receiveResult.
        ShadowActivity.IntentForResult asked = shadowOf(act).getNextStartedActivityForResult();
        // The gallery answer is the picture's file URI as data.
        Intent answer = new Intent().setData(Uri.fromFile(picture));
        if (camera) {
            // For the camera, the picture is copied to the EXTRA_OUTPUT path the activity asked
            // for, and the reply carries no data. Files.copy without options throws if that path
            // already exists.
            Files.copy(picture.toPath(), new File(((Uri) asked.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath()).toPath());
            answer = null;
        }
        shadowOf(act).receiveResult(asked.intent, Activity.RESULT_OK, answer);
    }

    static boolean hasPhoto(Activity act, int id) {
        // Counts only a BitmapDrawable as a photo; any other drawable, or none, counts as no
        // photo.
        return ((ImageView) act.findViewById(id)).getDrawable() instanceof BitmapDrawable;
    }

    static void toast(String text) {
        // Polls until the latest toast has exactly this text.
        waitFor("toast " + text, () -> text.equals(ShadowToast.getTextOfLatestToast()));
        ShadowToast.reset(); // the same text shown again later is a new toast
    }

    @Test
    public void signUpOnRegistActThenUploadFivePapers() throws IOException {
        backend();
        String phone = newPhone();
        RegistAct reg = Robolectric.buildActivity(RegistAct.class).setup().get();
        // The code button is checked before and after the tap: it is enabled once a phone is
        // typed, then disabled while its text counts down.
        Button getCode = (Button) reg.findViewById(R.id.btnGetCode);
        type(reg, R.id.etUserName, phone);
        assertTrue(getCode.isEnabled());
        click(reg, R.id.btnGetCode);
        toast("短信验证码已经发送成功，请注意查收!");
        assertFalse(getCode.isEnabled());
        assertTrue(getCode.getText().toString().startsWith("重新发送("));
        // The code the backend last sent to this phone with type 3.
        type(reg, R.id.etCode, backend().lastSms(phone, 3));
        type(reg, R.id.etPwd, "abc123");
        type(reg, R.id.etName, "王芳");
        ((RadioButton) ((ViewGroup) reg.findViewById(R.id.rgSex)).getChildAt(1)).setChecked(true);
        type(reg, R.id.etCarNum, "粤B12345");
        type(reg, R.id.etCarInfo, "白色 大众朗逸");
        click(reg, R.id.tvCarType);
        // Picking tvTax in the car-type dialog should set the label and later send car_type_id
        // "2".
        ShadowDialog.getLatestDialog().findViewById(R.id.tvTax).performClick();
        assertEquals("出租车", ((TextView) reg.findViewById(R.id.tvCarType)).getText().toString());
        // The company list fails twice with different messages, once with status 500 and once with
        // 200. The third tap is the first to succeed.
        backend().failNext("/common/register/get_company_list", 500);
        click(reg, R.id.tvCarCompany);
        failed(reg, "网络开小差了");
        backend().failNext("/common/register/get_company_list", 200);
        click(reg, R.id.tvCarCompany);
        failed(reg, "服务器繁忙，请稍后再试");
        click(reg, R.id.tvCarCompany);
        // The list opens asynchronously as a BottomDialog fragment tagged with its class name, so
        // the test waits for the fragment before reading its dialog.
        waitFor("company list", () -> reg.getSupportFragmentManager().findFragmentByTag(BottomDialog.class.getName()) != null);
        Dialog companies = ((DialogFragment) reg.getSupportFragmentManager().findFragmentByTag(BottomDialog.class.getName())).getDialog();
        ((ViewGroup) companies.findViewById(R.id.content_container)).getChildAt(1).performClick();
        assertEquals("快捷汽车服务公司", ((TextView) reg.findViewById(R.id.tvCarCompany)).getText().toString());
        ((CheckBox) reg.findViewById(R.id.checkbox)).setChecked(true);
        click(reg, R.id.btnNext);
        Intent next = nextStarted(reg);
        assertEquals(Regist2Act.class.getName(), next.getComponent().getClassName());
        // The registration request must have gone over TLS.
        assertTrue(backend().overTls("/common/register/driver_register"));
        assertEquals("2", ((Map) next.getSerializableExtra("mapkey")).get("car_type_id"));

        Regist2Act papers = Robolectric.buildActivity(Regist2Act.class, next).setup().get();
        assertTrue(((TextView) papers.findViewById(R.id.tvTypeTip)).getText().toString().contains("出租车服务"));
        int[] views = {R.id.ivDriverLicense, R.id.ivDrivingLicense, R.id.ivQualificationCertificate, R.id.ivInsurancePolicy, R.id.ivPersoonCarPic};
        for (int i = 0; i < views.length; i++) {
            // Cleared each time so the wait below sees this upload's toast and not the previous
            // one's.
            ShadowToast.reset();
            // i % 2 == 0 uses the camera for views 0, 2 and 4 and the gallery for 1 and 3, so both
            // answer paths are covered.
            pick(papers, views[i], photo("paper" + i + ".png", false, ""), i % 2 == 0);
            toast("上传成功");
            assertTrue(hasPhoto(papers, views[i]));
        }
        click(papers, R.id.btnCommitCheck);
        toast("资料已提交，请等待审核");
        assertTrue(papers.isFinishing());
    }

    static void enterCode(DriverInputCodeActivity act, String code) {
        ViewGroup boxes = (ViewGroup) act.findViewById(R.id.passwordInputView);
        // One box per character: a code must have exactly as many characters as the view has
        // boxes.
        assertEquals(code.length(), boxes.getChildCount());
        // Every box is emptied first so a second entry of a code starts from blank boxes, then
        // each box gets one character.
        for (int i = 0; i < boxes.getChildCount(); i++) {
            ((TextView) boxes.getChildAt(i)).setText("");
        }
        for (int i = 0; i < code.length(); i++) {
            ((TextView) boxes.getChildAt(i)).setText(code.substring(i, i + 1));
        }
    }

    /** Taps the face view and takes the picture in FaceActivity. */
    static void face(DriverPerfectUploadActivity up, File picture) throws IOException {
        click(up, R.id.ivFace);
        // FaceActivity is built from the intent the upload screen started; it then asks for a
        // picture for a result, answered as pick answers the camera.
        FaceActivity camera = Robolectric.buildActivity(FaceActivity.class, nextStarted(up)).setup().get();
        ShadowActivity.IntentForResult asked = shadowOf(camera).getNextStartedActivityForResult();
        Files.copy(picture.toPath(), new File(((Uri) asked.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath()).toPath());
        shadowOf(camera).receiveResult(asked.intent, Activity.RESULT_OK, null);
    }

    @Test
    public void signUpWithPhoneCodeThenCompleteProfileWithIdCardAndFace() throws IOException {
        backend();
        String phone = newPhone();
        DriverRegisterActivity start = Robolectric.buildActivity(DriverRegisterActivity.class).setup().get();
        type(start, R.id.et_phone, phone);
        // The first SMS request fails with 500; the second tap moves on to the code screen.
        backend().failNext("/common/login/get_sms_code", 500);
        click(start, R.id.post_btn);
        failed(start, "网络开小差了");
        click(start, R.id.post_btn);
        DriverInputCodeActivity input = Robolectric.buildActivity(DriverInputCodeActivity.class, nextStarted(start)).setup().get();
        TextView resend = (TextView) input.findViewById(R.id.tv_code);
        // The resend button shows a countdown and stays disabled until it ends.
        waitFor("countdown", () -> resend.getText().toString().endsWith("秒后重新获取"));
        assertFalse(resend.isEnabled());
        // Kept so that later it can be shown that this code is refused once a newer one is sent.
        String first = backend().lastSms(phone, 3);
        backend().failNext("/common/login/chk_sms_code", 500);
        enterCode(input, first);
        failed(input, "网络开小差了");
        // Resending must deliver a different code; the old one then gets the expired-code toast
        // and starts no screen.
        click(input, R.id.tv_code);
        waitFor("a new code", () -> !first.equals(backend().lastSms(phone, 3)));
        assertTrue(backend().overTls("/common/login/get_sms_code"));
        enterCode(input, first);
        toast("验证码错误或已过期");
        assertNull(shadowOf(input).peekNextStartedActivity());
        enterCode(input, backend().lastSms(phone, 3));
        DriverSetPwdActivity pwd = Robolectric.buildActivity(DriverSetPwdActivity.class, nextStarted(input)).setup().get();
        type(pwd, R.id.et_pwd, "abc123");
        // Registration fails once with status 200 and the busy message, then succeeds. The stored
        // user's username must be the phone.
        backend().failNext("/common/register/driver_register", 200);
        click(pwd, R.id.post_btn);
        toast("服务器繁忙，请稍后再试");
        click(pwd, R.id.post_btn);
        Intent home = nextStarted(pwd);
        assertEquals(MainActivity.class.getName(), home.getComponent().getClassName());
        assertEquals(phone, UserUtil.getUser(RuntimeEnvironment.getApplication()).getUsername());

        MainActivity main = Robolectric.buildActivity(MainActivity.class, home).setup().get();
        // Waits for the home page's data to load before tapping go to work.
        waitFor("home info", () -> "5.0".equals(((TextView) main.findViewById(R.id.tv_service_score)).getText().toString()));
        click(main, R.id.tvDoWork);
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_sure).performClick();
        DriverPerfectInfoActivity info = Robolectric.buildActivity(DriverPerfectInfoActivity.class, nextStarted(main)).setup().get();
        type(info, R.id.et_name, "李雷");
        type(info, R.id.et_number, "粤B54321");
        ((RadioButton) ((ViewGroup) info.findViewById(R.id.rg_sex)).getChildAt(1)).setChecked(true);
        click(info, R.id.rl_car_type);
        // tv_zc in the car-type dialog gives car_type_id 2 on the upload intent.
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_zc).performClick();
        ((CheckBox) info.findViewById(R.id.cb_agree)).setChecked(true);
        backend().failNext("/common/register/driver_info_submit", 500);
        click(info, R.id.post_btn);
        // The expected text is read from the app's check_network string resource, not written out.
        failed(info, info.getString(R.string.check_network));
        click(info, R.id.post_btn);
        Intent upload = nextStarted(info);
        assertEquals(2, upload.getIntExtra("car_type_id", 0));

        DriverPerfectUploadActivity up = Robolectric.buildActivity(DriverPerfectUploadActivity.class, upload).setup().get();
        // The ID card goes through ivQualificationCertificate with the identity text appended.
        // Success shows a toast, and the OCR request must have used TLS.
        pick(up, R.id.ivQualificationCertificate, photo("id.png", false, "name=李雷 id=11010119900307123X"), false);
        toast("身份证信息获取成功");
        assertTrue(backend().overTls("/ocr/idcard"));
        pick(up, R.id.ivDriverLicense, photo("licence.png", false, ""), false);
        // One driver-licence pick must fill both ivDriverLicense and ivInsurancePolicy.
        waitFor("first licence, shown and sent again as insurance", () -> hasPhoto(up, R.id.ivDriverLicense) && hasPhoto(up, R.id.ivInsurancePolicy));
        pick(up, R.id.ivDrivingLicense, photo("car.png", false, ""), true);
        waitFor("vehicle licence", () -> hasPhoto(up, R.id.ivDrivingLicense));
        pick(up, R.id.ivPersoonCarPic, photo("front.png", false, ""), false);
        waitFor("car front", () -> hasPhoto(up, R.id.ivPersoonCarPic));
        face(up, photo("me.png", false, ""));
        waitFor("face matched", () -> "认证成功".equals(((TextView) up.findViewById(R.id.tv_face)).getText().toString()));
        click(up, R.id.btnCommitCheck);
        toast("资料已提交，请等待审核");
        assertTrue(up.isFinishing());
    }

    static void alert(String message) {
        waitFor("dialog " + message, () -> {
            // Looks through every dialog shown so far and matches only one still showing whose
            // android.R.id.message text equals the message.
            for (Dialog d : ShadowDialog.getShownDialogs()) {
                TextView text = (TextView) d.findViewById(android.R.id.message);
                if (d.isShowing() && text != null && message.equals(text.getText().toString())) {
                    return true;
                }
            }
            return false;
        });
    }

    static void prompt(Activity act, int button, String text) {
        // Clears the old toast so a repeated text is not mistaken for a new prompt.
        ShadowToast.reset();
        click(act, button);
        toast(text);
    }

    @Test
    public void registActChecksEachFieldAndTheServerRefusesAWrongCode() throws IOException {
        backend();
        String phone = newPhone();
        RegistAct reg = Robolectric.buildActivity(RegistAct.class).setup().get();
        // Each tap on next should name the first missing or invalid field. Fields are filled one
        // at a time, in the order the checks run.
        prompt(reg, R.id.btnNext, "请输入手机号");
        type(reg, R.id.etUserName, phone);
        prompt(reg, R.id.btnNext, "请输入验证码");
        type(reg, R.id.etCode, "000000");
        prompt(reg, R.id.btnNext, "请输入密码");
        // Five characters, one fewer than the required minimum.
        type(reg, R.id.etPwd, "abc12");
        prompt(reg, R.id.btnNext, "请输入至少6位数的密码");
        type(reg, R.id.etPwd, "abc123");
        prompt(reg, R.id.btnNext, "请输入姓名");
        type(reg, R.id.etName, "王芳");
        // Rejected as a plate; the next entry, with one more digit, is accepted.
        type(reg, R.id.etCarNum, "粤B1234");
        prompt(reg, R.id.btnNext, "请输入正确的车牌号");
        type(reg, R.id.etCarNum, "粤B12345");
        prompt(reg, R.id.btnNext, "请输入车辆信息");
        type(reg, R.id.etCarInfo, "白色 大众朗逸");
        prompt(reg, R.id.btnNext, "请选择车辆类型");
        click(reg, R.id.tvCarType);
        ShadowDialog.getLatestDialog().findViewById(R.id.tvFastCar).performClick();
        prompt(reg, R.id.btnNext, "请同意用户协议");
        ((CheckBox) reg.findViewById(R.id.checkbox)).setChecked(true);
        // A made-up code passes every local check but the server refuses it, so no next screen
        // starts.
        prompt(reg, R.id.btnNext, "验证码错误或已过期");
        assertNull(shadowOf(reg).peekNextStartedActivity());
        click(reg, R.id.btnGetCode);
        waitFor("the SMS", () -> backend().lastSms(phone, 3) != null);
        type(reg, R.id.etCode, backend().lastSms(phone, 3));
        click(reg, R.id.btnNext);

        Regist2Act papers = Robolectric.buildActivity(Regist2Act.class, nextStarted(reg)).setup().get();
        assertTrue(((TextView) papers.findViewById(R.id.tvTypeTip)).getText().toString().contains("快车服务"));
        // A blank 100x100 picture, smaller than the 400x300 ones that upload here; processing must
        // fail and leave no photo in the view.
        File tiny = new File(RuntimeEnvironment.getApplication().getFilesDir(), "tiny.png");
        try (FileOutputStream out = new FileOutputStream(tiny)) {
            Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        ShadowToast.reset();
        pick(papers, R.id.ivDriverLicense, tiny, false);
        toast("图片处理失败，请重新选择");
        assertFalse(hasPhoto(papers, R.id.ivDriverLicense));
        prompt(papers, R.id.btnCommitCheck, "请上传完整的证件照片");
        assertFalse(papers.isFinishing());
    }

    @Test
    public void profileChecksItsFieldsAndIdCardAndFaceChecksRefuseWhatDoesNotMatch() throws IOException {
        // The profile screen is built directly, with no intent, for a driver who is already logged
        // in.
        JobSupport.loggedInDriver();
        DriverPerfectInfoActivity info = Robolectric.buildActivity(DriverPerfectInfoActivity.class).setup().get();
        prompt(info, R.id.post_btn, "请填写姓名");
        type(info, R.id.et_name, "李雷");
        prompt(info, R.id.post_btn, "请填写车牌");
        type(info, R.id.et_number, "粤B54321");
        prompt(info, R.id.post_btn, "请同意用户协议");
        ((CheckBox) info.findViewById(R.id.cb_agree)).setChecked(true);
        click(info, R.id.post_btn);
        Intent intent = nextStarted(info);
        // No car type was picked on this screen, and the upload intent carries 1.
        assertEquals(1, intent.getIntExtra("car_type_id", 0));
        DriverPerfectUploadActivity up = Robolectric.buildActivity(DriverPerfectUploadActivity.class, intent).setup().get();
        // The face check refuses to start before an ID card is read.
        prompt(up, R.id.ivFace, "请先上传身份证");
        // A picture with no appended text must end in the alert that the ID information could not
        // be read.
        pick(up, R.id.ivQualificationCertificate, photo("blurred.png", false, ""), false);
        alert("无法获取身份证信息\n重新试试");
        pick(up, R.id.ivQualificationCertificate, photo("id.png", false, "name=李雷 id=11010119900307123X"), false);
        toast("身份证信息获取成功");
        // A mirrored picture is the face that must fail to match. After the failure, submitting is
        // refused and the screen stays open.
        face(up, photo("other.png", true, ""));
        alert("人脸识别核对失败,请重试");
        prompt(up, R.id.btnCommitCheck, "人脸识别不成功，请重试!");
        assertFalse(up.isFinishing());
    }
}
