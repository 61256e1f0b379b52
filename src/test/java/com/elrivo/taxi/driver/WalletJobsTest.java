/*
 * Robolectric tests of the driver's wallet and withdrawal screens against the test backend from
 * JobSupport. Each test logs a driver in and builds earnings by posting the trip endpoints
 * directly through post(). It then has the identity check passed with verify(), opens MyWalletAct,
 * WithDrawCashAct, DriverWalletActivity or DriverWithDrawActivity, and checks their texts, toasts,
 * dialogs and the balance the server reports. verify and earn send with the session that
 * JobSupport.loggedInDriver sets up, so they must follow it.
 */
package com.elrivo.taxi.driver;

import android.app.Dialog;
import android.content.Intent;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.elrivo.taxi.driver.act.DriverWalletActivity;
import com.elrivo.taxi.driver.act.DriverWithDrawActivity;
import com.elrivo.taxi.driver.act.MyWalletAct;
import com.elrivo.taxi.driver.act.PersonCenterAct;
import com.elrivo.taxi.driver.act.WebViewActivity;
import com.elrivo.taxi.driver.act.WithDrawCashAct;
import com.elrivo.taxi.driver.event.UserInfoEvent;
import com.elrivo.taxi.driver.root.ReParam;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;
import org.xutils.x;

import java.math.BigDecimal;

import static com.elrivo.taxi.driver.JobSupport.text;
import static com.elrivo.taxi.driver.JobSupport.backend;
import static com.elrivo.taxi.driver.JobSupport.click;
import static com.elrivo.taxi.driver.JobSupport.nextStarted;
import static com.elrivo.taxi.driver.JobSupport.type;
import static com.elrivo.taxi.driver.JobSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class WalletJobsTest {

    /** Sends a request with the logged-in driver's session, as the app's own screens do; answers the reply. */
    static JSONObject post(String path, Object... kv) {
        // Arguments alternate key and value; an odd count throws ArrayIndexOutOfBoundsException
        // before any request, and a key that is not a String throws ClassCastException.
        ReParam rp = new ReParam();
        for (int i = 0; i < kv.length; i += 2) {
            rp.put((String) kv[i], kv[i + 1]);
        }
        try {
            // postSync blocks the test thread until the reply arrives, so callers can read the
            // result on the next line.
            JSONObject reply = new JSONObject(x.http().postSync(rp.getRP(RuntimeEnvironment.getApplication(), "https://api.example" + path), String.class));
            // Any code other than 0 fails the test, with the path and the whole reply in the
            // message.
            assertEquals(path + ": " + reply, 0, reply.getInt("code"));
            return reply;
        } catch (Throwable e) {
            throw new AssertionError(e);
        }
    }

    /** The logged-in driver goes to work and drives the given number of passengers to the bill; answers the sum earned. */
    static BigDecimal earn(String phone, int fares) {
        // Marks the driver at work before any order is placed.
        post("/driver/user/account/is_work", "is_work", 1);
        BigDecimal sum = BigDecimal.ZERO;
        for (int i = 0; i < fares; i++) {
            // The passenger's phone is "137" plus the driver's number after its first three
            // digits, e.g. "13800001234" gives "13700001234"; bookTime 0 makes a real-time order.
            String id = backend().placeOrder("137" + phone.substring(3), "火车站", 39.90, 116.40, "机场", 39.95, 116.45, 0);
            post("/driver/user/account/order_confirm", "order_id", id);
            // The trip states are posted in this order, after the confirm and before fee_confirm.
            for (String step : new String[]{"came", "shuttle_guests", "arrival"}) {
                post("/driver/user/account/" + step, "order_id", id);
            }
            // BigDecimal keeps the amounts exact; a reply without data or total_amount throws here
            // rather than adding zero.
            sum = sum.add(new BigDecimal(post("/driver/express/orders/fee_confirm", "order_id", id, "extra_fee", 0)
                    .optJSONObject("data").optString("total_amount")));
        }
        return sum;
    }

    /** The driver's identity check, sent and passed by staff: withdrawals are open to the name "张三". */
    static void verify(String phone) {
        // The fixed name is the one the withdrawal tests expect in the account fields; a
        // withdrawal under any other name is refused later.
        post("/driver/user/account/driver_verify", "realname", "张三", "id_card", "110101199001011234");
        // Passes the review at once, opening withdrawals to this driver.
        backend().review(phone, true);
    }

    static String toast() {
        // Gives the newest toast, which may be left over from an earlier step, so a check right
        // after a click relies on the screen toasting synchronously.
        return ShadowToast.getTextOfLatestToast();
    }

    /** Waits for SureDialog with the server's message. */
    static Dialog sureDialog() {
        // The content view must be present as well, so a showing dialog with another layout does
        // not count.
        waitFor("the sure dialog", () -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                && ShadowDialog.getLatestDialog().findViewById(R.id.tv_sure_content) != null);
        return ShadowDialog.getLatestDialog();
    }

    /** Asserts that no screen of the app was started (permission requests aside). */
    static void noScreenStarted() {
        // Consumes every queued start; an intent with no component (such as a permission request)
        // passes, any explicit screen fails.
        for (Intent i; (i = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null; ) {
            assertNull(i.toString(), i.getComponent());
        }
    }

    /** Drags the list up slowly (no fling), as a driver does to reach its end. */
    static void dragUp(View view) {
        // All events share the down time t.
        long t = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 50, 200, 0));
        for (int i = 1; i <= 4; i++) {
            // Moves are 1000 ms apart and 20 px each: 200, 180, 160, 140, 120, about 20 px per
            // second, far below a fling velocity.
            view.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 1000, MotionEvent.ACTION_MOVE, 50, 200 - i * 20, 0));
        }
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 5000, MotionEvent.ACTION_UP, 50, 120, 0));
    }

    static String balance() {
        // The balance as the server's string, read from the first wallet page.
        return post("/driver/user/wallet", "page", 1).optJSONObject("data").optString("withdraw_amount");
    }

    /**
     * Counts UserInfoEvent posts while registered on the default EventBus; the class and method
     * are public for EventBus to reach them.
     */
    public static class Seen {
        public int userInfo;

        @Subscribe
        public void on(UserInfoEvent e) {
            userInfo++;
        }
    }

    @Test
    public void walletShowsBalanceAndRecordsAndTips() {
        String phone = JobSupport.loggedInDriver();
        // Strips trailing zeros to match the screen's form, e.g. a sum of 51.00 becomes "51".
        String earned = earn(phone, 2).stripTrailingZeros().toPlainString();
        PersonCenterAct center = Robolectric.buildActivity(PersonCenterAct.class).setup().get();
        click(center, R.id.rlWallet);
        MyWalletAct wallet = Robolectric.buildActivity(MyWalletAct.class, nextStarted(center)).setup().get();
        waitFor("the balance", () -> text(wallet, R.id.tvTotalBalance).equals(earned));
        RecyclerView list = (RecyclerView) wallet.findViewById(R.id.recyclerview);
        // Two fares give two income records.
        waitFor("two records", () -> list.getChildCount() == 2);
        assertEquals("收入", text(wallet, R.id.tvName));
        assertTrue(((TextView) list.getChildAt(1).findViewById(R.id.tvPrice)).getText().toString().startsWith("+"));

        verify(phone);
        post("/driver/user/wallet/withdraw", "pay_bank_name", "张三", "pay_bank_account", "6222020200112233445", "price", "5");
        // The withdrawal was posted behind the screen's back, so the list is reloaded by hand.
        wallet.onRefresh();
        // The new withdrawal comes first in the list, ahead of the two incomes.
        waitFor("the withdrawal on top", () -> list.getChildCount() == 3);
        assertEquals("提现", ((TextView) list.getChildAt(0).findViewById(R.id.tvName)).getText().toString());
        assertEquals("-5", ((TextView) list.getChildAt(0).findViewById(R.id.tvPrice)).getText().toString());
        // The balance falls by the 5 withdrawn, e.g. 51 becomes "46".
        assertEquals(new BigDecimal(earned).subtract(new BigDecimal(5)).stripTrailingZeros().toPlainString(), text(wallet, R.id.tvTotalBalance));

        click(wallet, R.id.ivHelp);
        Intent tips = nextStarted(wallet);
        // The int extra 2 picks the wallet tips page.
        assertEquals(2, tips.getIntExtra("mapkey", 0));
        WebViewActivity web = Robolectric.buildActivity(WebViewActivity.class, tips).setup().get();
        assertEquals("钱包提示", text(web, R.id.tvTitle));
        ShadowWebView page = Shadows.shadowOf((WebView) web.findViewById(R.id.id_webview));
        // The tips arrive through loadDataWithBaseURL, so that call's data is what is checked.
        waitFor("the tips page", () -> page.getLastLoadDataWithBaseURL() != null && page.getLastLoadDataWithBaseURL().data.contains("提现"));
    }

    @Test
    public void walletPagesOnDragAndShowsEveryRecord() {
        String phone = JobSupport.loggedInDriver();
        earn(phone, 1);
        verify(phone);
        // Ten withdrawals of 0.1 plus one income make eleven records.
        for (int i = 0; i < 10; i++) {
            post("/driver/user/wallet/withdraw", "pay_bank_name", "张三", "pay_bank_account", "6222020200112233445", "price", "0.1");
        }
        MyWalletAct wallet = Robolectric.buildActivity(MyWalletAct.class).setup().get();
        RecyclerView list = (RecyclerView) wallet.findViewById(R.id.recyclerview);
        waitFor("the first page", () -> list.getAdapter().getItemCount() >= 10);
        // A holder exists only for a bound row, so the list is scrolled before the row is read.
        list.scrollToPosition(9);
        waitFor("the tenth record", () -> list.findViewHolderForAdapterPosition(9) != null);
        assertEquals("-0.1", ((TextView) list.findViewHolderForAdapterPosition(9).itemView.findViewById(R.id.tvPrice)).getText().toString());
        // Only a drag at the end of the list asks for the next page; one drag may not be enough,
        // so two are made.
        list.scrollToPosition(list.getAdapter().getItemCount() - 1);
        dragUp(list);
        dragUp(list);
        // View type 0 must be at position 10, so an item of another type there does not pass as
        // the eleventh record.
        waitFor("the second page", () -> list.getAdapter().getItemCount() >= 11 && list.getAdapter().getItemViewType(10) == 0);
        list.scrollToPosition(10);
        waitFor("the eleventh record", () -> list.findViewHolderForAdapterPosition(10) != null);
        // The income is the oldest record, so it lands at the end, on the second page.
        assertEquals("收入", ((TextView) list.findViewHolderForAdapterPosition(10).itemView.findViewById(R.id.tvName)).getText().toString());
        // Waits 800 ms so late answers to repeated page requests can arrive; exactly eleven then
        // shows no page was added twice.
        long end = System.currentTimeMillis() + 800;
        waitFor("the answers to settle", () -> System.currentTimeMillis() > end);
        assertEquals(11, list.getAdapter().getItemCount());
    }

    @Test
    public void withdrawShowsTheServersMessage() {
        String phone = JobSupport.loggedInDriver();
        earn(phone, 1);
        verify(phone);
        // Read before the withdrawal for the check at the end of the test.
        String before = balance();
        MyWalletAct wallet = Robolectric.buildActivity(MyWalletAct.class).setup().get();
        click(wallet, R.id.btnWithDrawCash);
        WithDrawCashAct cash = Robolectric.buildActivity(WithDrawCashAct.class, nextStarted(wallet)).setup().get();
        assertEquals("提现", text(cash, R.id.tvTitle));
        // The account holder is the name verify sent.
        waitFor("the bank info", () -> text(cash, R.id.tvWithDrawAccount).equals("张三"));
        type(cash, R.id.etCardNum, "6222020200112233445");
        type(cash, R.id.etWithDrawMuch, "3");
        click(cash, R.id.btnWithDrawCash);
        Dialog sure = sureDialog();
        assertEquals("提现申请已提交，预计1-3个工作日到账", ((TextView) sure.findViewById(R.id.tv_sure_content)).getText().toString());
        sure.findViewById(R.id.btn_sure).performClick();
        // Confirming the dialog closes the withdrawal screen.
        assertTrue(cash.isFinishing());
        // compareTo ignores scale, so "10" and "10.00" count as equal.
        assertEquals(new BigDecimal(before).subtract(new BigDecimal(3)).compareTo(new BigDecimal(balance())), 0);
    }

    @Test
    public void withdrawIsRefusedUnverifiedWithBadCardOrAmount() {
        String phone = JobSupport.loggedInDriver();
        earn(phone, 1);
        WithDrawCashAct cash = Robolectric.buildActivity(WithDrawCashAct.class).setup().get();
        // Before verification the screen shows the prompt and blocks the button.
        waitFor("the unverified prompt", () -> text(cash, R.id.tvWithDrawAccount).equals("请先实名认证"));
        assertFalse(cash.findViewById(R.id.btnWithDrawCash).isEnabled());

        verify(phone);
        // A new screen is built because the first one loaded its state while unverified.
        WithDrawCashAct verified = Robolectric.buildActivity(WithDrawCashAct.class).setup().get();
        waitFor("the bank info", () -> text(verified, R.id.tvWithDrawAccount).equals("张三"));
        assertTrue(verified.findViewById(R.id.btnWithDrawCash).isEnabled());
        // A 15-digit card is refused; the toast is read without waiting, so this check runs before
        // any request.
        type(verified, R.id.etCardNum, "622202020011223");
        type(verified, R.id.etWithDrawMuch, "1");
        click(verified, R.id.btnWithDrawCash);
        assertEquals("请输入正确卡号", toast());
        type(verified, R.id.etCardNum, "6222020200112233445");
        type(verified, R.id.etWithDrawMuch, "");
        click(verified, R.id.btnWithDrawCash);
        assertEquals("请输入提现金额", toast());
        // More than the balance passes the local checks and is refused by the server, leaving the
        // screen open.
        type(verified, R.id.etWithDrawMuch, "99999");
        click(verified, R.id.btnWithDrawCash);
        waitFor("the server's refusal", () -> "可提现余额不足".equals(toast()));
        assertFalse(verified.isFinishing());
    }

    @Test
    public void driverWalletWithdrawsAllAndRefreshes() {
        String phone = JobSupport.loggedInDriver();
        String earned = earn(phone, 1).stripTrailingZeros().toPlainString();
        verify(phone);
        Seen seen = new Seen();
        // Registered before the screens open so the event they post is counted; finally
        // unregisters it so later tests on the default bus are not affected.
        EventBus.getDefault().register(seen);
        try {
            DriverWalletActivity wallet = Robolectric.buildActivity(DriverWalletActivity.class).setup().get();
            waitFor("the balance", () -> text(wallet, R.id.tv_balance).equals(earned));
            click(wallet, R.id.btn_submit);
            Intent next = nextStarted(wallet);
            // The wallet passes its whole balance on as the amount extra.
            assertEquals(earned, next.getStringExtra("amount"));
            DriverWithDrawActivity draw = Robolectric.buildActivity(DriverWithDrawActivity.class, next).setup().get();
            assertEquals("本次可提现" + earned + "元", text(draw, R.id.tv_this_withdraw));
            waitFor("the name from the server", () -> text(draw, R.id.et_name).equals("张三"));
            type(draw, R.id.et_number, "6222020200112233445");
            // This button fills the amount with the whole balance.
            click(draw, R.id.tv_total_withdraw);
            assertEquals(earned, text(draw, R.id.et_amount));
            click(draw, R.id.post_btn);
            Dialog sure = sureDialog();
            assertEquals("提现申请已提交，预计1-3个工作日到账", ((TextView) sure.findViewById(R.id.tv_sure_content)).getText().toString());
            // A successful withdrawal posts exactly one UserInfoEvent.
            assertEquals(1, seen.userInfo);
            // The wallet screen, still open behind, reloads its balance down to "0".
            waitFor("the refreshed balance", () -> text(wallet, R.id.tv_balance).equals("0"));
            sure.findViewById(R.id.btn_sure).performClick();
            assertTrue(draw.isFinishing());
        } finally {
            EventBus.getDefault().unregister(seen);
        }
    }

    @Test
    public void driverWithdrawChecksNameCardAmountAndBalance() {
        String phone = JobSupport.loggedInDriver();
        // A driver with no earnings yet, so the balance is "0".
        DriverWalletActivity empty = Robolectric.buildActivity(DriverWalletActivity.class).setup().get();
        waitFor("the balance", () -> text(empty, R.id.tv_balance).equals("0"));
        click(empty, R.id.btn_submit);
        waitFor("the no-balance toast", () -> "没有可提现的金额".equals(toast()));
        // The no-balance toast must not come with any screen started.
        noScreenStarted();

        earn(phone, 1);
        verify(phone);
        DriverWalletActivity wallet = Robolectric.buildActivity(DriverWalletActivity.class).setup().get();
        waitFor("the balance", () -> !text(wallet, R.id.tv_balance).equals("0.00"));
        click(wallet, R.id.btn_submit);
        DriverWithDrawActivity draw = Robolectric.buildActivity(DriverWithDrawActivity.class, nextStarted(wallet)).setup().get();
        waitFor("the name from the server", () -> text(draw, R.id.et_name).equals("张三"));
        type(draw, R.id.et_name, "");
        click(draw, R.id.post_btn);
        assertEquals("请输入正确的银行开户名", toast());
        type(draw, R.id.et_name, "李四");
        // A 23-digit card is refused locally.
        type(draw, R.id.et_number, "62220202001122334455667");
        click(draw, R.id.post_btn);
        assertEquals("请输入正确银行卡号", toast());
        type(draw, R.id.et_number, "6222020200112233445");
        click(draw, R.id.post_btn);
        assertEquals("请输入提现金额", toast());
        click(draw, R.id.tv_total_withdraw);
        click(draw, R.id.post_btn);
        // The name 李四 passes the local checks, but the server refuses it since verification was
        // sent as 张三.
        waitFor("the server's refusal", () -> "开户名须与实名认证姓名一致".equals(toast()));
        // The backend saw the withdraw request arrive over TLS.
        assertTrue(backend().overTls("/driver/user/wallet/withdraw"));
    }
}
