/*
 * Robolectric tests for the income screen, its share sheet, and the agent and partner purchase
 * flow. IncomeActivity shows totals and a paged earnings list fed by earn. share drives the share
 * sheet and reads ShareSDK.lastShare. agent opens WantAgentActivity from the income screen.
 * payPaid fakes a successful payment followed by the server's paid notice. PayTask's result status
 * is static and shared across tests: tests set it before paying, and the @After method puts back
 * 6001. Paying moves the driver from ordinary member to agent, then to partner, and each level
 * changes what the offer screen shows.
 */
package com.elrivo.taxi.driver;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.alipay.sdk.app.PayTask;
import com.elrivo.taxi.driver.act.DriverWalletActivity;
import com.elrivo.taxi.driver.act.IncomeActivity;
import com.elrivo.taxi.driver.act.WantAgentActivity;
import com.elrivo.taxi.driver.widget.recycleview.EasyRecyclerView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.math.BigDecimal;
import java.util.concurrent.locks.LockSupport;

import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.tencent.qq.QQ;
import cn.sharesdk.tencent.qzone.QZone;
import cn.sharesdk.wechat.friends.Wechat;

import static com.elrivo.taxi.driver.JobSupport.backend;
import static com.elrivo.taxi.driver.JobSupport.click;
import static com.elrivo.taxi.driver.JobSupport.nextStarted;
import static com.elrivo.taxi.driver.JobSupport.shown;
import static com.elrivo.taxi.driver.JobSupport.waitFor;
import static com.elrivo.taxi.driver.WalletJobsTest.earn;
import static com.elrivo.taxi.driver.WalletJobsTest.noScreenStarted;
import static com.elrivo.taxi.driver.JobSupport.text;
import static com.elrivo.taxi.driver.WalletJobsTest.toast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class IncomeJobsTest {

    @After
    public void unpaid() {
        // Reset after every test, so a test that never sets the status gets 6001. That is the
        // answer partnerOfferPaysUnpaidAndShares relies on for its first pay click.
        PayTask.setResultStatus("6001");
    }

    static IncomeActivity income(String level) {
        // Built with no Intent. The wait on the level label makes sure the screen's data has
        // arrived before the caller reads it.
        IncomeActivity income = Robolectric.buildActivity(IncomeActivity.class).setup().get();
        waitFor("the agent level", () -> text(income, R.id.tv_agent_level).equals(level));
        return income;
    }

    /** Opens the share sheet and picks one platform; answers the platform the share went to. */
    static Object share(Activity act, int item) {
        // Cleared first, so the title check below can only pass on data from this share and not an
        // earlier one.
        ShareSDK.lastShare = null;
        click(act, R.id.ivRight);
        Dialog sheet = ShadowDialog.getLatestDialog();
        sheet.findViewById(item).performClick();
        // Picking a platform must close the sheet as well as share.
        assertFalse(sheet.isShowing());
        assertEquals("邀请您成为司机", ShareSDK.lastShare.get("title"));
        return ShareSDK.lastShare.get("platform");
    }

    static WantAgentActivity agent(IncomeActivity income) {
        click(income, R.id.rl_agent_level);
        // Built from the Intent the level row started, so the offer screen gets exactly the extras
        // the income screen passes.
        return Robolectric.buildActivity(WantAgentActivity.class, nextStarted(income)).setup().get();
    }

    static void install(String pkg) {
        PackageInfo info = new PackageInfo();
        info.packageName = pkg;
        // Registers a fake installed package with Robolectric's package manager, so the app's
        // check for an installed client finds it. It is used for the WeChat package.
        Shadows.shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(info);
    }

    /** Pays on the open pay panel; the payment server's notice (the test's own call) marks the order paid. */
    static void payPaid(WantAgentActivity act, String phone) {
        // 9000 is the status this helper sets for a successful payment, in contrast to 6001 and
        // 8000 used elsewhere.
        PayTask.setResultStatus("9000");
        click(act, R.id.btn_pay);
        // Retries markProxyPaid for up to 10,000 ms, pausing 20 ms (20,000,000 ns) between tries.
        // It throws IllegalStateException until the app's pay request has placed an order, and the
        // assertion fails the test once the deadline passes.
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            try {
                backend().markProxyPaid(phone);
                return;
            } catch (IllegalStateException e) {
                assertTrue("no agent order was placed", System.currentTimeMillis() < end);
                LockSupport.parkNanos(20000000);
            }
        }
    }

    @Test
    public void incomeShowsTotalsListAndShares() {
        String phone = JobSupport.loggedInDriver();
        // The screen shows the amount without trailing zeros, so the expected text is built the
        // same way: 20.00 becomes "20" and 12.50 becomes "12.5".
        String earned = earn(phone, 2).stripTrailingZeros().toPlainString();
        DriverWalletActivity wallet = Robolectric.buildActivity(DriverWalletActivity.class).setup().get();
        click(wallet, R.id.rl_income);
        Intent started = nextStarted(wallet);
        assertEquals(IncomeActivity.class.getName(), started.getComponent().getClassName());
        IncomeActivity income = Robolectric.buildActivity(IncomeActivity.class, started).setup().get();
        // The three totals share one reply; "2" is the number of earnings created above.
        waitFor("the totals", () -> text(income, R.id.tv_total_amount).equals(earned));
        assertEquals("2", text(income, R.id.tv_total_number));
        assertEquals("本月收益￥" + earned, text(income, R.id.tv_total_income));
        RecyclerView list = ((EasyRecyclerView) income.findViewById(R.id.recyclerView)).getRecyclerView();
        waitFor("two rows", () -> list.getChildCount() == 2);
        // Each row names the passenger by the last four digits of the phone, e.g. a phone ending
        // 1234 gives "乘客1234".
        assertEquals("乘客" + phone.substring(phone.length() - 4), ((TextView) list.getChildAt(0).findViewById(R.id.tv_message)).getText().toString());
        // The row's time must match the form yyyy-MM-dd HH:mm, for example 2024-01-05 09:30.
        assertTrue(((TextView) list.getChildAt(0).findViewById(R.id.tv_date)).getText().toString().matches("\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d"));
        // Sharing needs the share data, which arrives with the agent level, so the test waits for
        // that label first.
        waitFor("the share data", () -> text(income, R.id.tv_agent_level).equals("普通会员"));
        assertEquals(QQ.NAME, share(income, R.id.ll_qq));
        assertEquals(QZone.NAME, share(income, R.id.ll_zone));
        assertEquals(Wechat.NAME, share(income, R.id.ll_wechat));
        // The next income-list request fails once. The refreshed screen must still fill the
        // totals, which come from their own request, and must not show the network-error toast.
        backend().failNext("/driver/user/account/my_income", 200);
        IncomeActivity failed = income("普通会员");
        failed.onRefresh();
        waitFor("the totals after a failed list", () -> text(failed, R.id.tv_total_amount).equals(earned));
        assertFalse(String.valueOf(ShadowToast.getTextOfLatestToast()).startsWith("网络开小差"));
    }

    @Test
    public void incomeLoadsTheNextPageAtTheEnd() {
        String phone = JobSupport.loggedInDriver();
        // Eleven earnings make one full page plus one row, so the 11th row can only come from a
        // second request.
        BigDecimal earned = earn(phone, 11);
        IncomeActivity income = Robolectric.buildActivity(IncomeActivity.class).setup().get();
        RecyclerView list = ((EasyRecyclerView) income.findViewById(R.id.recyclerView)).getRecyclerView();
        waitFor("the first page", () -> list.getAdapter().getItemCount() >= 10);
        assertEquals(earned.stripTrailingZeros().toPlainString(), text(income, R.id.tv_total_amount));
        // Scrolling to position 9, the last row of the first page, is what triggers loading the
        // next page; the count then reaches exactly 11.
        list.scrollToPosition(9);
        waitFor("the second page", () -> list.getAdapter().getItemCount() == 11);
        list.scrollToPosition(10);
        // Checks that the loaded 11th row can actually be bound and shown, not only counted.
        waitFor("the last row", () -> list.findViewHolderForAdapterPosition(10) != null);
    }

    @Test
    public void partnerOfferPaysUnpaidAndShares() {
        JobSupport.loggedInDriver();
        WantAgentActivity act = agent(income("普通会员"));
        assertEquals("1", text(act, R.id.tv_amount));
        WebView web = (WebView) act.findViewById(R.id.webview);
        assertEquals("https://api.example/page/agent", Shadows.shadowOf(web).getLastLoadedUrl());
        // The offer page is loaded over https with file access turned off.
        assertFalse(web.getSettings().getAllowFileAccess());
        // A plain-http link followed inside the page must not replace the loaded page, so the last
        // loaded URL stays the https agent page.
        Shadows.shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "http://api.example/page/partner");
        assertEquals("https://api.example/page/agent", Shadows.shadowOf(web).getLastLoadedUrl());
        click(act, R.id.btn_submit);
        assertTrue(shown(act, R.id.rl_pay));

        int toasts = ShadowToast.shownToastCount();
        // With status 6001 from the @After reset, the pay answer must bring no toast, no finish,
        // no new screen, and must leave the pay panel open.
        click(act, R.id.btn_pay);
        Dialog loading = ShadowDialog.getLatestDialog();
        waitFor("the pay order", () -> !loading.isShowing());
        assertTrue(backend().overTls("/driver/pay/proxy"));
        // There is no signal to wait on when nothing happens, so the test waits a fixed 800 ms
        // before checking that the state is unchanged.
        long end = System.currentTimeMillis() + 800;
        waitFor("the Alipay answer", () -> System.currentTimeMillis() > end);
        assertEquals(toasts, ShadowToast.shownToastCount());
        assertFalse(act.isFinishing());
        assertTrue(shown(act, R.id.rl_pay));
        noScreenStarted();
        // Status 8000 gives the "result being confirmed" toast and keeps the screen open.
        PayTask.setResultStatus("8000");
        click(act, R.id.btn_pay);
        waitFor("the pending answer", () -> "支付结果确认中".equals(toast()));
        assertFalse(act.isFinishing());

        // Choosing WeChat without its package installed gives the "install WeChat" toast. After
        // install, paying yields the "request failed" toast and the screen stays.
        click(act, R.id.rl_wechat);
        assertEquals("请安装最新版微信客户端!", toast());
        install("com.tencent.mm");
        click(act, R.id.rl_wechat);
        click(act, R.id.btn_pay);
        waitFor("the WeChat answer", () -> "发起请求失败".equals(toast()));
        assertFalse(act.isFinishing());
        // None of the attempts above paid, so the level is still ordinary member.
        income("普通会员");

        assertEquals(Wechat.NAME, share(act, R.id.ll_wechat));
    }

    @Test
    public void paidAgentOpensIncomeAndPartnerRefreshesIt() {
        String phone = JobSupport.loggedInDriver();
        WantAgentActivity act = agent(income("普通会员"));
        click(act, R.id.btn_submit);
        payPaid(act, phone);
        // The first payment finishes the offer screen and opens IncomeActivity, whose Intent is
        // reused below.
        Intent next = nextStarted(act);
        assertEquals(IncomeActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("支付成功", toast());
        assertTrue(act.isFinishing());

        IncomeActivity income = Robolectric.buildActivity(IncomeActivity.class, next).setup().get();
        waitFor("the agent level", () -> text(income, R.id.tv_agent_level).equals("代理商"));
        WantAgentActivity upgrade = agent(income);
        // For an agent, the level choice is hidden and the button offers the partner upgrade.
        assertEquals(View.GONE, upgrade.findViewById(R.id.rg_agent).getVisibility());
        assertEquals("升级成为合伙人", text(upgrade, R.id.btn_submit));
        assertEquals("3000", text(upgrade, R.id.tv_amount));
        click(upgrade, R.id.btn_submit);
        payPaid(upgrade, phone);
        waitFor("the partner level", () -> text(income, R.id.tv_agent_level).equals("合伙人"));
        assertTrue(upgrade.isFinishing());
        noScreenStarted();

        WantAgentActivity partner = agent(income);
        assertEquals("合伙人", text(partner, R.id.tvTitle));
        // A partner has nothing further to buy, so the submit button is hidden.
        assertFalse(shown(partner, R.id.btn_submit));
    }
}
