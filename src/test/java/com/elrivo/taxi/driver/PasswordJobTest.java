/*
 * Walks three password flows of the driver app: forgotten from LoginAct, forgotten from
 * DriverLoginActivity, and changed while logged in. Each flow ends by logging in with the new
 * password through assertLogsIn. Each test first meets a refusal (wrong code, mismatched
 * passwords, wrong old password or a failed request) and then retries on the same screen, so every
 * screen must stay usable after an error. SMS codes are read back with backend().lastSms, and
 * wrong() turns a code into one that surely differs. Checks made on the click are asserted at
 * once, and those that need a server reply go through waitFor.
 */
package com.elrivo.taxi.driver;

import android.app.Activity;
import android.content.Intent;
import android.view.ViewGroup;
import android.widget.EditText;

import com.elrivo.taxi.driver.act.DriverInputCodeActivity;
import com.elrivo.taxi.driver.act.DriverLoginActivity;
import com.elrivo.taxi.driver.act.DriverSetPwdActivity;
import com.elrivo.taxi.driver.act.ForgotPwd2Activity;
import com.elrivo.taxi.driver.act.ForgotPwdActivity;
import com.elrivo.taxi.driver.act.LoginAct;
import com.elrivo.taxi.driver.act.ModifyPwdActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowToast;

import static com.elrivo.taxi.driver.JobSupport.backend;
import static com.elrivo.taxi.driver.JobSupport.click;
import static com.elrivo.taxi.driver.JobSupport.failed;
import static com.elrivo.taxi.driver.JobSupport.login;
import static com.elrivo.taxi.driver.JobSupport.newPhone;
import static com.elrivo.taxi.driver.JobSupport.nextStarted;
import static com.elrivo.taxi.driver.JobSupport.type;
import static com.elrivo.taxi.driver.JobSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class PasswordJobTest {

    /**
     * Checks that the captured intent names cls before building the screen from it, so extras
     * reach it and a wrong route fails on the class names.
     */
    private static <T extends Activity> T open(Class<T> cls, Intent next) {
        assertEquals(cls.getName(), next.getComponent().getClassName());
        return Robolectric.buildActivity(cls, next).setup().get();
    }

    /**
     * Changes only the first character, '0' to '1' and anything else to '0', so the length is kept
     * and the result always differs: "0417" gives "1417", and "5831" gives "0831". An empty code
     * throws on charAt.
     */
    private static String wrong(String code) {
        return (code.charAt(0) == '0' ? "1" : "0") + code.substring(1);
    }

    /** Types the code into VerificationCodeInput's boxes, emptied first. */
    private static void enterCode(Activity act, String code) {
        ViewGroup boxes = act.findViewById(R.id.passwordInputView);
        for (int i = boxes.getChildCount() - 1; i >= 0; i--) {
            ((EditText) boxes.getChildAt(i)).setText("");
        }
        // Box i gets character i. The code may hold no more characters than there are boxes, or
        // getChildAt returns null.
        for (int i = 0; i < code.length(); i++) {
            ((EditText) boxes.getChildAt(i)).setText(code.substring(i, i + 1));
        }
    }

    /**
     * Logs in through a fresh LoginAct and expects MainActivity, which shows the backend now
     * accepts this password.
     */
    private static void assertLogsIn(String phone, String password) {
        assertEquals(MainActivity.class.getName(), nextStarted(login(phone, password)).getComponent().getClassName());
    }

    @Test
    public void forgottenPasswordOnForgotPwdScreens() {
        String phone = newPhone();
        backend().addDriver(phone, "123456");
        LoginAct login = Robolectric.buildActivity(LoginAct.class).setup().get();
        // The forgot link on LoginAct must lead to ForgotPwdActivity, which open checks before
        // building it.
        click(login, R.id.tvForgetPwd);
        ForgotPwdActivity act = open(ForgotPwdActivity.class, nextStarted(login));
        type(act, R.id.etUserName, phone);
        click(act, R.id.btnGetVerCode);
        // The code is stored only once the request reaches the backend, so lastSms is polled
        // before it is read.
        waitFor("the SMS", () -> backend().lastSms(phone, 4) != null);
        String code = backend().lastSms(phone, 4);
        // The wrong code is refused and the screen must stay open; the right code is then typed
        // into the same field.
        type(act, R.id.etVerificationCode, wrong(code));
        click(act, R.id.next_btn);
        waitFor("the refusal", () -> ShadowToast.showedToast("验证码错误或已过期"));
        assertFalse(act.isFinishing());
        type(act, R.id.etVerificationCode, code);
        click(act, R.id.next_btn);
        ForgotPwd2Activity act2 = open(ForgotPwd2Activity.class, nextStarted(act));
        type(act2, R.id.id_et_new_pwd, "abcdef");
        type(act2, R.id.id_et_new_pwds, "abcdeg");
        click(act2, R.id.id_btn_sure);
        // A mismatched confirmation is refused on the click, before any request, so the toast is
        // read with no waitFor.
        assertEquals("两次输入的密码不一样，请重新输入！", ShadowToast.getTextOfLatestToast());
        type(act2, R.id.id_et_new_pwds, "abcdef");
        click(act2, R.id.id_btn_sure);
        waitFor("the new password", act2::isFinishing);
        assertEquals("修改成功", ShadowToast.getTextOfLatestToast());
        // The reset must have reached driver_forget_pwd over TLS.
        assertTrue(backend().overTls("/common/login/driver_forget_pwd"));
        assertLogsIn(phone, "abcdef");
    }

    @Test
    public void forgottenPasswordFromKnownPhoneLogin() {
        String phone = newPhone();
        backend().addDriver(phone, "123456");
        // The phone is passed under "username", so the forgot link can ask for a code without the
        // phone being typed in.
        Intent start = new Intent(RuntimeEnvironment.getApplication(), DriverLoginActivity.class).putExtra("username", phone);
        DriverLoginActivity login = Robolectric.buildActivity(DriverLoginActivity.class, start).setup().get();
        // The next get_sms_code request fails with status 500. failed() then checks for the
        // network toast and that no LoadingDialog of this screen is still showing.
        backend().failNext("/common/login/get_sms_code", 500);
        click(login, R.id.tv_forget);
        failed(login, "网络开小差了");
        click(login, R.id.tv_forget);
        // Opening DriverInputCodeActivity follows a sent code, so lastSms is read with no polling.
        DriverInputCodeActivity input = open(DriverInputCodeActivity.class, nextStarted(login));
        String code = backend().lastSms(phone, 4);
        // The code is checked as soon as the boxes are filled, with no confirm click. A wrong one
        // is refused through chk_sms_code over TLS and starts no screen.
        enterCode(input, wrong(code));
        waitFor("the refusal", () -> ShadowToast.showedToast("验证码错误或已过期"));
        assertNull(Shadows.shadowOf(input).getNextStartedActivity());
        assertTrue(backend().overTls("/common/login/chk_sms_code"));
        enterCode(input, code);
        DriverSetPwdActivity set = open(DriverSetPwdActivity.class, nextStarted(input));
        type(set, R.id.et_pwd, "abcdef");
        // failNext, given 200 here, makes the next reset fail: the busy toast must appear, the
        // success toast must not, and the same click must work the second time.
        backend().failNext("/common/login/driver_forget_pwd", 200);
        click(set, R.id.post_btn);
        waitFor("the refusal", () -> ShadowToast.showedToast("服务器繁忙，请稍后再试"));
        assertFalse(ShadowToast.showedToast("密码已修改,请重新登录!"));
        click(set, R.id.post_btn);
        waitFor("the reset", () -> ShadowToast.showedToast("密码已修改,请重新登录!"));
        assertLogsIn(phone, "abcdef");
    }

    @Test
    public void passwordChangedWithTheOldOne() {
        // The session left by loggedInDriver, with password 123456, is what ModifyPwdActivity
        // changes, since it is opened with no intent extras.
        String phone = JobSupport.loggedInDriver();
        ModifyPwdActivity act = Robolectric.buildActivity(ModifyPwdActivity.class).setup().get();
        // Both the wrong old password and the mismatch are set, but only the mismatch is caught on
        // the click. The wrong old password is refused only after the server replies.
        type(act, R.id.id_et_old_pwd, "654321");
        type(act, R.id.id_et_new_pwd, "abcdef");
        type(act, R.id.id_et_new_pwds, "abcdeg");
        click(act, R.id.id_btn_sure);
        assertEquals("两次输入的密码不一样，请重新输入！", ShadowToast.getTextOfLatestToast());
        type(act, R.id.id_et_new_pwds, "abcdef");
        click(act, R.id.id_btn_sure);
        waitFor("the refusal", () -> ShadowToast.showedToast("原密码错误"));
        // Only the old password is corrected; the matching new passwords from the last try are
        // kept.
        type(act, R.id.id_et_old_pwd, "123456");
        click(act, R.id.id_btn_sure);
        waitFor("the change", act::isFinishing);
        assertEquals("修改成功", ShadowToast.getTextOfLatestToast());
        assertTrue(backend().overTls("/common/login/driver_reset_pwd"));
        assertLogsIn(phone, "abcdef");
    }
}
