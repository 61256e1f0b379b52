/*
 * Exercises the home screen and the services it starts. It covers the stats and running-orders
 * list with each row routed by its order's stage, going to work and resting with the push service,
 * and sending unreviewed drivers to their papers. It also covers the update offer and the
 * five-second position upload. Orders are put into each state by posting driver API calls directly
 * with the saved session cookie, and the screens are then checked against what the backend holds.
 * Waits poll for network replies, and looper idling advances the time the services wait on.
 */
package com.elrivo.taxi.driver;

import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.elrivo.taxi.driver.act.ConfirmOrderAct;
import com.elrivo.taxi.driver.act.DriverLoginActivity;
import com.elrivo.taxi.driver.act.DriverPerfectInfoActivity;
import com.elrivo.taxi.driver.act.DriverPerfectUploadActivity;
import com.elrivo.taxi.driver.act.OrderDetailAct;
import com.elrivo.taxi.driver.act.PersonCenterAct;
import com.elrivo.taxi.driver.act.RunningOrderAct;
import com.elrivo.taxi.driver.act.SettingAct;
import com.elrivo.taxi.driver.service.LocationService;
import com.elrivo.taxi.driver.service.SocketService;
import com.elrivo.taxi.driver.utils.SharedPreUtil;
import com.elrivo.taxi.driver.utils.UserUtil;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;
import org.xutils.http.cookie.DbCookieStore;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import static com.elrivo.taxi.driver.JobSupport.backend;
import static com.elrivo.taxi.driver.JobSupport.click;
import static com.elrivo.taxi.driver.JobSupport.nextStarted;
import static com.elrivo.taxi.driver.JobSupport.post;
import static com.elrivo.taxi.driver.JobSupport.shown;
import static com.elrivo.taxi.driver.JobSupport.waitFor;
import static com.elrivo.taxi.driver.JobSupport.text;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class HomeJobsTest {
    /**
     * Base of the driver endpoints that post calls directly, bypassing the screens.
     */
    private static final String API = "https://taxi.example/driver/";

    /** Leaves no session cookies behind: SocketService takes its key from the 2nd stored cookie. */
    @After
    public void forgetCookies() {
        DbCookieStore.INSTANCE.removeAll();
    }

    private static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    /** The session the app saved, to act as the driver's own phone does on other screens. */
    private static List<String> session() {
        // The value is wrapped in an ArrayList because Arrays.asList gives a fixed-size list.
        return new ArrayList<>(Arrays.asList(SharedPreUtil.getString(app(), "cookie")));
    }

    private static MainActivity home() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // A score of 5.0 in the view shows that the home info reply has been displayed.
        waitFor("the home info", () -> "5.0".equals(text(main, R.id.tv_service_score)));
        return main;
    }

    /** The update dialog for the version, once the update check's reply has come. */
    private static Dialog updateOffer(String version) {
        // The match uses contains, so the version without its V prefix, such as 1.0.1 for V1.0.1,
        // is found in the dialog text.
        waitFor("the update offer", () -> ShadowDialog.getLatestDialog().findViewById(R.id.tv_version) != null
                && ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.tv_version)).getText().toString().contains(version));
        return ShadowDialog.getLatestDialog();
    }

    private static Intent openRow(MainActivity main, int position) {
        RecyclerView list = (RecyclerView) main.findViewById(R.id.rvRunningOrder);
        // Scrolls first so the row gets bound; the holder is null until it is.
        list.scrollToPosition(position);
        waitFor("row " + position, () -> list.findViewHolderForAdapterPosition(position) != null);
        list.findViewHolderForAdapterPosition(position).itemView.performClick();
        return nextStarted(main);
    }

    @Test
    public void homeShowsStatsAndOrdersAndOpensEachRowByItsStatus() {
        JobSupport.loggedInDriver();
        List<String> me = session();
        // Marks the driver as at work before the orders are confirmed.
        post(API + "user/account/is_work", me, "is_work", "1");
        String[] ids = new String[4];
        for (int i = 0; i < ids.length; i++) {
            // Order 1 is timed one day ahead (86400 s), which makes it a booked order; the others
            // are immediate.
            ids[i] = TripSteps.order(i == 1 ? System.currentTimeMillis() / 1000 + 86400 : 0);
            post(API + "user/account/order_confirm", me, "order_id", ids[i]);
        }
        // Orders 2 and 3 go through the three trip steps, and only order 3 then has its fee
        // confirmed, so the four rows reach four different stages.
        for (int i = 2; i < ids.length; i++) {
            for (String step : new String[]{"came", "shuttle_guests", "arrival"}) {
                post(API + "user/account/" + step, me, "order_id", ids[i]);
            }
        }
        post(API + "express/orders/fee_confirm", me, "order_id", ids[3]);

        MainActivity main = home();
        RecyclerView list = (RecyclerView) main.findViewById(R.id.rvRunningOrder);
        waitFor("the orders", () -> list.getAdapter().getItemCount() == 4);
        assertTrue(shown(main, R.id.llBookOrder));
        assertEquals("1", text(main, R.id.tv_order_count));
        assertEquals("1", text(main, R.id.tvOrderNum));
        assertEquals("5.0", text(main, R.id.tv_service_score));
        assertEquals(" 秒 ", text(main, R.id.tvUnit));

        // Rows follow the order ids. An immediate order and a booked one both open RunningOrderAct
        // and are told apart by fromType 1 or 2.
        Intent running = openRow(main, 0);
        assertEquals(RunningOrderAct.class.getName(), running.getComponent().getClassName());
        assertEquals(ids[0], ((Map) running.getSerializableExtra("mapkey")).get("id"));
        assertEquals(1, ((Map) running.getSerializableExtra("mapkey")).get("fromType"));
        Intent booked = openRow(main, 1);
        assertEquals(RunningOrderAct.class.getName(), booked.getComponent().getClassName());
        assertEquals(2, ((Map) booked.getSerializableExtra("mapkey")).get("fromType"));
        assertEquals("预约", ((TextView) list.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.tvOrderType)).getText());
        assertEquals("未开始", ((TextView) list.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.tvStatus)).getText());
        // An arrived order with no confirmed fee opens the bill with its id as a plain string. An
        // order with a confirmed fee opens the order details.
        Intent bill = openRow(main, 2);
        assertEquals(ConfirmOrderAct.class.getName(), bill.getComponent().getClassName());
        assertEquals(ids[2], bill.getStringExtra("mapkey"));
        Intent detail = openRow(main, 3);
        assertEquals(OrderDetailAct.class.getName(), detail.getComponent().getClassName());
        assertEquals("待支付", ((TextView) list.findViewHolderForAdapterPosition(3).itemView.findViewById(R.id.tvStatus)).getText());

        String later = TripSteps.order(0);
        post(API + "user/account/order_confirm", me, "order_id", later);
        // onRefresh is called directly, as a pull would call it, to reload the list with the fifth
        // order.
        main.onRefresh();
        waitFor("the refreshed list", () -> list.getAdapter().getItemCount() == 5);
    }

    @Test
    public void goingToWorkAndRestStartsAndStopsThePushChannel() {
        String phone = JobSupport.loggedInDriver();
        MainActivity main = home();
        // Clears the services that home started, so the next started service is the one the click
        // starts.
        Shadows.shadowOf(app()).clearStartedServices();
        click(main, R.id.tvDoWork);
        waitFor("going to work", () -> shown(main, R.id.tvDoRest) && shown(main, R.id.tv_working));
        Intent push = Shadows.shadowOf(app()).getNextStartedService();
        assertEquals(SocketService.class.getName(), push.getComponent().getClassName());
        Robolectric.buildService(SocketService.class, push).create().startCommand(0, 1).destroy(); // stopped while connecting
        // In the stored user, is_work reads 1 at work and 2 at rest.
        assertEquals("1", UserUtil.getUser(app()).getIs_work());
        click(main, R.id.tvDoRest);
        waitFor("resting", () -> shown(main, R.id.tvDoWork));
        // Resting stops the same push service.
        assertEquals(SocketService.class.getName(), Shadows.shadowOf(app()).getNextStoppedService().getComponent().getClassName());
        assertEquals("2", UserUtil.getUser(app()).getIs_work());

        PersonCenterAct center = Robolectric.buildActivity(PersonCenterAct.class).setup().get();
        // While resting, the center's button offers 出车. A fresh center after the click shows 收车,
        // taken from the server's state rather than from the first screen.
        waitFor("the person info", () -> "出车".equals(text(center, R.id.tvDoWork)));
        click(center, R.id.tvDoWork);
        waitFor("going to work", () -> "1".equals(UserUtil.getUser(app()).getIs_work()));
        PersonCenterAct again = Robolectric.buildActivity(PersonCenterAct.class).setup().get();
        waitFor("the server's duty state", () -> "收车".equals(text(again, R.id.tvDoWork)));
        // The service destroyed while connecting must leave no push connection open for this
        // driver.
        assertFalse("no push connection outlives its service", backend().pushOnline(phone));
    }

    private static MainActivity homeOf(String phone) {
        // Logs in as the given phone with password 123456, and MainActivity must be the next
        // screen. home() then builds its own instance and waits for the info.
        DriverLoginActivity login = Robolectric.buildActivity(DriverLoginActivity.class,
                new Intent().putExtra("username", phone)).setup().get();
        JobSupport.type(login, R.id.et_pwd, "123456");
        click(login, R.id.post_btn);
        assertEquals(MainActivity.class.getName(), nextStarted(login).getComponent().getClassName());
        return home();
    }

    private static Intent authDialogLeadsTo(MainActivity main) {
        click(main, R.id.tvDoWork);
        // The latest dialog must be the auth prompt the click opened; confirming it closes it and
        // starts the next screen.
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        dialog.findViewById(R.id.btn_sure).performClick();
        assertFalse(dialog.isShowing());
        return nextStarted(main);
    }

    @Test
    public void driversNotYetReviewedAreSentToTheirPapers() {
        String phone = JobSupport.newPhone();
        List<String> phone2 = new ArrayList<>();
        // Requests a registration SMS of type 3, then reads back the code the backend recorded for
        // it to register.
        post("https://api.example/common/login/get_sms_code", phone2, "username", phone, "sms_type", "3");
        post("https://api.example/common/register/driver_register", phone2, "username", phone, "password", "123456",
                "realname", "王师傅", "number", "京B12345", "work_mode", "1", "phone_code", backend().lastSms(phone, 3));
        MainActivity main = homeOf(phone);
        // A driver registered without details is sent to fill in their information.
        assertEquals(DriverPerfectInfoActivity.class.getName(), authDialogLeadsTo(main).getComponent().getClassName());

        // After the information is submitted, the same prompt leads to the upload screen instead.
        post("https://api.example/common/register/driver_info_submit", session(), "realname", "王师傅", "number", "京B12345", "car_type_id", "2");
        Intent upload = authDialogLeadsTo(home());
        assertEquals(DriverPerfectUploadActivity.class.getName(), upload.getComponent().getClassName());

        String waiting = JobSupport.newPhone();
        // An applicant added with the flag set must get the under-review toast and stay off work.
        backend().addApplicant(waiting, "123456", true);
        MainActivity review = homeOf(waiting);
        click(review, R.id.tvDoWork);
        waitFor("the toast", () -> "您的资料正在审核中，请耐心等待结果".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(shown(review, R.id.tvDoWork));
    }

    @Test
    public void updateCheckOffersTheNewVersionAndDownloadsIt() throws InterruptedException {
        JobSupport.loggedInDriver();
        try {
            // With 1 as the third value the offer has a cancel button; with 2, further down, the
            // button is gone.
            backend().setAppVersion("V1.0.1", "修复了一些问题", 1, "http://api.example/upload/driver.apk");
            MainActivity main = home();
            Dialog offer = updateOffer("1.0.1");
            assertEquals("修复了一些问题", ((TextView) offer.findViewById(R.id.tv_update_content)).getText());
            assertEquals(View.VISIBLE, offer.findViewById(R.id.bt_cancle).getVisibility());
            // The download ends in an ACTION_VIEW intent typed as an Android package archive, the
            // type the system installer opens.
            offer.findViewById(R.id.bt_up_app).performClick();
            Intent install = nextStarted(main);
            assertEquals(Intent.ACTION_VIEW, install.getAction());
            assertEquals("application/vnd.android.package-archive", install.getType());

            backend().setAppVersion("V1.1", "必须更新", 2, "http://api.example/upload/driver.apk");
            home();
            assertEquals(View.GONE, updateOffer("1.1").findViewById(R.id.bt_cancle).getVisibility());

            // With 9 and no URL, only the refusal toast shows.
            backend().setAppVersion("V2.0.0", "", 9, "");
            home();
            waitFor("the toast", () -> "此版本禁止更新".equals(ShadowToast.getTextOfLatestToast()));

            // The next update check fails. Counting toasts before and after, with a real 500 ms
            // for the reply to come back, shows that the failure stays silent.
            backend().failNext("/driver/system/app_update", 200);
            int toasts = ShadowToast.shownToastCount();
            home();
            Thread.sleep(500);
            ShadowLooper.idleMainLooper();
            assertEquals("no offer and no error shown", toasts, ShadowToast.shownToastCount());

            SettingAct setting = Robolectric.buildActivity(SettingAct.class).setup().get();
            backend().setAppVersion("V1.0.0", "首个版本", 1, "http://api.example/upload/driver.apk");
            // From settings, an equal version gives the no-new-version toast and a higher one
            // gives the offer.
            click(setting, R.id.id_rl_check_ver);
            waitFor("no newer version", () -> "暂无新版本".equals(ShadowToast.getTextOfLatestToast()));
            backend().setAppVersion("V1.0.2", "新版本", 1, "http://api.example/upload/driver.apk");
            click(setting, R.id.id_rl_check_ver);
            updateOffer("1.0.2");
        } finally {
            // Restores the baseline version so later tests see no offer.
            backend().setAppVersion("V1.0.0", "首个版本", 1, "http://api.example/upload/driver.apk");
        }
    }

    @Test
    public void thePositionIsSentEveryFiveSecondsUntilTheServiceStops() {
        String phone = JobSupport.loggedInDriver();
        home();
        Intent start;
        // Skips the other services home started until LocationService's start intent comes up.
        do {
            start = Shadows.shadowOf(app()).getNextStartedService();
        } while (!start.getComponent().getClassName().equals(LocationService.class.getName()));
        ServiceController<LocationService> service = Robolectric.buildService(LocationService.class, start).create().startCommand(0, 1);
        move(39.90, 116.40);
        // Five seconds of main-looper time let the periodic upload send the GPS fix just set.
        ShadowLooper.idleMainLooper(5, java.util.concurrent.TimeUnit.SECONDS);
        waitFor("the first position", () -> Arrays.equals(new double[]{39.90, 116.40}, backend().position(phone)));
        // Latitude 39.90 is saved as 39.9, Java's text form of the double.
        assertEquals("39.9", SharedPreUtil.getLatitude(app()));
        // The upload must go over TLS.
        assertTrue(backend().overTls("/driver/user/account/location"));
        move(39.95, 116.45);
        ShadowLooper.idleMainLooper(5, java.util.concurrent.TimeUnit.SECONDS);
        waitFor("the next position", () -> Arrays.equals(new double[]{39.95, 116.45}, backend().position(phone)));
        // After destroy, 10 s of ticks and a real 500 ms for any request in flight must leave the
        // stored position unchanged.
        service.destroy();
        move(40.00, 116.50);
        ShadowLooper.idleMainLooper(10, java.util.concurrent.TimeUnit.SECONDS);
        try {
            Thread.sleep(500);
        } catch (InterruptedException e) {
            throw new AssertionError(e);
        }
        ShadowLooper.idleMainLooper();
        // With a delta of 0, the coordinates must match exactly.
        assertArrayEquals(new double[]{39.95, 116.45}, backend().position(phone), 0);
    }

    private static void move(double lat, double lng) {
        Location l = new Location(LocationManager.GPS_PROVIDER);
        l.setLatitude(lat);
        l.setLongitude(lng);
        l.setTime(System.currentTimeMillis());
        Shadows.shadowOf((LocationManager) app().getSystemService(android.content.Context.LOCATION_SERVICE))
                .setLastKnownLocation(LocationManager.GPS_PROVIDER, l);
    }
}
