/*
 * Robolectric tests of an order after the driver takes it. Orders are placed with order, taken
 * with grab and opened in RunningOrderAct, and each screen step is driven with step. The tests
 * cover a trip from pickup to bill with navigation and a dial, bookings that may start only on
 * their day, a passenger's early-start request pushed twice (refused, then agreed), and a cancel
 * with chosen reasons. After each step the backend's order status is compared with the number the
 * flow should reach.
 */
package com.elrivo.taxi.driver;

import android.app.Application;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;

import com.elrivo.taxi.driver.act.CancleOrderResonseAct;
import com.elrivo.taxi.driver.act.ConfirmOrderAct;
import com.elrivo.taxi.driver.act.MapNaviActivity;
import com.elrivo.taxi.driver.act.NewOrderAct;
import com.elrivo.taxi.driver.act.RunningOrderAct;
import com.elrivo.taxi.driver.dialog.StartOrderDialog;
import com.elrivo.taxi.driver.service.SocketService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.util.HashMap;

import static com.elrivo.taxi.driver.JobSupport.backend;
import static com.elrivo.taxi.driver.JobSupport.click;
import static com.elrivo.taxi.driver.JobSupport.nextStarted;
import static com.elrivo.taxi.driver.JobSupport.shown;
import static com.elrivo.taxi.driver.JobSupport.waitFor;
import static com.elrivo.taxi.driver.TripSteps.goToWork;
import static com.elrivo.taxi.driver.TripSteps.grab;
import static com.elrivo.taxi.driver.TripSteps.order;
import static com.elrivo.taxi.driver.TripSteps.running;
import static com.elrivo.taxi.driver.TripSteps.step;
import static com.elrivo.taxi.driver.JobSupport.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class TripJobsTest {

    @Test
    public void tripGoesFromThePickupToTheBill() {
        JobSupport.loggedInDriver();
        goToWork();
        String id = order(0);
        RunningOrderAct act = running(grab(id, 0));
        assertEquals("人民大会堂", text(act, R.id.tvAddress));
        // Waits until the route to the pickup has loaded and the map's progress bar is hidden.
        waitFor("the route to the pickup", () -> !shown(act, R.id.mapProgressBar));
        click(act, R.id.tvNavigation);
        Intent navi = nextStarted(act);
        // The navigation intent carries the pickup latitude as a string under "mapkey".
        assertEquals(String.valueOf(TripSteps.DEP_LAT), ((HashMap) navi.getSerializableExtra("mapkey")).get("latitude"));
        MapNaviActivity map = Robolectric.buildActivity(MapNaviActivity.class, navi).setup().get();
        // Waits until the navigation screen sets a title beginning with 全程, once a route is found.
        waitFor("the navigation route", () -> String.valueOf(map.getTitle()).startsWith("全程"));
        click(act, R.id.ivCall);
        Intent call = nextStarted(act);
        assertEquals(Intent.ACTION_DIAL, call.getAction());
        assertTrue(call.getDataString().startsWith("tel:139"));
        step(act, "接到乘客");
        assertEquals(4, backend().orderStatus(id));
        step(act, "到达目的地");
        assertEquals("北京大学", text(act, R.id.tvAddress));
        // Requires digits and dots followed by 元, for example "23.5元", so the text is a loaded
        // fare and not a placeholder.
        waitFor("the fare", () -> text(act, R.id.tvPrice).matches("[0-9.]+元"));
        click(act, R.id.btnBottom);
        Intent bill = nextStarted(act);
        assertEquals(ConfirmOrderAct.class.getName(), bill.getComponent().getClassName());
        assertEquals(id, bill.getStringExtra("mapkey"));
        // Opening the bill finishes the trip screen, and the backend status becomes 11.
        assertTrue(act.isFinishing());
        assertEquals(11, backend().orderStatus(id));
    }

    /** The row MainActivity hands over for a taken booking (status 12). */
    private static Intent booking(String id, long time) {
        HashMap<String, Object> row = new HashMap<>();
        // A flat key and value list: even indices are keys and the following odd ones their string
        // values. fromType is put separately as an Integer.
        String[] kv = {"id", id, "order_type", "1", "status", "12", "departure_time", String.valueOf(time), "departure", "人民大会堂",
                "destination", "北京大学", "dep_latitude", "" + TripSteps.DEP_LAT, "dep_longitude", "" + TripSteps.DEP_LNG,
                "des_latitude", "" + TripSteps.DES_LAT, "des_longitude", "" + TripSteps.DES_LNG};
        for (int i = 0; i < kv.length; i += 2) {
            row.put(kv[i], kv[i + 1]);
        }
        row.put("fromType", 2);
        return new Intent(RuntimeEnvironment.getApplication(), RunningOrderAct.class).putExtra("mapkey", row);
    }

    @Test
    public void bookingStartsOnItsDayOnly() {
        JobSupport.loggedInDriver();
        goToWork();
        // Times are in seconds. later is 3 × 86400 = 259200 seconds, that is three days ahead,
        // while the first booking departs in one minute.
        long now = System.currentTimeMillis() / 1000, later = now + 3 * 86400;
        String id = order(now + 60), laterId = order(later);
        // Grabbing the booking due in a minute finishes the offer, and its backend status is 12.
        assertTrue(grab(id, now + 60).isFinishing());
        grab(laterId, later);
        assertEquals(12, backend().orderStatus(id));

        RunningOrderAct wait = Robolectric.buildActivity(RunningOrderAct.class, booking(laterId, later)).setup().get();
        // Waits until tvName no longer shows its placeholder, which means the booking's details
        // have loaded.
        waitFor("the booking's details", () -> !"乘客昵称".equals(text(wait, R.id.tvName)));
        assertEquals("未达到预约时间", text(wait, R.id.btnBottom));
        assertFalse(wait.findViewById(R.id.btnBottom).isEnabled());

        RunningOrderAct act = Robolectric.buildActivity(RunningOrderAct.class, booking(id, now + 60)).setup().get();
        // The same screen for the booking due in a minute enables the start, and stepping it gives
        // status 2.
        waitFor("the booking's day", () -> "预约单现在可以开始了".equals(text(act, R.id.btnBottom)));
        step(act, "到达乘客起点");
        assertEquals("预约单已开始", ShadowToast.getTextOfLatestToast());
        assertEquals(2, backend().orderStatus(id));
    }

    /** The screen SocketService opens on a push; other screens started meanwhile are passed over. */
    private static Intent pushed(Class<?> cls) {
        Application app = RuntimeEnvironment.getApplication();
        waitFor(cls.getSimpleName(), () -> {
            Intent next = Shadows.shadowOf(app).peekNextStartedActivity();
            // Any started activity with no component or of another class is consumed, so only a
            // screen of the requested class ends the wait.
            if (next != null && (next.getComponent() == null || !next.getComponent().getClassName().equals(cls.getName()))) {
                Shadows.shadowOf(app).getNextStartedActivity();
                return false;
            }
            return next != null;
        });
        // Pops the matching intent left queued by the wait.
        return Shadows.shadowOf(app).getNextStartedActivity();
    }

    @Test
    public void earlyStartRequestIsDeclinedThenAgreed() {
        String phone = JobSupport.loggedInDriver();
        goToWork();
        // The service is built with no intent and started directly, without replaying the app's
        // queued starts.
        ServiceController<SocketService> push = Robolectric.buildService(SocketService.class).create().startCommand(0, 1);
        try {
            waitFor("the push channel", () -> backend().pushOnline(phone));
            long later = System.currentTimeMillis() / 1000 + 3 * 86400;
            String id = order(later);
            NewOrderAct offer = Robolectric.buildActivity(NewOrderAct.class, pushed(NewOrderAct.class)).setup().get();
            click(offer, R.id.tvRobOrder);
            waitFor("the grab", offer::isFinishing);

            backend().askStartNow(id);
            RunningOrderAct act = Robolectric.buildActivity(RunningOrderAct.class, pushed(RunningOrderAct.class)).setup().get();
            // The pushed request should open a StartOrderDialog over the running screen.
            waitFor("the dialog", () -> ShadowDialog.getLatestDialog() instanceof StartOrderDialog && ShadowDialog.getLatestDialog().isShowing());
            StartOrderDialog dialog = (StartOrderDialog) ShadowDialog.getLatestDialog();
            dialog.findViewById(R.id.btnNotAgree).performClick();
            assertFalse(dialog.isShowing());
            // The refusal is confirmed through the app's log under the "http" tag, since the
            // screen itself must keep showing the not-yet-time button.
            waitFor("the refusal's reply", () -> ShadowLog.getLogsForTag("http").stream().anyMatch(l -> l.msg.contains("已拒绝提前出发")));
            assertEquals("未达到预约时间", text(act, R.id.btnBottom));
            assertEquals(12, backend().orderStatus(id));

            backend().askStartNow(id);
            // The second request shows the same dialog instance again; agreeing switches the
            // button, shows the toast and sets status 2.
            waitFor("the second request", dialog::isShowing);
            dialog.findViewById(R.id.btnAgree).performClick();
            waitFor("the start", () -> "到达乘客起点".equals(text(act, R.id.btnBottom)));
            assertEquals("已同意提前出发，请前往乘客起点", ShadowToast.getTextOfLatestToast());
            assertEquals(2, backend().orderStatus(id));

            // An order an hour later is offered and then cancelled; only its offer closes and the
            // running trip stays open.
            String other = order(later + 3600);
            NewOrderAct otherOffer = Robolectric.buildActivity(NewOrderAct.class, pushed(NewOrderAct.class)).setup().get();
            backend().cancelOrder(other);
            waitFor("the other order's cancel", otherOffer::isFinishing);
            assertFalse(act.isFinishing());
        } finally {
            push.destroy();
        }
    }

    @Test
    public void tripIsCancelledWithTheChosenReasons() {
        JobSupport.loggedInDriver();
        goToWork();
        String id = order(0);
        RunningOrderAct act = running(grab(id, 0));
        // The reasons request fails once with status 200. A reasons screen opened with no intent
        // shows the busy toast, and its submit still requires a choice.
        backend().failNext("/driver/system/cancel_order_labels", 200);
        CancleOrderResonseAct failed = Robolectric.buildActivity(CancleOrderResonseAct.class).setup().get();
        waitFor("the server's fault", () -> ShadowToast.showedToast("服务器繁忙，请稍后再试"));
        click(failed, R.id.btn_sure_commit);
        assertEquals("请至少选择一个原因", ShadowToast.getTextOfLatestToast());
        click(act, R.id.ivRight);
        // The cancel item sits in the popup that ivRight opens.
        Shadows.shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.tvCancel).performClick();
        CancleOrderResonseAct reasons = Robolectric.buildActivity(CancleOrderResonseAct.class, nextStarted(act)).setup().get();
        RecyclerView list = (RecyclerView) reasons.findViewById(R.id.rv_resonse);
        // Waits until the row at position 3 is bound, so at least four reasons are on screen
        // before rows 0 and 2 are picked.
        waitFor("the reasons", () -> list.findViewHolderForAdapterPosition(3) != null);
        click(reasons, R.id.btn_sure_commit);
        assertEquals("请至少选择一个原因", ShadowToast.getTextOfLatestToast());
        assertFalse(reasons.isFinishing());
        list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.iv_select).performClick();
        list.findViewHolderForAdapterPosition(2).itemView.findViewById(R.id.iv_select).performClick();
        click(reasons, R.id.btn_sure_commit);
        // Submitting with reasons chosen closes the reasons screen and then the trip screen, and
        // the backend status becomes 8.
        assertTrue(reasons.isFinishing());
        waitFor("the cancel", act::isFinishing);
        assertEquals("订单已取消", ShadowToast.getTextOfLatestToast());
        assertEquals(8, backend().orderStatus(id));
    }
}
