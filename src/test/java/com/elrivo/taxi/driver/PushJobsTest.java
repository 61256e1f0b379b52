/*
 * Robolectric tests that check the driver app's push channel from start to finish. A logged-in
 * driver goes to work. The SocketService start requests the app has queued are replayed into one
 * service instance. Each test then waits until the backend reports that phone online before
 * placing orders. Offers the service opens arrive as started activities; nextScreen takes them off
 * the application's started-activity queue and offer builds each one into a NewOrderAct. The tests
 * then change orders from outside (a tip, another driver's confirm, a passenger's cancel, a login
 * on another device) and wait for the open screens to react. Every test destroys the service in
 * finally. The first two tests also wait until the backend sees the connection close.
 */
package com.elrivo.taxi.driver;

import android.app.Application;
import android.content.Intent;
import android.speech.tts.TextToSpeech;
import android.view.View;

import com.elrivo.taxi.driver.act.LoginAct;
import com.elrivo.taxi.driver.act.NewOrderAct;
import com.elrivo.taxi.driver.act.RunningOrderAct;
import com.elrivo.taxi.driver.root.RootApp;
import com.elrivo.taxi.driver.service.SocketService;
import com.elrivo.taxi.driver.utils.SharedPreUtil;
import com.elrivo.taxi.driver.utils.UserUtil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowTextToSpeech;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;
import org.xutils.http.cookie.DbCookieStore;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import static com.elrivo.taxi.driver.JobSupport.backend;
import static com.elrivo.taxi.driver.JobSupport.click;
import static com.elrivo.taxi.driver.JobSupport.post;
import static com.elrivo.taxi.driver.JobSupport.shown;
import static com.elrivo.taxi.driver.JobSupport.waitFor;
import static com.elrivo.taxi.driver.JobSupport.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class PushJobsTest {

    /** The cookie store outlives Robolectric's app; an earlier login on another host would make the socket key stale. */
    @Before
    public void newPhone() {
        DbCookieStore.INSTANCE.removeAll();
    }

    /**
     * The Robolectric application; its shadow holds the queues of started services and activities
     * that the helpers below read and drain.
     */
    private static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    /** The SocketService starts the app has asked for so far, run as Android runs them: one service, a command each. */
    private static ServiceController<SocketService> pushChannel(String phone) {
        // Stays null until the first SocketService intent appears, so with no such start queued
        // the method still waits on the backend and then returns null.
        ServiceController<SocketService> service = null;
        // getNextStartedService removes each intent it returns, so intents for other services are
        // dropped here and a later call sees only newer starts.
        for (Intent start; (start = Shadows.shadowOf(app()).getNextStartedService()) != null; ) {
            if (start.getComponent().getClassName().equals(SocketService.class.getName())) {
                // The controller is built and created once, from the first matching intent. For
                // example, two queued SocketService starts give one create and two startCommand
                // calls on the same instance.
                service = service == null ? Robolectric.buildService(SocketService.class, start).create() : service;
                // Every command is sent with flags 0 and start id 1.
                service.withIntent(start).startCommand(0, 1);
            }
        }
        // Returns only after the backend lists this phone as connected, so orders placed
        // afterwards are made while the channel is up.
        waitFor("the push channel", () -> backend().pushOnline(phone));
        return service;
    }

    /** Stops the service as MainActivity's rest does; its connection must end with it. */
    private static void stop(ServiceController<SocketService> channel, String phone) {
        // destroy runs the service's onDestroy; the wait then requires the backend to stop listing
        // the phone.
        channel.destroy();
        waitFor("the push channel to close", () -> !backend().pushOnline(phone));
    }

    /** The screen SocketService opens for a pushed offer (101). */
    private static Intent nextScreen() {
        // Intents with no component are consumed and the wait goes on; the first one naming a
        // class stays queued for the pop below.
        waitFor("a screen", () -> {
            Intent next = Shadows.shadowOf(app()).peekNextStartedActivity();
            if (next != null && next.getComponent() == null) {
                Shadows.shadowOf(app()).getNextStartedActivity();
                return false;
            }
            return next != null;
        });
        // Pops the same intent that the wait last peeked at.
        return Shadows.shadowOf(app()).getNextStartedActivity();
    }

    private static NewOrderAct offer() {
        Intent intent = nextScreen();
        assertEquals(NewOrderAct.class.getName(), intent.getComponent().getClassName());
        // setup() takes the activity through create, start and resume, so its views are filled
        // before the assertions read them.
        return Robolectric.buildActivity(NewOrderAct.class, intent).setup().get();
    }

    /** Another driver, on another phone, at work: returns that phone's cookies. */
    private static List<String> otherDriverAtWork() {
        // A fresh phone registered with password 123456. The same cookie list goes to both posts
        // and is returned, so the work-status request and the caller's later request carry this
        // login's session.
        String phone = JobSupport.newPhone();
        backend().addDriver(phone, "123456");
        List<String> cookies = new ArrayList<>();
        // device_id "other" makes this a different device from the one the app under test logged
        // in with.
        post("https://taxi.example/common/login/driver_login", cookies, "username", phone, "password", "123456", "device_id", "other");
        post("https://taxi.example/driver/user/account/is_work", cookies, "is_work", "1");
        return cookies;
    }

    @Test
    public void aNewOrderIsOfferedSpokenAndGrabbed() {
        String phone = JobSupport.loggedInDriver();
        TripSteps.goToWork();
        ServiceController<SocketService> channel = pushChannel(phone);
        try {
            // Reaches the platform TextToSpeech inside RootApp's wrapper through its private field
            // mTts, so the shadow can be driven.
            TextToSpeech tts = ReflectionHelpers.getField(RootApp.getTTs(), "mTts");
            ShadowTextToSpeech voice = Shadows.shadowOf(tts);
            // Calls the captured init listener with SUCCESS before any order exists, so the engine
            // counts as ready when the offer arrives and getLastSpokenText can record the prompt.
            voice.getOnInitListener().onInit(TextToSpeech.SUCCESS);
            String id = TripSteps.order(0);
            NewOrderAct offer = offer();
            assertEquals("人民大会堂", text(offer, R.id.tvStartAddress));
            assertEquals("北京大学", text(offer, R.id.tvEndAddress));
            assertEquals("实时订单", text(offer, R.id.tvOrderTime));
            assertEquals("您有新的订单", voice.getLastSpokenText());

            // Grabbing should start RunningOrderAct with the order map under "mapkey", show the
            // success toast, finish the offer and leave the backend status at 2.
            click(offer, R.id.tvRobOrder);
            Intent running = JobSupport.nextStarted(offer);
            assertEquals(RunningOrderAct.class.getName(), running.getComponent().getClassName());
            assertEquals(id, ((Map) running.getSerializableExtra("mapkey")).get("order_id"));
            assertEquals("抢单成功", ShadowToast.getTextOfLatestToast());
            assertTrue(offer.isFinishing());
            assertEquals(2, backend().orderStatus(id));
        } finally {
            stop(channel, phone);
        }
    }

    @Test
    public void anOfferFollowsTipsTakingsAndCancelsAndShowsAFailedGrab() {
        String phone = JobSupport.loggedInDriver();
        TripSteps.goToWork();
        ServiceController<SocketService> channel = pushChannel(phone);
        try {
            // Two offers are open at once, so each later event must reach only the screen for its
            // own order.
            String first = TripSteps.order(0);
            NewOrderAct firstOffer = offer();
            String second = TripSteps.order(0);
            NewOrderAct secondOffer = offer();

            // Only the first order gets a tip; the second offer must keep tvTip hidden.
            backend().addTip(first, 5);
            waitFor("the tip", () -> shown(firstOffer, R.id.tvTip));
            assertEquals("小费：5元", text(firstOffer, R.id.tvTip));
            assertEquals("乘客添加了小费", ShadowToast.getTextOfLatestToast());
            assertFalse(shown(secondOffer, R.id.tvTip));

            // Another driver confirms the first order with its own session; only the first offer
            // may close.
            post("https://taxi.example/driver/user/account/order_confirm", otherDriverAtWork(), "order_id", first);
            waitFor("the order taken by another", firstOffer::isFinishing);
            assertEquals("订单已经被抢走", ShadowToast.getTextOfLatestToast());
            assertFalse(secondOffer.isFinishing());

            backend().cancelOrder(second);
            waitFor("the passenger's cancel", secondOffer::isFinishing);
            assertEquals("乘客取消了订单", ShadowToast.getTextOfLatestToast());

            // A third offer is grabbed after the driver's own work status is set to 2 with the
            // session cookie stored under "cookie". The refusal must keep the screen open, hide
            // the order info and show the failure layout instead.
            TripSteps.order(0);
            NewOrderAct late = offer();
            post("https://taxi.example/driver/user/account/is_work", new ArrayList<>(Arrays.asList(SharedPreUtil.getString(app(), "cookie"))), "is_work", "2");
            click(late, R.id.tvRobOrder);
            waitFor("the refusal", () -> shown(late, R.id.rlOrderFail));
            assertEquals(View.INVISIBLE, late.findViewById(R.id.llOrderInfo).getVisibility());
            assertEquals("抢单失败", text(late, R.id.tvOrderTime));
            assertEquals("请先上班再接单", ShadowToast.getTextOfLatestToast());
            assertFalse(late.isFinishing());
        } finally {
            stop(channel, phone);
        }
    }

    @Test
    public void aLoginElsewhereLogsTheDriverOut() {
        String phone = JobSupport.loggedInDriver();
        // MainActivity is built before the channel opens, so there is a home page for the logout
        // to finish.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ServiceController<SocketService> channel = pushChannel(phone);
        try {
            List<String> other = new ArrayList<>();
            // The other device follows the same route as a real one: it asks for an SMS code of
            // type 6, resets the device with that code, and then logs in as device "other".
            post("https://api.example/common/login/get_sms_code", other, "username", phone, "sms_type", "6");
            post("https://api.example/common/login/driver_reset_device", other, "username", phone, "sms_code", backend().lastSms(phone, 6));
            post("https://taxi.example/common/login/driver_login", other, "username", phone, "password", "123456", "device_id", "other");

            assertEquals(LoginAct.class.getName(), nextScreen().getComponent().getClassName());
            waitFor("the home page to close", main::isFinishing);
            // After the forced logout, no stored user is left.
            assertNull(UserUtil.getUser(app()));
            assertEquals("您的账号已经在其他手机上登录!", ShadowToast.getTextOfLatestToast());
        } finally {
            // Only destroys the service; unlike stop, it does not wait for the backend to see the
            // connection close.
            channel.destroy();
        }
    }
}
