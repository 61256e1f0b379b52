/*
 * Robolectric tests for the driver's identity check and for TestAct's label loading. The first
 * test walks PersionInfoActivity, then AuthenticateAct's form checks, then AuthStatusAct through
 * review, rejection, resubmission and approval. Each screen is built from the Intent the previous
 * one started, and backend().review moves the verification state. status rebuilds AuthStatusAct
 * after each backend change so the screen fetches the current state. The steps must run in
 * submit-then-review order, because the backend and the stored user set up by loggedInDriver carry
 * the state between them.
 */
package com.elrivo.taxi.driver;

import android.app.Activity;
import android.view.ViewGroup;
import android.widget.TextView;

import com.elrivo.taxi.driver.act.AuthStatusAct;
import com.elrivo.taxi.driver.act.AuthenticateAct;
import com.elrivo.taxi.driver.act.PersionInfoActivity;
import com.elrivo.taxi.driver.act.TestAct;
import com.elrivo.taxi.driver.utils.UserUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

import static com.elrivo.taxi.driver.JobSupport.text;
import static com.elrivo.taxi.driver.JobSupport.backend;
import static com.elrivo.taxi.driver.JobSupport.click;
import static com.elrivo.taxi.driver.JobSupport.loggedInDriver;
import static com.elrivo.taxi.driver.JobSupport.nextStarted;
import static com.elrivo.taxi.driver.JobSupport.shown;
import static com.elrivo.taxi.driver.JobSupport.type;
import static com.elrivo.taxi.driver.JobSupport.waitFor;
import static com.elrivo.taxi.driver.SignUpJobTest.toast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class IdentityJobTest {

    /** AuthStatusAct as PersionInfoActivity opens it, once its reply has been shown. */
    static AuthStatusAct status(String title) {
        // Built with no Intent, so the screen gets its state from its own request. A fresh
        // instance is needed after each backend change.
        AuthStatusAct act = Robolectric.buildActivity(AuthStatusAct.class).setup().get();
        // The reply arrives asynchronously. The title is the signal that it has been applied, and
        // the title changes with each state (review, failed, passed).
        waitFor("status " + title, () -> title.equals(text(act, R.id.tvTitle)));
        return act;
    }

    @Test
    public void identityIsSentThenShownInReviewFailedAndPassed() {
        String phone = loggedInDriver();
        PersionInfoActivity info = Robolectric.buildActivity(PersionInfoActivity.class).setup().get();
        // The info screen shows the unverified label before any submission; clicking its row opens
        // the form.
        waitFor("verify state", () -> "未认证".equals(text(info, R.id.id_tv_authentication)));
        click(info, R.id.id_rl_authentication);
        AuthenticateAct auth = Robolectric.buildActivity(AuthenticateAct.class, nextStarted(info)).setup().get();
        click(auth, R.id.btnCommit);
        toast("请输入真实姓名");
        type(auth, R.id.etRealName, "王芳");
        click(auth, R.id.btnCommit);
        toast("请输入身份证号");
        // Ten digits are too short for an ID number, so this must give the "wrong ID number" toast
        // and not a send.
        type(auth, R.id.etIdNum, "1101011990");
        click(auth, R.id.btnCommit);
        toast("请输入正确的身份证号");
        assertFalse(auth.isFinishing());
        // An 18-character number ending in a lowercase x is accepted.
        type(auth, R.id.etIdNum, "11010119900307123x");
        click(auth, R.id.btnCommit);
        toast("提交成功，请等待审核");
        assertTrue(auth.isFinishing());
        // After a successful send, the locally stored user is marked "2", the value this flow
        // reaches while awaiting review.
        assertEquals("2", UserUtil.getUser(RuntimeEnvironment.getApplication()).getIs_verify());

        AuthStatusAct review = status("正在审核");
        assertEquals("王芳", text(review, R.id.tvRealName));
        // The mask keeps the first 4 and the last 4 characters and upper-cases the x:
        // "11010119900307123x" becomes "1101" + 10 stars + "123X", 18 characters in all.
        assertEquals("1101**********123X", text(review, R.id.tvIdNum));
        assertFalse(shown(review, R.id.btnAhtu));

        backend().review(phone, false);
        AuthStatusAct failed = status("认证失败");
        assertTrue(shown(failed, R.id.btnAhtu));
        click(failed, R.id.btnAhtu);
        AuthenticateAct again = Robolectric.buildActivity(AuthenticateAct.class, nextStarted(failed)).setup().get();
        type(again, R.id.etRealName, "王芳");
        type(again, R.id.etIdNum, "110101199003071234");
        click(again, R.id.btnCommit);
        toast("提交成功，请等待审核");
        backend().review(phone, true);
        assertFalse(shown(status("认证成功"), R.id.btnAhtu));
    }

    @Test
    public void testScreenLoadsCommentLabels() {
        // The next labels request fails once, so the first TestAct gets an error reply.
        backend().failNext("/driver/system/labels", 200);
        TestAct failed = Robolectric.buildActivity(TestAct.class).setup().get();
        // The loading dialog closing marks the failed reply as handled.
        waitFor("the server's fault", () -> !ShadowDialog.getLatestDialog().isShowing());
        ((ViewGroup) ((ViewGroup) failed.findViewById(android.R.id.content)).getChildAt(0)).getChildAt(0).performClick();
        // A second instance loads the labels normally. Clicking the first child of the first
        // content view then logs them.
        TestAct act = Robolectric.buildActivity(TestAct.class).setup().get();
        waitFor("labels", () -> !ShadowDialog.getLatestDialog().isShowing());
        ViewGroup layout = (ViewGroup) ((ViewGroup) act.findViewById(android.R.id.content)).getChildAt(0);
        layout.getChildAt(0).performClick();
        boolean logged = false;
        // The click's result is visible only in the log, so the log is scanned for the list of
        // three labels.
        for (ShadowLog.LogItem item : ShadowLog.getLogs()) {
            logged |= item.msg.contains("[态度恶劣, 迟到很久, 言语粗鲁]");
        }
        assertTrue(logged);
    }
}
