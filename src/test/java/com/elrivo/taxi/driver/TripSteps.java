package com.elrivo.taxi.driver;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.elrivo.taxi.driver.act.ConfirmOrderAct;
import com.elrivo.taxi.driver.act.NewOrderAct;
import com.elrivo.taxi.driver.act.RunningOrderAct;

import org.robolectric.Robolectric;

import java.util.HashMap;

import static com.elrivo.taxi.driver.JobSupport.backend;
import static com.elrivo.taxi.driver.JobSupport.click;
import static com.elrivo.taxi.driver.JobSupport.nextStarted;
import static com.elrivo.taxi.driver.JobSupport.shown;
import static com.elrivo.taxi.driver.JobSupport.waitFor;

/** Steps the trip and bill tests share: a driver at work grabs a passenger's order and drives it. */
final class TripSteps {
    static final double DEP_LAT = 39.9087, DEP_LNG = 116.3975, DES_LAT = 39.9990, DES_LNG = 116.3264;

    private TripSteps() {
    }

    static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /** The logged-in driver goes to work on the home page. */
    static void goToWork() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        waitFor("the home info", () -> !"0".equals(JobSupport.text(main, R.id.tv_service_score)));
        click(main, R.id.tvDoWork);
        waitFor("going to work", () -> shown(main, R.id.tvDoRest));
    }

    /** A passenger's order; bookTime 0 for now, else unix seconds. */
    static String order(long bookTime) {
        return backend().placeOrder(JobSupport.newPhone(), "人民大会堂", DEP_LAT, DEP_LNG, "北京大学", DES_LAT, DES_LNG, bookTime);
    }

    /** NewOrderAct opened with the fields of the order's 101 push; the driver grabs it. */
    static NewOrderAct grab(String orderId, long bookTime) {
        HashMap<String, String> push = new HashMap<>();
        String time = String.valueOf(bookTime > 0 ? bookTime : System.currentTimeMillis() / 1000);
        String[] kv = {"code", "101", "order_id", orderId, "id", orderId, "is_book", bookTime > 0 ? "1" : "0",
                "order_type", "1", "status", "1", "departure", "人民大会堂", "destination", "北京大学", "distance", "1.2",
                "driver_tips", "0", "seat_num", "1", "departure_time", time, "order_time", time, "order_time_string", "预约",
                "dep_latitude", "" + DEP_LAT, "dep_longitude", "" + DEP_LNG, "des_latitude", "" + DES_LAT, "des_longitude", "" + DES_LNG};
        for (int i = 0; i < kv.length; i += 2) {
            push.put(kv[i], kv[i + 1]);
        }
        NewOrderAct act = Robolectric.buildActivity(NewOrderAct.class, new Intent().putExtra("mapkey", push)).setup().get();
        click(act, R.id.tvRobOrder);
        waitFor("the grab", act::isFinishing);
        return act;
    }

    /** The trip screen NewOrderAct opens after the grab of a real-time order, with its details loaded. */
    static RunningOrderAct running(NewOrderAct grabbed) {
        RunningOrderAct act = Robolectric.buildActivity(RunningOrderAct.class, nextStarted(grabbed)).setup().get();
        waitFor("the order's details", () -> "到达乘客起点".equals(JobSupport.text(act, R.id.btnBottom)));
        return act;
    }

    /** Taps the bottom button and waits for its next text. */
    static void step(RunningOrderAct act, String next) {
        click(act, R.id.btnBottom);
        waitFor(next, () -> next.equals(JobSupport.text(act, R.id.btnBottom)));
    }

    /** A new real-time order driven to its destination; returns the bill screen RunningOrderAct starts. */
    static ConfirmOrderAct arrived() {
        goToWork();
        RunningOrderAct act = running(grab(order(0), 0));
        step(act, "接到乘客");
        step(act, "到达目的地");
        click(act, R.id.btnBottom);
        ConfirmOrderAct bill = Robolectric.buildActivity(ConfirmOrderAct.class, nextStarted(act)).setup().get();
        waitFor("the fees", () -> JobSupport.text(bill, R.id.tvStartFee).endsWith("元"));
        return bill;
    }
}
