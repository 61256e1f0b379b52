/*
 * Robolectric tests for the driver's information screens: messages, recommend and share, settings
 * (help guide, law page, about, logout), update check, feedback, and the sign-up agreement. Each
 * test reaches its screen the way a driver would, by clicking an entry and building the started
 * activity through entry and open. Most tests wait for asynchronous replies from the shared
 * backend before checking. dragToEnd imitates slow finger drags, so lists that load more when
 * scrolling settles at the end actually fire. updateCheckFollowsTheOfferedVersion changes the
 * backend's offered version and restores the baseline in finally.
 */
package com.elrivo.taxi.driver;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.elrivo.taxi.driver.act.AboutActivity;
import com.elrivo.taxi.driver.act.DriverRegisterActivity;
import com.elrivo.taxi.driver.act.FeedbackActivity;
import com.elrivo.taxi.driver.act.LoginAct;
import com.elrivo.taxi.driver.act.MessageAct;
import com.elrivo.taxi.driver.act.PersonCenterAct;
import com.elrivo.taxi.driver.act.ProfessionalHelpAct;
import com.elrivo.taxi.driver.act.RecommentAct;
import com.elrivo.taxi.driver.act.RegistAct;
import com.elrivo.taxi.driver.act.SettingAct;
import com.elrivo.taxi.driver.act.WebViewActivity;
import com.elrivo.taxi.driver.adapter.MessageAdapter;
import com.elrivo.taxi.driver.service.LocationService;
import com.elrivo.taxi.driver.service.SocketService;
import com.elrivo.taxi.driver.utils.UserUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.HashMap;

import backend.Backend;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.tencent.qq.QQ;
import cn.sharesdk.tencent.qzone.QZone;
import cn.sharesdk.wechat.friends.Wechat;

import static com.elrivo.taxi.driver.JobSupport.backend;
import static com.elrivo.taxi.driver.JobSupport.click;
import static com.elrivo.taxi.driver.JobSupport.loggedInDriver;
import static com.elrivo.taxi.driver.JobSupport.nextStarted;
import static com.elrivo.taxi.driver.JobSupport.shown;
import static com.elrivo.taxi.driver.JobSupport.type;
import static com.elrivo.taxi.driver.JobSupport.waitFor;
import static com.elrivo.taxi.driver.ProfileJobsTest.open;
import static com.elrivo.taxi.driver.JobSupport.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class InfoJobsTest {

    /** The person centre, opened with no extras as the home page's drawer does. */
    private static PersonCenterAct personCentre() {
        // No extras and no Intent, so it matches how the home page's drawer opens it.
        return Robolectric.buildActivity(PersonCenterAct.class).setup().get();
    }

    private static <T extends Activity> T entry(Activity from, int id, Class<T> cls) {
        // Clicks the entry, then hands the source screen and expected class to open. The screen it
        // returns is this method's result.
        click(from, id);
        return open(from, cls);
    }

    /** A driver's slow drags up the list to its end, each ending at rest (no fling), so the list reports it is idle. */
    private static void dragToEnd(RecyclerView list) {
        // A do-while, so at least one drag is sent even when the list already sits at its end.
        // That single drag is what makes a list at its end try to load more.
        int drags = 0;
        do {
            long t = SystemClock.uptimeMillis();
            // Each drag starts 5 px above the bottom edge and moves up to 5 px below the top, i.e.
            // almost the full height.
            float x = list.getWidth() / 2f, y = list.getHeight() - 5f;
            list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
            list.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, x, 5f, 0));
            // Holding still for about a second before release leaves near-zero velocity, so the
            // list settles without flinging.
            list.dispatchTouchEvent(MotionEvent.obtain(t, t + 1000, MotionEvent.ACTION_MOVE, x, 5f, 0));
            list.dispatchTouchEvent(MotionEvent.obtain(t, t + 1010, MotionEvent.ACTION_UP, x, 5f, 0));
        } while (++drags < 5 && list.canScrollVertically(1));
    }

    /**
     * row is the index among attached child views, not the adapter position. Callers read only
     * rows already laid out.
     */
    private static String rowText(RecyclerView list, int row, int id) {
        return ((TextView) list.getChildAt(row).findViewById(id)).getText().toString();
    }

    @Test
    public void messagesShowNoneThenAPageThenTheNextOnScroll() {
        String phone = loggedInDriver();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        click(main, R.id.rlRight);
        MessageAct messages = open(main, MessageAct.class);
        // With no messages, the placeholder image is shown. The 6 messages below are then picked
        // up by the refresh.
        waitFor("the empty list", () -> shown(messages, R.id.ivDefBg));
        for (int i = 1; i <= 6; i++) {
            backend().sendMessage(phone, "通知" + i);
        }
        messages.onRefresh();
        RecyclerView list = (RecyclerView) messages.findViewById(R.id.recyclerview);
        waitFor("the first page", () -> list.getAdapter().getItemCount() == 6 && list.getChildCount() > 0);
        assertFalse(shown(messages, R.id.ivDefBg));
        // The newest message comes first, and the content text carries a leading space.
        assertEquals(" 通知6", rowText(list, 0, R.id.id_tv_content));
        // The next request for more messages fails once. The two drags meet that failing load, the
        // test waits 800 ms for its answer, and a third drag retries.
        backend().failNext("/driver/user/account/message", 200);
        dragToEnd(list);
        dragToEnd(list);
        long end = System.currentTimeMillis() + 800;
        waitFor("the failed page's answer", () -> System.currentTimeMillis() > end);
        dragToEnd(list);
        // The retried page is empty: the list stays at 6 rows and the adapter stops showing its
        // loading footer.
        waitFor("the second page", () -> list.getAdapter().getItemCount() == 6 && !((MessageAdapter) list.getAdapter()).isShowFooter());
    }

    @Test
    public void recommendShowsTheQrCodeAndSharesToQqAndWechat() {
        loggedInDriver();
        RecommentAct rec = entry(personCentre(), R.id.rlRecommend, RecommentAct.class);
        ImageView qr = (ImageView) rec.findViewById(R.id.ivQRCode);
        waitFor("the QR code", () -> qr.getDrawable() != null);
        int[] items = {R.id.ll_qq, R.id.ll_zone, R.id.ll_wechat};
        String[] platforms = {QQ.NAME, QZone.NAME, Wechat.NAME};
        // Each round opens the sheet again from the bottom button and picks one platform; the
        // sheet must close after every pick.
        for (int i = 0; i < items.length; i++) {
            click(rec, R.id.btnBottom);
            Dialog sheet = ShadowDialog.getLatestDialog();
            sheet.findViewById(items[i]).performClick();
            assertEquals(platforms[i], ShareSDK.lastShare.get("platform"));
            assertFalse(sheet.isShowing());
        }
        // The last share's data carries the title, the invitation link for this driver, and the
        // logo image.
        HashMap<String, Object> share = ShareSDK.lastShare;
        assertEquals("邀请您成为司机", share.get("title"));
        assertTrue(String.valueOf(share.get("url")).startsWith("http://api.example/page/share?driver="));
        assertEquals("http://api.example/upload/logo.png", share.get("imageUrl"));
    }

    @Test
    public void settingsShowTheVersionAndOpenHelpLawAboutAndLogOut() {
        loggedInDriver();
        PersonCenterAct pc = personCentre();
        SettingAct set = entry(pc, R.id.rlSetting, SettingAct.class);
        assertEquals("v1.0.0", text(set, R.id.id_tv_ver));

        ProfessionalHelpAct help = entry(set, R.id.id_rl_updata, ProfessionalHelpAct.class);
        ViewPager pages = (ViewPager) help.findViewById(R.id.vp_guide);
        waitFor("the guide pages", () -> pages.getAdapter() != null);
        // The help guide has 3 pages and one dot per page.
        assertEquals(3, pages.getAdapter().getCount());
        ViewGroup dots = (ViewGroup) help.findViewById(R.id.ll_point_group);
        assertEquals(3, dots.getChildCount());
        // The dot positions are 0 until layout runs, so the test waits for them before measuring
        // spacing.
        waitFor("the dots laid out", () -> dots.getChildAt(1).getLeft() > 0);
        pages.setCurrentItem(2, false);
        View red = help.findViewById(R.id.view_red_point);
        // The red dot's left margin is the page index times the dot spacing. At page 2 with dots
        // 30 px apart, the expected margin is 2 × 30 = 60.
        assertEquals(2 * (dots.getChildAt(1).getLeft() - dots.getChildAt(0).getLeft()), ((RelativeLayout.LayoutParams) red.getLayoutParams()).leftMargin);

        click(set, R.id.id_rl_law);
        Intent law = nextStarted(set);
        // mapkey 0 selects the law page; the agreement test uses 1.
        assertEquals(0, law.getIntExtra("mapkey", -1));
        WebViewActivity page = Robolectric.buildActivity(WebViewActivity.class, law).setup().get();
        assertEquals("法律条款", text(page, R.id.tvTitle));
        WebView web = (WebView) page.findViewById(R.id.id_webview);
        waitFor("the law page", () -> shadowOf(web).getLastLoadDataWithBaseURL() != null);
        assertTrue(shadowOf(web).getLastLoadDataWithBaseURL().data.contains("法律条款"));
        // The law content must have been fetched over TLS.
        assertTrue(backend().overTls("/driver/user/account/law"));

        AboutActivity about = entry(set, R.id.id_rl_about, AboutActivity.class);
        assertEquals("V1.0.0", text(about, R.id.id_tv_version));
        waitFor("the company", () -> text(about, R.id.id_tv_phone).equals("400-000-0000"));
        assertEquals("示例市示例路1号", text(about, R.id.tvAddress));

        // Logout finishes settings, opens DriverRegisterActivity, clears the stored user, and
        // closes the person centre.
        click(set, R.id.id_tv_logout);
        waitFor("the logout", set::isFinishing);
        assertEquals(DriverRegisterActivity.class.getName(), nextStarted(set).getComponent().getClassName());
        assertNull(UserUtil.getUser(set));
        waitFor("the person centre to close", pc::isFinishing);
        // Stopped services are read in the order they were stopped: location first, then socket.
        assertEquals(LocationService.class.getName(), shadowOf(RuntimeEnvironment.getApplication()).getNextStoppedService().getComponent().getClassName());
        assertEquals(SocketService.class.getName(), shadowOf(RuntimeEnvironment.getApplication()).getNextStoppedService().getComponent().getClassName());
    }

    @Test
    public void updateCheckFollowsTheOfferedVersion() {
        Backend b = backend();
        SettingAct set = Robolectric.buildActivity(SettingAct.class).setup().get();
        try {
            click(set, R.id.id_rl_check_ver);
            // With the baseline offer, the check reports no new version, and the request went over
            // TLS.
            waitFor("no new version", () -> "暂无新版本".equals(ShadowToast.getTextOfLatestToast()));
            assertTrue(b.overTls("/driver/system/app_update"));
            b.failNext("/driver/system/app_update", 200);
            click(set, R.id.id_rl_check_ver);
            waitFor("the server's error", () -> "服务器繁忙，请稍后再试".equals(ShadowToast.getTextOfLatestToast()));
            // No version name offered reads as "no new version", the same as the baseline.
            b.setAppVersion(null, "", 1, "");
            click(set, R.id.id_rl_check_ver);
            waitFor("no version offered", () -> "暂无新版本".equals(ShadowToast.getTextOfLatestToast()));
            // The third argument decides how the offer is shown: 1 opens a dialog with a cancel
            // button, 2 opens one without it, and 9 gives the "update blocked" toast.
            b.setAppVersion("V1.1.0", "修复问题", 1, "http://api.example/upload/driver.apk");
            click(set, R.id.id_rl_check_ver);
            waitFor("the advised update", () -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
            Dialog offer = ShadowDialog.getLatestDialog();
            assertEquals("修复问题", ((TextView) offer.findViewById(R.id.tv_update_content)).getText().toString());
            assertTrue(offer.findViewById(R.id.bt_cancle).getVisibility() == View.VISIBLE);
            offer.findViewById(R.id.bt_cancle).performClick();
            b.setAppVersion("V1.1.0", "必须更新", 2, "http://api.example/upload/driver.apk");
            click(set, R.id.id_rl_check_ver);
            // The forced offer must be a new dialog, not the advised one closed above.
            waitFor("the forced update", () -> ShadowDialog.getLatestDialog() != offer && ShadowDialog.getLatestDialog().isShowing());
            assertEquals(View.GONE, ShadowDialog.getLatestDialog().findViewById(R.id.bt_cancle).getVisibility());
            b.setAppVersion("V1.1.0", "", 9, "");
            click(set, R.id.id_rl_check_ver);
            waitFor("the blocked update", () -> "此版本禁止更新".equals(ShadowToast.getTextOfLatestToast()));
        } finally {
            // The offer is restored even when a step fails, so later tests see the baseline
            // version.
            b.setAppVersion("V1.0.0", "首个版本", 1, "http://api.example/upload/driver.apk");
        }
    }

    @Test
    public void feedbackIsSentEmptyRefusedAndListedWithReplies() {
        String phone = loggedInDriver();
        SettingAct set = Robolectric.buildActivity(SettingAct.class).setup().get();
        FeedbackActivity fb = entry(set, R.id.id_rl_help, FeedbackActivity.class);
        waitFor("no feedback yet", () -> shown(fb, R.id.ivDefBg));
        // An empty text is refused with a toast before any request is made.
        click(fb, R.id.id_btn_sure);
        assertEquals("请输入您宝贵的意见", ShadowToast.getTextOfLatestToast());
        type(fb, R.id.etFeelBack, "接单提示音太小");
        click(fb, R.id.id_btn_sure);
        waitFor("the feedback to be sent", fb::isFinishing);
        assertEquals("感谢您的宝贵意见", ShadowToast.getTextOfLatestToast());
        // The reply is attached to the first feedback only, so the list can show one row with a
        // reply and one without.
        backend().replyFeedback(phone, "已调大提示音");
        FeedbackActivity second = entry(set, R.id.id_rl_help, FeedbackActivity.class);
        type(second, R.id.etFeelBack, "希望增加夜间模式");
        click(second, R.id.id_btn_sure);
        waitFor("the second feedback", second::isFinishing);

        FeedbackActivity list = entry(set, R.id.id_rl_help, FeedbackActivity.class);
        RecyclerView rows = (RecyclerView) list.findViewById(R.id.recyclerview);
        // The count of 3 is the two feedback rows plus one more adapter item. The test waits for
        // at least the two rows to be laid out before reading them.
        waitFor("the feedback list", () -> rows.getAdapter().getItemCount() == 3 && rows.getChildCount() >= 2);
        // Newest first: the second feedback has no reply panel, and the first shows the backend's
        // reply.
        assertEquals("希望增加夜间模式", rowText(rows, 0, R.id.user_comment));
        assertFalse(rows.getChildAt(0).findViewById(R.id.service_ll).getVisibility() == View.VISIBLE);
        assertEquals("接单提示音太小", rowText(rows, 1, R.id.user_comment));
        assertEquals("已调大提示音", rowText(rows, 1, R.id.service_comment));
        assertTrue(rows.getChildAt(1).findViewById(R.id.service_ll).getVisibility() == View.VISIBLE);
        dragToEnd(rows);
        // Dragging past the end drops the count from 3 to 2 and shows the "no more data" toast.
        waitFor("the end of the list", () -> rows.getAdapter().getItemCount() == 2);
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.no_more_data), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void agreementOpensFromSignUp() {
        LoginAct login = Robolectric.buildActivity(LoginAct.class).setup().get();
        RegistAct sign = entry(login, R.id.btnRegister, RegistAct.class);
        click(sign, R.id.tvProtocal);
        Intent agreement = nextStarted(sign);
        // mapkey 1 selects the user agreement. Its content is HTML loaded with a base URL, and it
        // starts with an h3 heading.
        assertEquals(1, agreement.getIntExtra("mapkey", -1));
        WebViewActivity page = Robolectric.buildActivity(WebViewActivity.class, agreement).setup().get();
        assertEquals("用户协议", text(page, R.id.tvTitle));
        WebView web = (WebView) page.findViewById(R.id.id_webview);
        waitFor("the agreement", () -> shadowOf(web).getLastLoadDataWithBaseURL() != null);
        assertTrue(shadowOf(web).getLastLoadDataWithBaseURL().data.startsWith("<h3>"));
        assertTrue(shown(page, R.id.id_webview));
    }
}
