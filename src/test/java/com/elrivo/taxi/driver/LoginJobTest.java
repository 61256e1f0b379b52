/*
 * Runs the driver app's login screens end to end under Robolectric against the backend from
 * JobSupport. Each test seeds accounts through backend(), fills in and clicks real activities,
 * then waits on the main looper for the reply before it checks toasts, the next started intent or
 * the stored user. Every account takes a fresh phone from newPhone, so tests in one run never
 * share an account. Screens reached by intent are built by hand with Robolectric.buildActivity
 * from the captured intent, because Robolectric records startActivity calls without launching the
 * screens.
 */
package com.elrivo.taxi.driver;

import android.content.Intent;
import android.os.Build;
import android.widget.TextView;

import com.elrivo.taxi.driver.act.DriverLoginActivity;
import com.elrivo.taxi.driver.act.DriverRegisterActivity;
import com.elrivo.taxi.driver.act.ForgotPwdActivity;
import com.elrivo.taxi.driver.act.LoginAct;
import com.elrivo.taxi.driver.act.Regist2Act;
import com.elrivo.taxi.driver.service.SocketService;
import com.elrivo.taxi.driver.utils.JpushUtil;
import com.elrivo.taxi.driver.utils.UserUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.util.Map;

import static com.elrivo.taxi.driver.JobSupport.backend;
import static com.elrivo.taxi.driver.JobSupport.click;
import static com.elrivo.taxi.driver.JobSupport.login;
import static com.elrivo.taxi.driver.JobSupport.newPhone;
import static com.elrivo.taxi.driver.JobSupport.nextStarted;
import static com.elrivo.taxi.driver.JobSupport.type;
import static com.elrivo.taxi.driver.JobSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class LoginJobTest {

    @Test
    public void driverLogsInToTheHomePage() {
        // Cleared first so the later wait proves this login set it. A true value left over from an
        // earlier test in the same JVM would otherwise pass at once.
        JpushUtil.isRegisterPush = false;
        String phone = JobSupport.loggedInDriver();
        // The user stored by UserUtil after the login reply must carry the phone that was typed in
        // as its username.
        assertEquals(phone, UserUtil.getUser(RuntimeEnvironment.getApplication()).getUsername());
        // getNextStartedService removes the intent it returns, so this reads the first service the
        // login started, which must be SocketService.
        Intent service = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        assertEquals(SocketService.class.getName(), service.getComponent().getClassName());
        // Polled rather than asserted, since nothing here holds the alias to be set before
        // MainActivity is started.
        waitFor("the JPush alias", () -> JpushUtil.isRegisterPush);
    }

    @Test
    public void emptyFieldsAndWrongPasswordStayOnTheLoginScreen() {
        String phone = newPhone();
        backend().addDriver(phone, "123456");
        // The empty-phone check happens on the click itself, so its toast is asserted with no
        // waitFor.
        LoginAct act = login("", "123456");
        assertEquals("请输入手机号", ShadowToast.getTextOfLatestToast());
        // The same screen is reused with the phone filled and the password emptied, so only the
        // password check can fail.
        type(act, R.id.etUserName, phone);
        type(act, R.id.etPwd, "");
        click(act, R.id.btnSure);
        assertEquals("请输入密码", ShadowToast.getTextOfLatestToast());
        // A fresh LoginAct for the wrong password. That refusal comes back over the network, hence
        // waitFor, and no screen may be started after it.
        LoginAct wrong = login(phone, "654321");
        waitFor("the server's refusal", () -> ShadowToast.showedToast("账号或密码错误"));
        assertNull(Shadows.shadowOf(wrong).getNextStartedActivity());
    }

    @Test
    public void reviewMissingPapersAndDisabledEachGetTheirAnswer() {
        // Three fresh phones, one per answer: an applicant under review (true), one with papers
        // missing (false), and a driver who is then disabled.
        String review = newPhone(), papers = newPhone(), banned = newPhone();
        backend().addApplicant(review, "123456", true);
        backend().addApplicant(papers, "123456", false);
        backend().addDriver(banned, "123456");
        backend().disable(banned);

        LoginAct act = login(review, "123456");
        waitFor("the review answer", () -> ShadowToast.showedToast("此账号的资料正在审核"));
        assertNull(Shadows.shadowOf(act).getNextStartedActivity());

        // Missing papers route to Regist2Act, whose intent carries a Map under "mapkey" with
        // non-empty driver_id and car_id.
        Intent next = nextStarted(login(papers, "123456"));
        assertEquals(Regist2Act.class.getName(), next.getComponent().getClassName());
        Map data = (Map) next.getSerializableExtra("mapkey");
        assertTrue(!String.valueOf(data.get("driver_id")).isEmpty() && !String.valueOf(data.get("car_id")).isEmpty());
        // The papers screen is built from that same intent to check that its type tip names 快车.
        Regist2Act papersAct = Robolectric.buildActivity(Regist2Act.class, next).setup().get();
        assertTrue(((TextView) papersAct.findViewById(R.id.tvTypeTip)).getText().toString().contains("快车"));

        act = login(banned, "123456");
        waitFor("the disabled answer", () -> ShadowToast.showedToast("此账号涉嫌违规，暂时禁用"));
        assertNull(Shadows.shadowOf(act).getNextStartedActivity());
    }

    @Test
    public void loginFromAnotherDeviceGoesThroughThePhoneCheck() {
        String phone = newPhone();
        backend().addDriver(phone, "123456");
        // Build.SERIAL is swapped for the first login only, and the finally block restores it, so
        // later logins and later tests see the usual serial.
        String serial = Build.SERIAL;
        ReflectionHelpers.setStaticField(Build.class, "SERIAL", "OTHERPHONE1");
        try {
            assertEquals(MainActivity.class.getName(), nextStarted(login(phone, "123456")).getComponent().getClassName());
        } finally {
            ReflectionHelpers.setStaticField(Build.class, "SERIAL", serial);
        }
        // Back on the usual serial, the same account is routed to ForgotPwdActivity for the phone
        // check instead of MainActivity.
        Intent next = nextStarted(login(phone, "123456"));
        assertEquals(ForgotPwdActivity.class.getName(), next.getComponent().getClassName());
        ForgotPwdActivity check = Robolectric.buildActivity(ForgotPwdActivity.class, next).setup().get();
        type(check, R.id.etUserName, phone);
        click(check, R.id.btnGetVerCode);
        // lastSms stays null until the code request has reached the backend, so it is polled
        // before it is read.
        waitFor("the device SMS", () -> backend().lastSms(phone, 6) != null);
        type(check, R.id.etVerificationCode, backend().lastSms(phone, 6));
        click(check, R.id.next_btn);
        // A passed check finishes the screen. The success toast and the TLS use of
        // driver_reset_device are asserted afterwards.
        waitFor("the phone check", check::isFinishing);
        assertEquals("验证成功", ShadowToast.getTextOfLatestToast());
        assertTrue(backend().overTls("/common/login/driver_reset_device"));

        // After the check the device is accepted again, and login reaches MainActivity.
        assertEquals(MainActivity.class.getName(), nextStarted(login(phone, "123456")).getComponent().getClassName());
    }

    @Test
    public void knownPhoneOnTheSignUpScreenLogsInWithItsPassword() {
        String phone = newPhone();
        backend().addDriver(phone, "123456");
        DriverRegisterActivity reg = Robolectric.buildActivity(DriverRegisterActivity.class).setup().get();
        type(reg, R.id.et_phone, phone);
        // A phone that already has an account is sent from the sign-up screen to
        // DriverLoginActivity rather than on through registration.
        click(reg, R.id.post_btn);
        Intent next = nextStarted(reg);
        assertEquals(DriverLoginActivity.class.getName(), next.getComponent().getClassName());
        DriverLoginActivity act = Robolectric.buildActivity(DriverLoginActivity.class, next).setup().get();
        // The wrong password is tried first on the same screen, so that screen must still accept a
        // second attempt after the refusal.
        type(act, R.id.et_pwd, "654321");
        click(act, R.id.post_btn);
        waitFor("the server's refusal", () -> ShadowToast.showedToast("账号或密码错误"));
        type(act, R.id.et_pwd, "123456");
        click(act, R.id.post_btn);
        assertEquals(MainActivity.class.getName(), nextStarted(act).getComponent().getClassName());
        assertEquals(phone, UserUtil.getUser(act).getUsername());
        // The sign-up screen closes only after the successful login, so its finish is waited for
        // last.
        waitFor("the sign-up screen to close", reg::isFinishing);
    }
}
